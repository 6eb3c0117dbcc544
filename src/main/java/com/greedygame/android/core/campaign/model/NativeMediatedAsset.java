/*
 * Carries one native ad's fields: call to action, title, icon, image and description. It also
 * holds a redirection URL and a tracker config. The five content fields can be replaced through
 * their setters after construction. The redirection URL and tracker config are fixed when the
 * object is created.
 */
package com.greedygame.android.core.campaign.model;

import com.greedygame.android.core.mediation.MediationTrackerConfig;

/**
 * The native ad's fields, as the partner config gives them and as a partner's loaded ad fills
 * them in.
 */
public class NativeMediatedAsset {

    /**
     * Each of these five may be replaced later; none is checked for null or emptiness here.
     */
    private String mCTA;
    private String mTitle;
    private String mIcon;
    private String mImage;
    private String mDesc;
    /**
     * Final and without setters, unlike the content fields above.
     */
    private final String mRedirectionUrl;
    private final MediationTrackerConfig mTrackerConfig;

    public NativeMediatedAsset(String cta, String title, String icon, String image, String desc,
                               String redirectionUrl, MediationTrackerConfig trackerConfig) {
        mCTA = cta;
        mTitle = title;
        mIcon = icon;
        mImage = image;
        mDesc = desc;
        mRedirectionUrl = redirectionUrl;
        mTrackerConfig = trackerConfig;
    }

    public String getCTA() {
        return mCTA;
    }

    public void setCTA(String cta) {
        mCTA = cta;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public String getRedirectionUrl() {
        return mRedirectionUrl;
    }

    public MediationTrackerConfig getTrackerConfig() {
        return mTrackerConfig;
    }
}
