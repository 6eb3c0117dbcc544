/*
 * Shows a cached AdMob native ad, either a content ad or an app-install ad, full screen inside the
 * shared mediation activity, and adds the ad type to its open, close and click signals. onCreate
 * copies the mediated ad view from CampaignManager into mGGAdView before the parent's onCreate
 * runs. renderLayout picks a layout from the runtime type of the wrapped ad. It then fills each
 * slot the ad provides and registers that view with the AdMob ad view before calling setNativeAd.
 * Icons and images are decoded from local cached copies of the mediated asset URLs, not from the
 * ad's own image objects.
 */
package com.greedygame.android.core.mediation.admob;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.greedygame.android.R;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.uii.CloseImageView;
import com.greedygame.android.core.mediation.GGAdView;
import com.greedygame.android.core.mediation.GGMediationActivity;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.reporting.signals.SignalData;
import com.greedygame.android.core.reporting.signals.SignalValue;
import com.greedygame.android.core.reporting.signals.SignalsManager;

import java.util.List;

public class GGAdMobActivity extends GGMediationActivity {

    /**
     * Values sent under the "ad" key in open and close signals; click signals use the
     * GGAdView.AdType names instead.
     */
    public static final String ADMOB_APP_INSTALL = "admob_app_install_ad";
    public static final String ADMOB_CONTENT_AD = "admob_content_ad";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When CampaignManager holds no mediated view, mGGAdView keeps the value it already had.
        if (CampaignManager.getInstance().getMediatedAdView() != null) {
            mGGAdView = CampaignManager.getInstance().getMediatedAdView();
        }
        // Runs after the assignment, so the parent's onCreate already sees the mediated ad.
        super.onCreate(savedInstanceState);

    }

    @Override
    public void populateOpenSignalData(List<SignalData> signalDatas) {
        // The parent adds its common entries first, and this method only appends the ad type; an
        // ad of neither type gets no "ad" entry.
        super.populateOpenSignalData(signalDatas);

        if (mGGAdView.getAdview() instanceof NativeContentAd) {
            signalDatas.add(
                    new SignalData("ad", SignalValue.create(ADMOB_CONTENT_AD))
            );
        } else if (mGGAdView.getAdview() instanceof NativeAppInstallAd) {
            signalDatas.add(
                    new SignalData("ad", SignalValue.create(ADMOB_APP_INSTALL))
            );
        }
    }

    @Override
    public void populateCloseSignalData(List<SignalData> signalDatas) {
        // Uses the same type check as the open signal, so the open and close events for one ad
        // carry the same "ad" value.
        super.populateCloseSignalData(signalDatas);

        if (mGGAdView.getAdview() instanceof NativeContentAd) {
            signalDatas.add(
                    new SignalData("ad", SignalValue.create(ADMOB_CONTENT_AD))
            );
        } else if (mGGAdView.getAdview() instanceof NativeAppInstallAd) {
            signalDatas.add(
                    new SignalData("ad", SignalValue.create(ADMOB_APP_INSTALL))
            );
        }
    }

    @Override
    public void renderLayout() {
        // With no mediated view, or an ad of any other type, no content view is set and nothing is
        // rendered.
        if (mGGAdView != null) {

            if (mGGAdView.getAdview() instanceof NativeContentAd) {
                NativeContentAd ad = (NativeContentAd) mGGAdView.getAdview();
                renderContentLayout(ad);
            } else if (mGGAdView.getAdview() instanceof NativeAppInstallAd) {
                NativeAppInstallAd ad = (NativeAppInstallAd) mGGAdView.getAdview();
                renderAppInstallLayout(ad);
            }

        }
    }

    private void renderContentLayout(NativeContentAd ad) {
        setContentView(R.layout.gg_admob_contentad);
        // Stretches the window to fill the screen once the layout has been set.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        // AdMob tracks the assets through this container; each set*View call below ties one child
        // view to it.
        NativeContentAdView adView = (NativeContentAdView) findViewById(R.id.admob_contentad);

        if (ad.getHeadline() != null) {
            TextView tvTitle = (TextView) findViewById(R.id.contentad_headline);
            tvTitle.setText(ad.getHeadline());
            adView.setHeadlineView(tvTitle);
        }

        // The ad's logo only decides whether the slot is used; the bitmap comes from the icon URL
        // in the mediated asset, looked up in the asset manager's cache. If decoding returns null,
        // the view keeps its layout content but is still registered as the logo view.
        if (ad.getLogo() != null) {
            ImageView ivIcon = (ImageView) findViewById(R.id.contentad_logo);
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            String url = mGGAdView.getNativeMediatedAsset().getIcon();
            Uri uri = CampaignManager.getInstance().getAssetManager().getCachedPath(url);
            String iconPath = uri.toString();
            Bitmap bitmap = BitmapFactory.decodeFile(iconPath, bmOptions);
            if(bitmap != null) {
                ivIcon.setImageBitmap(bitmap);
            }
            adView.setLogoView(ivIcon);
        }

        // Display Media content
        VideoController videoController = ad.getVideoController();

        // Video takes precedence, and the static image is shown only when there is no video and
        // the first image is non-null; whichever view is chosen is made visible here.
        if (videoController.hasVideoContent()) {
            MediaView mediaView = (MediaView) findViewById(R.id.appContentMedia);
            mediaView.setVisibility(View.VISIBLE);
            adView.setMediaView(mediaView);
        } else if (ad.getImages() != null && !ad.getImages().isEmpty()
                && ad.getImages().get(0) != null) {
            ImageView iv = (ImageView) findViewById(R.id.contentad_image);
            iv.setVisibility(View.VISIBLE);

            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // The image URL is read through CampaignManager's current mediated view, not through
            // mGGAdView.
            String url = CampaignManager.getInstance().getMediatedAdView()
                    .getNativeMediatedAsset().getImage();
            Uri uri = CampaignManager.getInstance().getAssetManager().getCachedPath(url);
            String imagePath = uri.toString();
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, bmOptions);
            if(bitmap != null) {
                iv.setImageBitmap(bitmap);
            }
            adView.setImageView(iv);
        }

        // Call to action
        if (ad.getCallToAction() != null) {
            TextView tv = (TextView) findViewById(R.id.contentad_cta);
            tv.setText(ad.getCallToAction());
            adView.setCallToActionView(tv);
        }

        // Advertiser
        if (ad.getAdvertiser() != null) {
            TextView tv = (TextView) findViewById(R.id.contentad_advertiser);
            tv.setText(ad.getAdvertiser());
            adView.setAdvertiserView(tv);
        }

        // Desc
        if (ad.getBody() != null) {
            // When the ad has no body, the headline is used instead; the null check lets a layout
            // without a description view skip this slot.
            TextView tv = (TextView) findViewById(R.id.contentad_desc);
            if (tv != null) {
                tv.setText(ad.getBody());
                adView.setBodyView(tv);
            }
        } else if (ad.getHeadline() != null) {
            TextView tv = (TextView) findViewById(R.id.contentad_desc);
            if (tv != null) {
                tv.setText(ad.getHeadline());
                adView.setBodyView(tv);
            }
        }

        CloseImageView closeButton = (CloseImageView) findViewById(R.id.content_closeBtn);
        // The close button ends the screen through the parent's finishActivity.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        // Called after every asset view is registered, so AdMob binds the complete set of views.
        adView.setNativeAd(ad);
        // The whole outer container is also passed to the parent's registerClick, apart from
        // AdMob's own click tracking on the asset views.
        registerClick(findViewById(R.id.gg_container));
    }

    /**
     * Follows the same flow as the content layout, but uses an icon instead of a logo and adds
     * rating, price and store slots.
     */
    private void renderAppInstallLayout(NativeAppInstallAd ad) {
        setContentView(R.layout.gg_admob_appinstall);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        NativeAppInstallAdView adView = (NativeAppInstallAdView) findViewById(R.id.admob_appinstall);

        if (ad.getHeadline() != null) {
            TextView tvTitle = (TextView) findViewById(R.id.appinstall_headline);
            tvTitle.setText(ad.getHeadline());
            adView.setHeadlineView(tvTitle);
        }

        // Same cache lookup as the content logo: the bitmap is decoded from the cached copy of the
        // mediated icon URL.
        if (ad.getIcon() != null) {
            ImageView ivIcon = (ImageView) findViewById(R.id.appinstall_icon);
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            String url = mGGAdView.getNativeMediatedAsset().getIcon();
            Uri uri = CampaignManager.getInstance().getAssetManager().getCachedPath(url);
            String iconPath = uri.toString();
            Bitmap bitmap = BitmapFactory.decodeFile(iconPath, bmOptions);
            if (bitmap != null) {
                ivIcon.setImageBitmap(bitmap);
            }
            adView.setIconView(ivIcon);
        }


        // Display Media content
        VideoController videoController = ad.getVideoController();

        // Same rule as the content layout: video first, otherwise the first image if it is
        // present.
        if (videoController.hasVideoContent()) {
            MediaView mediaView = (MediaView) findViewById(R.id.appInstallMedia);
            mediaView.setVisibility(View.VISIBLE);
            adView.setMediaView(mediaView);
        } else if (ad.getImages() != null && !ad.getImages().isEmpty()
                && ad.getImages().get(0) != null) {
            ImageView iv = (ImageView) findViewById(R.id.appinstall_image);
            iv.setVisibility(View.VISIBLE);

            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            String url = CampaignManager.getInstance().getMediatedAdView()
                    .getNativeMediatedAsset().getImage();
            Uri uri = CampaignManager.getInstance().getAssetManager().getCachedPath(url);
            String imagePath = uri.toString();
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, bmOptions);
            if (bitmap != null) {
                iv.setImageBitmap(bitmap);
            }
            adView.setImageView(iv);
        }

        // Call to action
        if (ad.getCallToAction() != null) {
            TextView tv = (TextView) findViewById(R.id.appinstall_cta);
            tv.setText(ad.getCallToAction());
            adView.setCallToActionView(tv);
        }

        // Ratings
        if (ad.getStarRating() != null && ad.getStarRating().intValue() != 0) {
            // Shown only when the rating's integer part is non-zero, so 0.5 is hidden (intValue 0)
            // while 4.5 appears as 4.5 of 5 stars. The value becomes a float by parsing its string
            // form.
            RatingBar ratingBar = (RatingBar) findViewById(R.id.appinstall_rating);
            ratingBar.setNumStars(5);
            ratingBar.setRating(Float.parseFloat(ad.getStarRating().toString()));
            adView.setStarRatingView(ratingBar);
        }

        // Price
        if (ad.getPrice() != null) {
            TextView tv = (TextView) findViewById(R.id.appinstall_price);
            // Price is optional in the layout; when the view is missing, the price is simply not
            // shown.
            if (tv != null) {
                tv.setText(ad.getPrice());
                adView.setPriceView(tv);
            }
        }

        // Desc
        if (ad.getBody() != null) {
            TextView tv = (TextView) findViewById(R.id.appinstall_desc);
            if (tv != null) {
                tv.setText(ad.getBody());
                adView.setBodyView(tv);
            }
        } else if (ad.getHeadline() != null) {
            // Without a body, the headline fills the description, matching the content layout.
            TextView tv = (TextView) findViewById(R.id.appinstall_desc);
            if (tv != null) {
                tv.setText(ad.getHeadline());
                adView.setBodyView(tv);
            }
        }

        // Store text is shown only when the ad supplies it, and it is bound as the store view.
        if (ad.getStore() != null) {
            TextView tv = (TextView) findViewById(R.id.appinstall_store);
            tv.setText(ad.getStore());
            adView.setStoreView(tv);
        }

        CloseImageView closeButton = (CloseImageView) findViewById(R.id.appinstall_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        // Binding happens last, after all the asset views have been set on adView.
        adView.setNativeAd(ad);
        registerClick(findViewById(R.id.gg_container));
    }

    @Override
    public void clickRegistered() {

        SignalData adTypeData;
        // Any ad that is not an app-install ad, including an unknown type, is reported as a
        // content ad here; open and close signals add nothing for an unknown type.
        if (mGGAdView.getAdview() instanceof NativeAppInstallAd) {
            adTypeData = new SignalData(RequestConstants.Signals.AD_TYPE_KEY.toString(),
                    SignalValue.create(GGAdView.AdType.ADMOB_APP_INSTALL_AD.toString()));
        } else {
            adTypeData = new SignalData(RequestConstants.Signals.AD_TYPE_KEY.toString(),
                    SignalValue.create(GGAdView.AdType.ADMOB_CONTENT_AD.toString()));
        }

        // The partner value joins name and fill type with a colon; for example, name "admob" and
        // fill type "fill" give "admob:fill".
        SignalData partnerData = new SignalData("partner", SignalValue.create(
                mGGAdView.getPartnerConfig().getPartnerName() + ":" +
                        mGGAdView.getPartnerConfig().getFillType()));

        // mUnitId is inherited from the parent activity.
        SignalData unitIdData = new SignalData("unit_id", SignalValue.create(mUnitId));

        // Sends a single UII_CLICK signal with the ad type, partner and unit id entries.
        SignalsManager.getInstance().onSignal(RequestConstants.Signals.UII_CLICK,
                adTypeData,
                partnerData,
                unitIdData);

    }
}
