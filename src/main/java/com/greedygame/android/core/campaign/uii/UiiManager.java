/*
 * Keeps a single manager that listens for campaign state changes and opens a unit's engagement
 * screen when the unit is tapped. When a campaign becomes available, it records a load-time
 * signal, remembers each unit's frame configuration and preloads a web view for every internal web
 * frame. A launch first checks the SDK level and the asset, then builds a signal list and passes
 * it down one of several paths chosen by the active mediation partner and ad fill type. Each path
 * starts an activity or redirects to an external URL, and sends click signals. The configuration
 * map and the web view map are shared state, emptied whenever a campaign becomes available or
 * unavailable. init must run before any callback or launch, because the context and campaign
 * manager are only set there.
 */
package com.greedygame.android.core.campaign.uii;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AndroidRuntimeException;
import android.widget.FrameLayout;

import com.greedygame.android.agent.GreedyConfiguration;
import com.greedygame.android.commons.SharedPrefHelper;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.Asset;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.CampaignStateListener;
import com.greedygame.android.core.campaign.uii.web.GGWebActivity;
import com.greedygame.android.core.campaign.uii.web.UiiWebView;
import com.greedygame.android.core.campaign.units.FrameConfiguration;
import com.greedygame.android.core.campaign.units.UnitData;
import com.greedygame.android.core.helper.UrlHelper;
import com.greedygame.android.core.mediation.admob.GGAdMobActivity;
import com.greedygame.android.core.mediation.facebook.GGFacebookActivity;
import com.greedygame.android.core.mediation.greedygame.GGS2SActivity;
import com.greedygame.android.core.mediation.mopub.GGMoPubActivity;
import com.greedygame.android.core.network.MacroHelper;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.reporting.signals.SignalData;
import com.greedygame.android.core.reporting.signals.SignalValue;
import com.greedygame.android.core.reporting.signals.SignalsManager;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UiiManager implements CampaignStateListener {
    /**
     * Unit id to frame configuration for the current campaign only; filled in onAvailable and read
     * by launchGGUII, so units of an older campaign find nothing here.
     */
    private HashMap<String, FrameConfiguration> mFrameConfigurationMap;
    /**
     * Preloaded web views keyed by frame URL with the fragment removed, not by unit id, so units
     * whose URLs differ only after '#' share one view.
     */
    private HashMap<String, UiiWebView> mWindowUnitMap;

    /**
     * Set in init and used for every web view, package lookup and started activity.
     */
    private Context mContext;
    private CampaignManager mCampaignManager;
    private SharedPrefHelper mSharedPrefHelper;
    private static final String TAG = "UiiMngr";

    private static final String EXTERNAL_WEBVIEW_PACKAGE = "com.google.android.webview";
    private static final String DEFAULT_WEBVIEW_PACKAGE = "com.android.webview.chromium";

    public void onFound() {

    }

    @Override
    public void onAvailable(String campaignId) {

        // Clearing first stops the previous campaign's views, so a lookup after a campaign switch
        // never returns a page from the old one.
        clearPreviousCampaign();

        // Assets are read from the manager's active campaign; the campaignId argument is not used
        // to pick them.
        List<Asset> assets = mCampaignManager.getActiveCampaign().getAssetsList();

        // Recorded once per available campaign, before any web frame starts loading.
        SignalValue timeStampValue = SignalValue.create(System.currentTimeMillis());
        SignalsManager.getInstance().addProperty(
                SignalsManager.Property.UII_LOAD_TIMESTAMP,
                timeStampValue);

        for (Asset asset : assets) {
            UnitData unitData = asset.getUnitData();

            // Units without a frame configuration are left out of both maps, so launchGGUII later
            // logs that no valid configuration exists for them.
            if (unitData.getFrameConfiguration() != null) {
                mFrameConfigurationMap.put(unitData.getId(),
                        unitData.getFrameConfiguration());

                // Wrapped per unit so that a failure while building one unit's view, Error
                // included, is reported and the loop moves on to the remaining assets.
                try {
                    loadWebFrames(unitData.getId(),
                            unitData.getFrameConfiguration());
                } catch (Exception | Error e) {
                    // Failures are reported only when a crash reporter is configured; otherwise
                    // they are dropped without a log.
                    if (GreedyConfiguration.getCrashReporter() != null) {
                        GreedyConfiguration.getCrashReporter().crash(
                                e,
                                false,
                                TAG,
                                CampaignManager.getInstance().getCampaignUnderDownload().getId());
                    }
                }
            }

        }
    }

    @Override
    public void onUnavailable() {
        // After this, internal web frames have no preloaded view, so launchUII stops at its
        // null-view check until a campaign is available again.
        clearPreviousCampaign();
    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onProceed() {

    }

    private void clearPreviousCampaign() {
        mFrameConfigurationMap.clear();

        for (Map.Entry<String, UiiWebView> entry : mWindowUnitMap.entrySet()) {
            UiiWebView webFrame = entry.getValue();
            // Loading is stopped before the map forgets the view, so pages of the dropped campaign
            // do not keep loading in the background.
            webFrame.stopLoading();
        }
        mWindowUnitMap.clear();
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, when getInstance first touches this class, with
     * class initialisation providing the locking.
     */
    private static final class SingleTonHelper {
        private static final UiiManager INSTANCE = new UiiManager();
    }


    private UiiManager() {
        mFrameConfigurationMap = new HashMap<>();
        mWindowUnitMap = new HashMap<>();
    }

    public static UiiManager getInstance() {
        return SingleTonHelper.INSTANCE;
    }

    /**
     * Registers this manager for campaign state callbacks; it must run before onAvailable or any
     * launch, which dereference these fields.
     */
    public void init(Context context,
                     CampaignManager campaignManager,
                     SharedPrefHelper sharedPrefHelper) {

        mContext = context;
        mCampaignManager = campaignManager;
        mCampaignManager.addStateChangeListener(this);
        mSharedPrefHelper = sharedPrefHelper;
    }

    /**
     * Returns null for any unit that had no frame configuration in the current campaign.
     */
    private FrameConfiguration getFrameConfiguration(String unitID) {

        return mFrameConfigurationMap.get(unitID);
    }

    // Preloads a web view for each internal web frame, keyed by its url without fragment
    private synchronized void loadWebFrames(String unitId, FrameConfiguration frameConfiguration) {
        // Non-web frames and external URLs are skipped; external ones are later opened by redirect
        // and never need a preloaded view.
        if (frameConfiguration.getType() == FrameConfiguration.FrameType.WEB &&
                !UrlHelper.isExternal(frameConfiguration.getUrl())) {
            String url = frameConfiguration.getUrl();
            String webFrameKey = null;

            try {
                // If parsing fails the key stays null; HashMap accepts a null key, so the view is
                // still cached, and getEngagementWebView derives the same null key for the same
                // URL.
                webFrameKey = UrlHelper.getUrlWithoutFragment(url);
            } catch (URISyntaxException e) {
                Logger.d(TAG, "[ERROR] Url exception " + e.getMessage());
            }

            // Only the first unit with a given key builds a view; for example, units with
            // "page#one" and "page#two" both map to "page" and share the first unit's view.
            if (!mWindowUnitMap.containsKey(webFrameKey)) {
                Logger.d(TAG, "New WebFrame created xfor url " + webFrameKey);

                try {
                    UiiWebView uiiWebView = new UiiWebView.Builder(mContext)
                            .campaignManager(mCampaignManager)
                            .sharedPref(mSharedPrefHelper)
                            .unitId(unitId)
                            .build();

                    // Macros are applied only to the URL that is loaded; the key was taken from
                    // the raw URL, so getEngagementWebView, which also uses the raw URL, still
                    // finds it.
                    url = MacroHelper.applyMacros(url);
                    uiiWebView.loadEngagementUrl(url);

                    // Full-size layout params are set here, so whichever screen later adds the
                    // view fills its container.
                    uiiWebView.setLayoutParams(new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));

                    // Cached only after build and load succeed; if either throws, nothing is
                    // stored and a later launch of this unit stops at the null-view check.
                    mWindowUnitMap.put(webFrameKey, uiiWebView);

                } catch (AndroidRuntimeException | NoClassDefFoundError e) {
                    // Both error kinds are logged and swallowed here, so onAvailable's crash
                    // reporting does not see them.
                    Logger.d(TAG, "[ERROR] Webview crashed with PackageNotFoundException", e);
                } catch (Exception e) {
                    Logger.d(TAG, "[ERROR] Webview crashed with unknown exception", e);
                }
            }
        }

    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed; that case is
     * logged and leaves the result false.
     */
    private boolean isPackageExists(String targetPackage) {
        boolean exists = false;
        PackageManager manager = mContext.getPackageManager();
        try {
            manager.getPackageInfo(
                    targetPackage, PackageManager.GET_META_DATA);
            Logger.d(TAG, "Package available: " + targetPackage);
            exists = true;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d(TAG, "[ERROR] Package not available: " + targetPackage);
        }
        return exists;
    }

    /**
     * Returns the cached view for this frame's URL or null. The key must be derived exactly as in
     * loadWebFrames, or preloaded views are never found.
     */
    public synchronized UiiWebView getEngagementWebView(String unitId,
                                                        FrameConfiguration frameConfiguration) {

        UiiWebView uiiWebView = null;

        String url = frameConfiguration.getUrl();
        String webFrameKey = null;

        try {
            webFrameKey = UrlHelper.getUrlWithoutFragment(url);
        } catch (URISyntaxException e) {
            Logger.d(TAG, "[ERROR] Uri exception " + e.getMessage());
        }

        if (mWindowUnitMap.containsKey(webFrameKey)) {
            Logger.d(TAG, "Returning Already created WebFrame for url " + webFrameKey);
            uiiWebView = mWindowUnitMap.get(webFrameKey);
            // The shared view is retagged with the caller's unit id, so when several units share
            // one page the most recent caller's id wins.
            uiiWebView.setUnitID(unitId);
        }

        return uiiWebView;
    }


    /**
     * Logs the request and hands off to launchUII, which does all checks.
     */
    public void show(String unitId) {
        Logger.d(TAG, "ShowUII Called for " + unitId);
        launchUII(unitId);
    }

    public void launchUII(String unitId) {

        // Below API level 17 the launch returns before any signal is built or sent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Logger.e(TAG, "FloatUnitLayout cannot be initialized in an unsupported SDK version");
            return;
        }

        // Without an asset nothing is launched and no click signal is sent.
        if (mCampaignManager.getAsset(unitId) == null) {
            Logger.d(TAG, "[ERROR] Asset not available for unit: " + unitId);
            return;
        }

        FrameConfiguration frameConfiguration = mCampaignManager.getAsset(unitId)
                .getUnitData()
                .getFrameConfiguration();

        // A missing configuration is only logged here; the partner branches below still run.
        if (frameConfiguration == null) {
            Logger.d(TAG, "[ERROR] FrameConfiguration is null");
        } else {

            UiiWebView uiiWebView = UiiManager.getInstance()
                    .getEngagementWebView(unitId, frameConfiguration);

            // An internal web frame without a preloaded view stops the launch before any signal is
            // built. External ones have no view; they are redirected.
            if (frameConfiguration.getType() == FrameConfiguration.FrameType.WEB &&
                    !UrlHelper.isExternal(frameConfiguration.getUrl())) {
                if (uiiWebView == null) {
                    Logger.d(TAG, "[ERROR] Engagement Uii not ready to show for web UII");
                    return;
                }
            }
        }

        // One list is shared by the launch method chosen below; each appends to it before sending,
        // so whatever a method adds rides along with every later signal it sends.
        List<SignalData> signalDatas = new ArrayList<>();

        SignalValue unitIdValue = SignalValue.create(unitId);
        // Every list starts with unit_id; the AdMob, S2S and internal web paths append another, so
        // their UNIT_CLICK signals carry two unit_id entries.
        SignalData unitData = new SignalData("unit_id",
                unitIdValue);
        signalDatas.add(unitData);

        long unitShownTimeStamp = CampaignManager.getInstance().getUnitShownTime(unitId);
        long ts = System.currentTimeMillis();

        // a shown time of 0 means the unit was never recorded as shown
        if (unitShownTimeStamp != 0L) {
            // For example, a unit shown at 1000 ms and tapped at 4500 ms reports 3500.
            long duration = ts - unitShownTimeStamp;
            SignalValue unitTimeStampValue = SignalValue.create(duration);
            signalDatas.add(new SignalData("time_since_unit_shown",
                    unitTimeStampValue));
        }

        // The partner checks form one chain, so only one of them, or the fallback, runs.
        if (CampaignManager.getInstance()
                .getActivePartner() == RequestConstants.MediationPartner.MOPUB &&
                CampaignManager.getInstance()
                        .getActiveAdFillType() == RequestConstants.AdFillType.SDK) {

            // Only the partner details are appended before the click is sent.
            launchMoPubUII(unitId, signalDatas);
        } else if (CampaignManager.getInstance()
                .getActivePartner() == RequestConstants.MediationPartner.FACEBOOK &&
                CampaignManager.getInstance()
                        .getActiveAdFillType() == RequestConstants.AdFillType.SDK) {

            launchFacebookUII(unitId, signalDatas);
        } else if (CampaignManager.getInstance()
                .getActivePartner() == RequestConstants.MediationPartner.ADMOB &&
                CampaignManager.getInstance()
                        .getActiveAdFillType() == RequestConstants.AdFillType.SDK) {

            // AdMob needs both the mediated ad view and its inner ad view; if either is null,
            // nothing opens and no signal is sent.
            if (CampaignManager.getInstance().getMediatedAdView() != null &&
                    CampaignManager.getInstance().getMediatedAdView().getAdview() != null) {
                launchAdmobUII(unitId, signalDatas);
            }
        } else if (CampaignManager.getInstance()
                .getActiveAdFillType() == RequestConstants.AdFillType.S2S) {

            // Reached for S2S fill under any partner; SDK fill for MoPub, Facebook or AdMob never
            // gets here.
            if (CampaignManager.getInstance().getMediatedAdView() != null &&
                    CampaignManager.getInstance().getMediatedAdView() != null) {
                launchS2SUII(unitId, signalDatas);
            }
        } else {

            // The configuration is read again from the asset, while launchGGUII reads its own copy
            // from mFrameConfigurationMap filled in onAvailable.
            frameConfiguration = mCampaignManager.getAsset(unitId)
                    .getUnitData()
                    .getFrameConfiguration();

            if (frameConfiguration == null) {
                Logger.d(TAG, "[ERROR] Engagement Uii not ready to show for web UII");
            } else {

                // The preloaded view is checked again so that an internal web frame is never
                // opened without one.
                UiiWebView uiiWebView = getEngagementWebView(unitId, frameConfiguration);

                if (frameConfiguration.getType() == FrameConfiguration.FrameType.WEB &&
                        !UrlHelper.isExternal(frameConfiguration.getUrl())) {
                    if (uiiWebView == null) {
                        Logger.d(TAG, "[ERROR] Engagement Uii not ready to show for web UII");

                        return;
                    }
                }

                // Reached only when an internal web frame has a preloaded view or the frame is
                // external or not a web frame.
                launchGGUII(unitId, signalDatas);
            }
        }
    }

    /**
     * Starts the Facebook activity, then sends UNIT_CLICK with ad type, unit id and partner added;
     * the ad type read needs a non-null mediated ad view.
     */
    private void launchFacebookUii(String unitId, List<SignalData> signalDatas) {

        Intent i = new Intent(mContext,
                GGFacebookActivity.class);

        i.putExtra("id", unitId);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mContext.startActivity(i);

        SignalData adType = new SignalData(RequestConstants.Signals.AD_TYPE_KEY.toString(),
                SignalValue.create(CampaignManager.getInstance()
                        .getMediatedAdView()
                        .getAdType()
                        .toString()));

        SignalData unitData = new SignalData("unit_id",
                SignalValue
                        .create(unitId));

        signalDatas.add(adType);
        signalDatas.add(unitData);
        signalDatas.add(new SignalData("partner",
                SignalValue.create(CampaignManager.getInstance().getActivePartnerDetails())));


        SignalsManager.getInstance()
                .onSignal(RequestConstants.Signals.UNIT_CLICK,
                        signalDatas.toArray(new SignalData[signalDatas.size()]));
    }

    /**
     * The activity is started before the click signal is built; the ad type comes from the
     * mediated ad view, which launchUII checked for null.
     */
    private void launchAdmobUII(String unitId, List<SignalData> signalDatas) {
        Intent i = new Intent(mContext,
                GGAdMobActivity.class);

        i.putExtra("id", unitId);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mContext.startActivity(i);
        SignalData adType = new SignalData(RequestConstants.Signals.AD_TYPE_KEY.toString(),
                SignalValue.create(CampaignManager.getInstance()
                        .getMediatedAdView()
                        .getAdType()
                        .toString()));

        SignalData unitData = new SignalData("unit_id",
                SignalValue
                        .create(unitId));

        signalDatas.add(adType);
        signalDatas.add(unitData);
        signalDatas.add(new SignalData("partner",
                SignalValue.create(CampaignManager.getInstance().getActivePartnerDetails())));

        SignalsManager.getInstance()
                .onSignal(RequestConstants.Signals.UNIT_CLICK,
                        signalDatas.toArray(new SignalData[signalDatas.size()]));
    }

    /**
     * Adds only partner details; MoPub's path reads nothing from the mediated ad view.
     */
    private void launchMoPubUII(String unitId, List<SignalData> signalDatas) {
        Intent i = new Intent(mContext,
                GGMoPubActivity.class);

        i.putExtra("id", unitId);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mContext.startActivity(i);

        signalDatas.add(new SignalData("partner",
                SignalValue.create(CampaignManager.getInstance().getActivePartnerDetails())));

        SignalsManager.getInstance()
                .onSignal(RequestConstants.Signals.UNIT_CLICK,
                        signalDatas.toArray(new SignalData[signalDatas.size()]));
    }

    /**
     * Same flow as launchMoPubUII, but starts the Facebook activity.
     */
    private void launchFacebookUII(String unitId, List<SignalData> signalDatas) {
        Intent i = new Intent(mContext,
                GGFacebookActivity.class);

        i.putExtra("id", unitId);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mContext.startActivity(i);

        signalDatas.add(new SignalData("partner",
                SignalValue.create(CampaignManager.getInstance().getActivePartnerDetails())));

        SignalsManager.getInstance()
                .onSignal(RequestConstants.Signals.UNIT_CLICK,
                        signalDatas.toArray(new SignalData[signalDatas.size()]));
    }

    /**
     * UNIT_CLICK is sent first, then the redirection URL of the mediated native asset chooses
     * between an external redirect and the S2S activity; that asset must be non-null.
     */
    private void launchS2SUII(String unitId, List<SignalData> signalDatas) {

        SignalData adType = new SignalData(RequestConstants.Signals.AD_TYPE_KEY.toString(),
                SignalValue.create(CampaignManager.getInstance()
                        .getMediatedAdView()
                        .getAdType()
                        .toString()));

        SignalData unitData = new SignalData("unit_id",
                SignalValue
                        .create(unitId));

        signalDatas.add(adType);
        signalDatas.add(unitData);
        signalDatas.add(new SignalData("partner",
                SignalValue.create(CampaignManager.getInstance().getActivePartnerDetails())));

        SignalsManager.getInstance()
                .onSignal(RequestConstants.Signals.UNIT_CLICK,
                        signalDatas.toArray(new SignalData[signalDatas.size()]));

        String url = CampaignManager.getInstance()
                .getMediatedAdView()
                .getNativeMediatedAsset()
                .getRedirectionUrl();


        // External URLs also send UII_CLICK; its list still holds every entry sent with UNIT_CLICK
        // plus another partner entry.
        if (UrlHelper.isExternal(url)) {
            signalDatas.add(new SignalData("partner",
                    SignalValue.create(CampaignManager.getInstance().getActivePartnerDetails())));

            SignalsManager.getInstance()
                    .onSignal(
                            RequestConstants.Signals.UII_CLICK,
                            signalDatas.toArray(new SignalData[signalDatas.size()])
                    );

            Logger.d(TAG, "Float Ad GGAdClick external redirect.");

            UrlHelper.redirect(mContext, url);
        } else {
            // Internal URLs open the S2S activity with only the unit id; no UII_CLICK is sent.
            Intent i = new Intent(mContext,
                    GGS2SActivity.class);

            i.putExtra("id", unitId);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            mContext.startActivity(i);
        }

    }

    private void launchGGUII(String unitId, List<SignalData> signalDatas) {

        // Reads the map filled in onAvailable, not the asset, so a unit skipped there cannot
        // launch here.
        FrameConfiguration frameConfiguration = getFrameConfiguration(unitId);

        if (frameConfiguration == null) {
            Logger.d(TAG, "Valid FrameConfiguration not available for unit id: " + unitId);
        } else {
            Logger.d(TAG, "Frame type to be launched: "
                    + frameConfiguration.getType().toString());

            // External web frames send only UII_CLICK and no UNIT_CLICK, then hand the raw URL,
            // without macros, to the redirect.
            if (frameConfiguration.getType() == FrameConfiguration.FrameType.WEB &&
                    UrlHelper.isExternal(frameConfiguration.getUrl())) {
                signalDatas.add(new SignalData("partner",
                        SignalValue.create(CampaignManager.getInstance().getActivePartnerDetails())));

                SignalsManager.getInstance()
                        .onSignal(
                                RequestConstants.Signals.UII_CLICK,
                                signalDatas.toArray(new SignalData[signalDatas.size()])
                        );

                Logger.d(TAG, "Float Ad GGAdClick external redirect.");

                UrlHelper.redirect(mContext, frameConfiguration.getUrl());

            } else if (frameConfiguration.getType() == FrameConfiguration.FrameType.WEB) {

                // Internal web frames pass the whole configuration and the unit id to the
                // activity, which can then fetch the preloaded view through getEngagementWebView.
                Intent i = new Intent(mContext, GGWebActivity.class);
                i.putExtra("frames", frameConfiguration);
                i.putExtra("id", unitId);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                mContext.startActivity(i);

                SignalData unitData = new SignalData(
                        "unit_id",
                        SignalValue
                                .create(unitId));

                signalDatas.add(unitData);
                signalDatas.add(new SignalData("partner",
                        SignalValue.create(CampaignManager.getInstance().getActivePartnerDetails())));


                // UNIT_CLICK is sent only after startActivity returns, so if starting the activity
                // throws, no click is recorded.
                SignalsManager.getInstance()
                        .onSignal(RequestConstants.Signals.UNIT_CLICK,
                                signalDatas.toArray(new SignalData[signalDatas.size()]));

            } else if (frameConfiguration.getType() == FrameConfiguration.FrameType.VIDEO) {
                // Deprecated Video Frame
                Logger.d(TAG, "[ERROR] Deprecated Video Frame support."
                        + "\n Engagemnt window will not open");
            }
        }
    }

}
