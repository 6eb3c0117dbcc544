/*
 * Shows a cached Facebook native ad full screen inside the shared mediation activity and reports
 * clicks with partner and unit id. onCreate copies the mediated ad view from CampaignManager
 * before the parent's onCreate runs. renderLayout draws only when the wrapped ad is a Facebook
 * NativeAd. It collects each filled view into a list and registers that list with the ad for
 * interaction. It then wires the close button and passes the outer container to the parent's click
 * handling.
 */
package com.greedygame.android.core.mediation.facebook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.AdChoicesView;
import com.greedygame.android.R;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.uii.CloseImageView;
import com.greedygame.android.core.mediation.GGMediationActivity;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.reporting.signals.SignalData;
import com.greedygame.android.core.reporting.signals.SignalValue;
import com.greedygame.android.core.reporting.signals.SignalsManager;

import java.util.ArrayList;
import java.util.List;

public final class GGFacebookActivity extends GGMediationActivity {
    private static final String TAG = GGFacebookActivity.class.getSimpleName();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // When CampaignManager holds no mediated view, mGGAdView keeps its previous value.
        if (CampaignManager.getInstance().getMediatedAdView() != null) {
            mGGAdView = CampaignManager.getInstance().getMediatedAdView();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void renderLayout() {
        // With no mediated view or a non-Facebook ad, no layout is set.
        if (mGGAdView != null) {
            if (mGGAdView.getAdview() instanceof NativeAd) {
                NativeAd nativeAd = (NativeAd) mGGAdView.getAdview();
                renderLayout(nativeAd);
            }
        }
    }

    /**
     * Overload that does the actual drawing for a Facebook NativeAd.
     */
    private void renderLayout(NativeAd nativeAd) {
        // Holds only the views that end up filled, so the ad treats just those as clickable.
        List<View> clickableViews = new ArrayList<>();
        setContentView(R.layout.gg_facebook_ad);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.gg_engagement_frame);
        // Create native UI using the ad metadata.

        if (nativeAd.getAdTitle() != null) {
            TextView fbTitle = (TextView) findViewById(R.id.native_ad_title);
            fbTitle.setText(nativeAd.getAdTitle());
            clickableViews.add(fbTitle);
        }

        // Display the cached ad icon.
        if (nativeAd.getAdIcon() != null) {
            // The icon bitmap is decoded from the cached copy of the mediated icon URL, and the
            // icon is made clickable only when decoding succeeds.
            ImageView fbIcon = (ImageView) findViewById(R.id.native_ad_icon);
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            String url = CampaignManager.getInstance().getMediatedAdView()
                    .getNativeMediatedAsset().getIcon();
            Uri uri = CampaignManager.getInstance().getAssetManager().getCachedPath(url);
            String iconPath = uri.toString();
            Bitmap bitmap = BitmapFactory.decodeFile(iconPath, bmOptions);

            if (bitmap != null) {
                fbIcon.setImageBitmap(bitmap);
                clickableViews.add(fbIcon);
            }
        }

        MediaView mediaView = (MediaView) findViewById(R.id.native_ad_media);

        // The media view is optional in the layout; when present, the ad fills it itself.
        if (mediaView != null) {
            mediaView.setNativeAd(nativeAd);
            clickableViews.add(mediaView);
        }

        if (nativeAd.getAdBody() != null) {
            TextView fbBody = (TextView) findViewById(R.id.native_ad_body);
            if (fbBody != null) {
                fbBody.setText(nativeAd.getAdBody());
                clickableViews.add(fbBody);
            }
        } else {
            // Without a body, the title is shown in the body view instead, and that view is still
            // made clickable.
            TextView fbBody = (TextView) findViewById(R.id.native_ad_body);
            if (fbBody != null) {
                fbBody.setText(nativeAd.getAdTitle());
                clickableViews.add(fbBody);
            }
        }

        // Display the cta button.
        if (nativeAd.getAdCallToAction() != null) {
            TextView fbCta = (TextView) findViewById(R.id.native_ad_call_to_action);
            fbCta.setText(nativeAd.getAdCallToAction());
            clickableViews.add(fbCta);
        }


        // Must follow all the additions above, because only views already in the list are
        // registered with the ad for interaction.
        nativeAd.registerViewForInteraction(relativeLayout, clickableViews);

        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);

        // An AdChoicesView is created for this activity and placed in its container.
        AdChoicesView adChoicesView = new AdChoicesView(this);

        adChoicesContainer.addView(adChoicesView);

        // The close button ends the screen through the parent's finishActivity.
        CloseImageView closeButton = (CloseImageView) findViewById(R.id.content_closeBtn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        // The outer container also goes to the parent's registerClick, separate from the ad's own
        // view registration.
        registerClick(findViewById(R.id.gg_container));
    }

    @Override
    public void clickRegistered() {

        // The partner value is name and fill type joined by a colon; unlike the AdMob activity, no
        // ad type entry is sent.
        SignalData partnerData = new SignalData("partner", SignalValue.create(
                mGGAdView.getPartnerConfig().getPartnerName() + ":" +
                        mGGAdView.getPartnerConfig().getFillType()));

        SignalData unitIdData = new SignalData("unit_id", SignalValue.create(mUnitId));

        // Sends a single UII_CLICK signal with the partner and unit id entries.
        SignalsManager.getInstance().onSignal(RequestConstants.Signals.UII_CLICK, partnerData,
                unitIdData);
    }
}
