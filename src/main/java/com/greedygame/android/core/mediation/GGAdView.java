/*
 * Holds a partner's ad object of any type T together with its copied native fields, its kind and
 * its partner config. All four references are final, set once in the constructor and only read
 * afterward.
 */
package com.greedygame.android.core.mediation;

import com.greedygame.android.core.campaign.model.NativeMediatedAsset;
import com.greedygame.android.core.network.RequestConstants;

/**
 * A mediated ad: the partner's ad object, the native fields copied from it, its kind and its
 * partner config.
 */
public class GGAdView<T> {

    private final T mAdView;
    private final NativeMediatedAsset mNativeMediatedAsset;
    private final AdType mAdType;
    private final PartnerConfig mPartnerConfig;

    public GGAdView(T adView, NativeMediatedAsset nativeMediatedAsset, AdType adType, PartnerConfig partnerConfig) {
        mAdView = adView;
        mNativeMediatedAsset = nativeMediatedAsset;
        mAdType = adType;
        mPartnerConfig = partnerConfig;
    }

    public T getAdview() {
        return mAdView;
    }

    public NativeMediatedAsset getNativeMediatedAsset() {
        return mNativeMediatedAsset;
    }

    public AdType getAdType() {
        return mAdType;
    }

    public PartnerConfig getPartnerConfig() {
        return mPartnerConfig;
    }

    /**
     * toString() is the value sent in signals.
     */
    public enum AdType {
        /**
         * Each constant carries the string sent in place of its name.
         */
        ADMOB_CONTENT_AD("admob_content_ad"),
        ADMOB_APP_INSTALL_AD("admob_app_install_ad"),
        FACEBOOK_NATIVE_AD("fan_native_ad"),
        MOPUB_NATIVE_AD("mopub_native_ad"),
        S2S_CLIENT("s2s_client"),
        /**
         * INVALID reuses the AdFillType INVALID string, so both enums send the same value for an
         * invalid ad.
         */
        INVALID(RequestConstants.AdFillType.INVALID.toString());

        private final String mValue;

        AdType(String value) {
            mValue = value;
        }

        /**
         * Returns mValue, not the constant's name. For example, FACEBOOK_NATIVE_AD yields
         * "fan_native_ad".
         */
        @Override
        public String toString() {
            return mValue;
        }
    }
}
