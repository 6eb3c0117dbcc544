/*
 * Shows a preloaded engagement web view inside a sized frame over a dimmed background. onCreate
 * reads the unit id and frame configuration from the intent, fetches the web view from UiiManager
 * and points its close listener at close(). It then lays the view out from the frame's style and
 * sends the UII_OPEN signal. The back key, a background tap (when the style allows it), the close
 * button and the page's own close call all end in close(). close() sends UII_CLOSE with the same
 * unit id, detaches the view and finishes.
 */
package com.greedygame.android.core.campaign.uii.web;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.greedygame.android.commons.DisplayHelper;
import com.greedygame.android.commons.ViewHelper;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.uii.CloseImageView;
import com.greedygame.android.core.campaign.uii.UiiManager;
import com.greedygame.android.core.campaign.units.FrameConfiguration;
import com.greedygame.android.core.campaign.units.Style;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.reporting.signals.SignalData;
import com.greedygame.android.core.reporting.signals.SignalValue;
import com.greedygame.android.core.reporting.signals.SignalsManager;

/**
 * The engagement window of a web frame. It shows the frame's preloaded UiiWebView over a dimmed
 * background: the frame takes the style's width and height in percent of the screen left inside
 * its margins (in dp), centred there, with the close button at its top right corner.
 */
public class GGWebActivity extends Activity {

    private static final String TAG = "GGWebAct";

    private UiiWebView mUiiWebView;
    private String mUnitId;

    /**
     * One listener serves both the background and the close button, so both take the same close
     * path.
     */
    private final View.OnClickListener mCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            close();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The starting intent must carry "id" and the serialized "frames" extra; renderLayout
        // needs the configuration's style.
        mUnitId = getIntent().getStringExtra("id");
        FrameConfiguration frameConfiguration = (FrameConfiguration) getIntent().getSerializableExtra("frames");
        mUiiWebView = UiiManager.getInstance().getEngagementWebView(mUnitId, frameConfiguration);
        // Set before layout, so a close call from the page reaches this window from the moment it
        // shows the view.
        mUiiWebView.setCloseListener(new UiiWebView.CloseListener() {
            @Override
            public void onClose() {
                close();
            }
        });
        renderLayout(frameConfiguration.getStyle());

        Logger.d(TAG, "Engagement window opened for unit: " + mUnitId);
        SignalsManager.getInstance().onSignal(RequestConstants.Signals.UII_OPEN,
                new SignalData("unit_id", SignalValue.create(mUnitId)));
    }

    private void renderLayout(Style style) {
        FrameLayout root = new FrameLayout(this);
        // Opacity from 0 to 1 becomes the black background's alpha; for example, 0.7 gives
        // round(178.5) = 179.
        root.setBackgroundColor(Color.argb(Math.round(style.getOpacity() * 255), 0, 0, 0));
        if (style.isOutsideClose()) {
            root.setOnClickListener(mCloseClickListener);
        }

        // Clickable, so that taps inside the frame never reach the background.
        FrameLayout frame = new FrameLayout(this);
        frame.setClickable(true);
        frame.addView(mUiiWebView);
        if (style.isCrossButton()) {
            // A square of DEFAULT_CLOSE_SIZE dp at the frame's top end. It is added after the web
            // view, so it draws above it.
            int closeSize = dp(FrameConfiguration.DEFAULT_CLOSE_SIZE);
            CloseImageView closeImageView = new CloseImageView(this);
            closeImageView.setOnClickListener(mCloseClickListener);
            frame.addView(closeImageView, new FrameLayout.LayoutParams(closeSize, closeSize, Gravity.TOP | Gravity.END));
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int left = dp(style.getMarginLeft());
        int top = dp(style.getMarginTop());
        int right = dp(style.getMarginRight());
        int bottom = dp(style.getMarginBottom());
        // Integer percentages of the space left inside the margins. For example, 1080 px wide with
        // 20 dp side margins at density 3 gives (1080 - 60 - 60) * 80 / 100 = 768 px for width 80.
        // The division truncates.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (metrics.widthPixels - left - right) * style.getWidth() / 100,
                (metrics.heightPixels - top - bottom) * style.getHeight() / 100,
                Gravity.CENTER);
        // The same margins are set on the frame, so its centring happens within the area they
        // leave.
        params.setMargins(left, top, right, bottom);
        root.addView(frame, params);
        setContentView(root);
    }

    private int dp(int dp) {
        // Rounded to the nearest whole pixel.
        return Math.round(DisplayHelper.dpToPx(this, dp));
    }

    @Override
    public void onBackPressed() {
        // The back key takes the same path as the close button, so the close signal is sent and
        // the view is detached.
        close();
    }

    /**
     * Sends the close signal and lets go of the web view, so that the next window can show it.
     */
    private void close() {
        Logger.d(TAG, "Engagement window closed for unit: " + mUnitId);
        SignalsManager.getInstance().onSignal(RequestConstants.Signals.UII_CLOSE,
                new SignalData("unit_id", SignalValue.create(mUnitId)));
        ViewHelper.removeFromParent(mUiiWebView);
        finish();
    }
}
