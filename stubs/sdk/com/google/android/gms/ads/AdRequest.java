// Stand-in for the Google Mobile Ads SDK (old native ad API), which no registry here serves:
// only the members that the SDK calls. Not the real library.
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
