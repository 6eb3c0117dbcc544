// Stand-in for the Google Mobile Ads SDK (old native ad API), which no registry here serves:
// only the members that the SDK calls. Not the real library.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String appId) {
    }
}
