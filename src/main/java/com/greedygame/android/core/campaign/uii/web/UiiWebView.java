/*
 * A JavaScript-enabled WebView, made through its Builder, that injects itself into its pages under
 * the name "GreedyGame". Through it a page can report an impression, ask to close, open a URL
 * through UrlHelper.redirect, and store or read string values in SharedPrefHelper. A close request
 * is posted to the main thread, where the CloseListener set by the showing window runs. Every
 * finished page load sends a UII_LOADED signal for the current unit id.
 */
package com.greedygame.android.core.campaign.uii.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.greedygame.android.commons.SharedPrefHelper;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.helper.UrlHelper;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.reporting.signals.SignalData;
import com.greedygame.android.core.reporting.signals.SignalValue;
import com.greedygame.android.core.reporting.signals.SignalsManager;

/**
 * The web view of an engagement window, preloaded by UiiManager. Its page reaches the SDK through
 * the JavaScript interface "GreedyGame", whose methods are the @JavascriptInterface ones below.
 * They run on the page's own thread.
 */
public class UiiWebView extends WebView {

    private static final String TAG = "UiiWebV";
    private static final String JS_INTERFACE = "GreedyGame";

    private final CampaignManager mCampaignManager;
    private final SharedPrefHelper mSharedPrefHelper;
    /**
     * Bridge calls arrive off the main thread; this handler moves the close callback, which
     * touches the window, onto the main looper.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mUnitId;
    private CloseListener mCloseListener;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private UiiWebView(Builder builder) {
        super(builder.mContext);
        mCampaignManager = builder.mCampaignManager;
        mSharedPrefHelper = builder.mSharedPrefHelper;
        // May be replaced later through setUnitID; the loaded signal reads whatever value is
        // current when a page finishes.
        mUnitId = builder.mUnitId;

        // Both settings must be in place before loadEngagementUrl. WebView injects a JavaScript
        // interface only into pages loaded after it is added.
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, JS_INTERFACE);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.d(TAG, "Engagement page loaded: " + url);
                // Sent on every onPageFinished, so a page that loads more than once sends more
                // than one signal.
                SignalsManager.getInstance().onSignal(RequestConstants.Signals.UII_LOADED,
                        new SignalData("unit_id", SignalValue.create(mUnitId)));
            }
        });
    }

    public void loadEngagementUrl(String url) {
        loadUrl(url);
    }

    public void setUnitID(String unitId) {
        mUnitId = unitId;
    }

    /**
     * The window showing this view; the page's close call reaches it on the main thread.
     */
    public void setCloseListener(CloseListener closeListener) {
        mCloseListener = closeListener;
    }

    @JavascriptInterface
    public void impression() {
        Logger.d(TAG, "Impression from the engagement page");
        // Runs on the bridge thread, not the main thread.
        mCampaignManager.impressionViaHtml();
    }

    @JavascriptInterface
    public void closeWindow() {
        // Posted rather than called directly. If no listener has been set by the time the post
        // runs, the request does nothing.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCloseListener != null) {
                    mCloseListener.onClose();
                }
            }
        });
    }

    @JavascriptInterface
    public void openExternal(String url) {
        // Opens an ACTION_VIEW intent with FLAG_ACTIVITY_NEW_TASK, which lets the view's context
        // start it even when that context is not an activity.
        UrlHelper.redirect(getContext(), url);
    }

    @JavascriptInterface
    public void putValue(String key, String value) {
        // Keys and values come straight from the page and go to SharedPrefHelper unchanged.
        mSharedPrefHelper.add(key, value);
    }

    @JavascriptInterface
    public String getValue(String key) {
        return mSharedPrefHelper.get(key);
    }

    public interface CloseListener {
        void onClose();
    }

    public static class Builder {
        private final Context mContext;
        private CampaignManager mCampaignManager;
        private SharedPrefHelper mSharedPrefHelper;
        private String mUnitId;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder campaignManager(CampaignManager campaignManager) {
            mCampaignManager = campaignManager;
            return this;
        }

        public Builder sharedPref(SharedPrefHelper sharedPrefHelper) {
            mSharedPrefHelper = sharedPrefHelper;
            return this;
        }

        public Builder unitId(String unitId) {
            mUnitId = unitId;
            return this;
        }

        /**
         * Any builder field left unset reaches the view as null. For example, impression() needs
         * the campaign manager and putValue/getValue need the shared-pref helper.
         */
        public UiiWebView build() {
            return new UiiWebView(this);
        }
    }
}
