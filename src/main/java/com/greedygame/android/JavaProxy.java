package com.greedygame.android;

/**
 * Bridge to the game engine's native side. The engine links these methods; where nothing is
 * linked, each call throws UnsatisfiedLinkError, which every caller catches.
 */
public class JavaProxy {

    /**
     * The engine links by package, class and method name, so renaming any of these breaks the
     * link.
     */
    public static native void onFound();

    public static native void onProceed();

    public static native void onAvailable(String campaignId);

    public static native void onUnavailable();

    public static native void onError(String error);
}
