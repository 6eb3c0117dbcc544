/*
 * Takes the mediated ad view that CampaignManager holds and fills the gg_uii_stos layout from its
 * NativeMediatedAsset. It then hands the inner click area to MoPub's NativeAd.prepare, which
 * tracks impressions and clicks there. Images come from files the asset manager has already cached
 * by URL, not from the network. The close button ends the activity through finishActivity.
 * clickRegistered sends a UII_CLICK signal naming the partner and the unit.
 */
package com.greedygame.android.core.mediation.mopub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.greedygame.android.R;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.model.NativeMediatedAsset;
import com.greedygame.android.core.campaign.uii.CloseImageView;
import com.greedygame.android.core.mediation.GGMediationActivity;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.reporting.signals.SignalData;
import com.greedygame.android.core.reporting.signals.SignalValue;
import com.greedygame.android.core.reporting.signals.SignalsManager;
import com.mopub.nativeads.NativeAd;

/**
 * Full-screen activity that renders a mediated MoPub native ad, as GGS2SActivity renders an S2S
 * one, and reports clicks on it.
 */
public class GGMoPubActivity extends GGMediationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The ad view must be assigned before super.onCreate, which calls renderLayout.
        if (CampaignManager.getInstance().getMediatedAdView() != null) {
            // When the manager holds no view, the field is left untouched, and renderLayout
            // returns early if it is still null.
            mGGAdView = CampaignManager.getInstance().getMediatedAdView();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void renderLayout() {
        // Renders nothing unless the view wraps a MoPub NativeAd; a view wrapping another
        // network's ad leaves the content view unset.
        if (mGGAdView == null || !(mGGAdView.getAdview() instanceof NativeAd)) {
            return;
        }
        setContentView(R.layout.gg_uii_stos);
        // Makes the window fill the screen both ways, whatever size the layout asks for.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        NativeMediatedAsset nativeMediatedAsset = mGGAdView.getNativeMediatedAsset();

        // A null URL or a file that cannot be decoded leaves that ImageView as the layout defines
        // it.
        setCachedImage(R.id.ggstos_image, nativeMediatedAsset.getImage());
        setCachedImage(R.id.ggstos_logo, nativeMediatedAsset.getIcon());
        ((TextView) findViewById(R.id.ggstos_headline)).setText(nativeMediatedAsset.getTitle());
        ((TextView) findViewById(R.id.ggstos_desc)).setText(nativeMediatedAsset.getDesc());
        ((TextView) findViewById(R.id.ggstos_cta)).setText(nativeMediatedAsset.getCTA());

        CloseImageView closeButton = (CloseImageView) findViewById(R.id.ggstos_closeBtn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        ((NativeAd) mGGAdView.getAdview()).prepare(findViewById(R.id.click_container));
        // The outer container goes to the base class's registerClick, while MoPub is given only
        // the inner click_container.
        registerClick(findViewById(R.id.gg_container));
    }

    /**
     * Finds the cached file for the URL and decodes it; decodeFile returns null for a missing or
     * undecodable file, and that case is skipped.
     */
    private void setCachedImage(int viewId, String url) {
        if (url != null) {
            String path = CampaignManager.getInstance().getAssetManager().getCachedPath(url).toString();
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                ((ImageView) findViewById(viewId)).setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void clickRegistered() {
        // The partner value joins name and fill type with a colon, so a partner P with fill type F
        // gives "P:F".
        SignalData partnerData = new SignalData("partner", SignalValue.create(
                mGGAdView.getPartnerConfig().getPartnerName() + ":" +
                        mGGAdView.getPartnerConfig().getFillType()));
        SignalData unitIdData = new SignalData("unit_id", SignalValue.create(mUnitId));
        // Sent through the SignalsManager singleton with two properties; the boolean it returns is
        // not read.
        SignalsManager.getInstance().onSignal(RequestConstants.Signals.UII_CLICK, partnerData, unitIdData);
    }
}
