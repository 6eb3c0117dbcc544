// Stand-in for the Google Mobile Ads SDK (old native ad API), which no registry here serves:
// only the members that the SDK calls. Not the real library.
package com.google.android.gms.ads;

/**
 * The stand-in's ads carry pictures only, never video.
 */
public class VideoController {
    public boolean hasVideoContent() {
        return false;
    }
}
