/*
 * Shows a server-to-server mediated native ad full screen, building icon, image, headline,
 * description and call-to-action views from files already cached by the campaign asset manager,
 * plus a close button. The ad view is taken from CampaignManager and kept in mGGAdView, which
 * every later step reads. Opened trackers fire when the activity is created and closed trackers
 * when it is destroyed. A touch-down on the ad container fires the clicked trackers and redirects,
 * while the click signal is reported at most once.
 */
package com.greedygame.android.core.mediation.greedygame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.greedygame.android.R;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.model.NativeMediatedAsset;
import com.greedygame.android.core.campaign.uii.CloseImageView;
import com.greedygame.android.core.helper.UrlHelper;
import com.greedygame.android.core.mediation.GGMediationActivity;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.requests.TrackerRequest;
import com.greedygame.android.core.reporting.signals.SignalData;
import com.greedygame.android.core.reporting.signals.SignalValue;
import com.greedygame.android.core.reporting.signals.SignalsManager;

/**
 * Handles the S2s activity transactions
 * Displays the native ad assets with a close (x) button
 * to get out of the screen.
 */
public class GGS2SActivity extends GGMediationActivity {
    /**
     * Tag for the debug messages logged by the touch handler.
     */
    private static final String TAG = "GGAdmobAc";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mGGAdView is assigned before super.onCreate runs, so base-class creation code already
        // sees it; when CampaignManager holds no ad view, the field keeps its earlier value.
        if (CampaignManager.getInstance().getMediatedAdView() != null) {
            mGGAdView = CampaignManager.getInstance().getMediatedAdView();
        }
        super.onCreate(savedInstanceState);
        if (CampaignManager.getInstance().getMediatedAdView() != null) {
            // USE CUSTOM NATIVE AD
            NativeMediatedAsset nativeMediatedAsset = mGGAdView.getNativeMediatedAsset();

            // One TrackerRequest is built and submitted for each opened-tracker URL, once per
            // creation; an empty list sends nothing.
            for (String url : nativeMediatedAsset.getTrackerConfig().getOpenedTrackers()) {
                TrackerRequest trackerRequest = new TrackerRequest(url, false);
                trackerRequest.submit();
            }

        }
    }

    @Override
    public void renderLayout() {

        // The layout is inflated first because every findViewById below depends on it.
        setContentView(R.layout.gg_uii_stos);
        final NativeMediatedAsset nativeMediatedAsset = mGGAdView.getNativeMediatedAsset();


        // The window is stretched to match the parent in both width and height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A listener, even an empty one, makes click_container clickable, so touches on it are
        // consumed there and not passed on.
        findViewById(R.id.click_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The icon is decoded from the local cached copy of its URL rather than fetched again; a
        // null decode result, from a missing or unreadable file, leaves the ImageView unchanged.
        if (nativeMediatedAsset.getIcon() != null) {

            ImageView ivIcon = (ImageView) findViewById(R.id.ggstos_logo);

            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            String url = CampaignManager.getInstance().getMediatedAdView().getNativeMediatedAsset().getIcon();
            String path = CampaignManager.getInstance().getAssetManager().getCachedPath(url).toString();
            Bitmap bitmap = BitmapFactory.decodeFile(path, bmOptions);
            if (bitmap != null) {
                ivIcon.setImageBitmap(bitmap);
            }
        }

        // The main image uses the same cached-file decoding, with the same null handling.
        if (nativeMediatedAsset.getImage() != null) {
            ImageView iv = (ImageView) findViewById(R.id.ggstos_image);
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            String url = CampaignManager.getInstance().getMediatedAdView().getNativeMediatedAsset().getImage();
            String path = CampaignManager.getInstance().getAssetManager().getCachedPath(url).toString();
            Bitmap bitmap = BitmapFactory.decodeFile(path, bmOptions);
            if (bitmap != null) {
                iv.setImageBitmap(bitmap);
            }
        }

        if (nativeMediatedAsset.getCTA() != null) {
            TextView tv = (TextView) findViewById(R.id.ggstos_cta);
            tv.setText(nativeMediatedAsset.getCTA());
        }

        // The description and headline views are null-checked, so a layout without them still
        // renders the rest.
        if (nativeMediatedAsset.getDesc() != null) {
            TextView tv = (TextView) findViewById(R.id.ggstos_desc);
            if (tv != null) {
                tv.setText(nativeMediatedAsset.getDesc());
            }
        }

        if (nativeMediatedAsset.getTitle() != null) {
            TextView tv = (TextView) findViewById(R.id.ggstos_headline);
            if (tv != null) {
                tv.setText(nativeMediatedAsset.getTitle());
            }
        }

        if (nativeMediatedAsset.getCTA() != null) {
            TextView tv = (TextView) findViewById(R.id.ggstos_advertiser);
            if (tv != null) {
                tv.setText(nativeMediatedAsset.getCTA());
            }
        }

        // The close button only ends the activity, and the closed trackers then fire in onDestroy.
        CloseImageView closeButton = (CloseImageView) findViewById(R.id.ggstos_closeBtn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        // Touch handling goes on gg_container, the whole ad area, instead of on separate child
        // views.
        this.registerClick(findViewById(R.id.gg_container));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closed trackers run after super.onDestroy and only when an ad view was obtained.
        if (mGGAdView != null) {
            NativeMediatedAsset nativeMediatedAsset = mGGAdView.getNativeMediatedAsset();
            for (String url : nativeMediatedAsset.getTrackerConfig().getClosedTrackers()) {
                TrackerRequest trackerRequest = new TrackerRequest(url, false);
                trackerRequest.submit();
            }
        }
    }

    @Override
    public void registerClick(View view) {
        // Only the first event of a gesture counts, so a tap fires the trackers and the redirect
        // once.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Logger.d(TAG, "Received Touch");
                // Returning false for MOVE, UP and the other actions lets the rest of the gesture
                // reach the view's normal handling.
                if (motionEvent.getActionMasked() != MotionEvent.ACTION_DOWN) {
                    return false;
                }

                // The getAndSet makes the click signal report at most once per activity, even
                // though trackers repeat on each tap.
                if (!isAlreadyClicked.getAndSet(true)) {
                    clickRegistered();
                }
                Logger.d(TAG, "Float Ad GGAdClick external redirect.");
                for (String url : mGGAdView.getNativeMediatedAsset().getTrackerConfig().getClickedTrackers()) {
                    TrackerRequest trackerRequest = new TrackerRequest(url, false);
                    trackerRequest.submit();
                }
                // The redirect uses the application context, and false is returned so the touch is
                // not consumed.
                UrlHelper.redirect(getApplicationContext(), mGGAdView.getNativeMediatedAsset().getRedirectionUrl());
                return false;
            }
        });
    }

    @Override
    public void clickRegistered() {
        // The partner value joins the partner name and fill type with a colon, so a name "abc"
        // with fill type "x" gives "abc:x"; it is sent with the unit id as a UII_CLICK signal.
        SignalData partnerData = new SignalData("partner", SignalValue.create(mGGAdView.getPartnerConfig().getPartnerName() + ":" + mGGAdView.getPartnerConfig().getFillType()));
        SignalData unitIdData = new SignalData("unit_id", SignalValue.create(mUnitId));
        SignalsManager.getInstance().onSignal(RequestConstants.Signals.UII_CLICK, partnerData, unitIdData);
    }
}
