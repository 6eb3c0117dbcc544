/*
 * Entry point behind GreedyGameProxy: holds the host activity weakly plus the ad options, and on
 * init validates them before building a GreedyConfiguration. Checks run in order: at least one ad
 * unit, API level 17 or higher, Play Services when AdMob is on, then manifest declarations of the
 * SDK's activities; the first failing check logs or reports an error and stops. After construction
 * the configuration's SDKHelper is prepared with this object as listener, and onPrepared then asks
 * the campaign manager to prepare a campaign. Each other public method first checks that the
 * configuration exists and otherwise logs or returns an empty value.
 */
package com.greedygame.android.agent;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.greedygame.android.JavaProxy;
import com.greedygame.android.commons.DisplayHelper;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.commons.utilities.StringUtils;
import com.greedygame.android.core.campaign.CampaignStateListener;
import com.greedygame.android.core.campaign.uii.web.GGWebActivity;
import com.greedygame.android.core.debugwindow.DebugWindow;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.helper.play.PlayHelper;
import com.greedygame.android.core.mediation.admob.GGAdMobActivity;
import com.greedygame.android.core.mediation.facebook.GGFacebookActivity;
import com.greedygame.android.core.mediation.greedygame.GGS2SActivity;
import com.greedygame.android.core.mediation.mopub.GGMoPubActivity;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.VolleyMan;
import com.greedygame.android.core.reporting.signals.SignalData;
import com.greedygame.android.core.reporting.signals.SignalValue;
import com.greedygame.android.core.reporting.signals.SignalsManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GreedyGameImpl implements GreedyGameProxy,SDKHelper.PreparationListener {
    private static final String TAG = "GreImpl";

    public static final String EXPOSED_PREF_NAME = "GreedyGameExposed";
    private AdOptions mAdOptions;
    /**
     * These flags start false and are only ever set to true, by checkManifestActivities; the
     * AdMob, MoPub and Facebook ones are set only when that network is enabled.
     */
    private boolean isAdMobActivityManifestPresent = false;
    private boolean isMoPubActivityManifestPresent = false;
    private boolean isFacebookActivityManifestPresent = false;
    private boolean isWebActivityManifestPresent = false;
    private boolean isS2SActivityManifestPresent = false;
    /**
     * Fully qualified names of the web and S2S activities not found in the manifest, rebuilt on
     * each manifest check and joined into the integrity error text.
     */
    private List<String> mManifestActivitiesNotPresent;

    /**
     * A weak reference keeps the SDK from holding the activity alive, so get() can return null
     * once the activity is collected.
     */
    private WeakReference<Activity> mActivityWeakReference;
    private CampaignStateListener mCampaignStateListener;
    /**
     * Stays null until init passes every check; the null tests in the public methods rely on this.
     */
    private GreedyConfiguration mGreedyConfiguration;

    public GreedyGameImpl(Activity activity, AdOptions adOptions) {
        mActivityWeakReference= new WeakReference<>(activity);
        mAdOptions = adOptions;
    }
    
    @Override
    public Activity getActivity() {
            return mActivityWeakReference.get();
    }

    /**
     * Callback from SDKHelper.prepareSDK, which is started by the first successful init and by
     * startEventRefresh; both call it only after mGreedyConfiguration is assigned.
     */
    @Override
    public void onPrepared() {
        Logger.i(TAG, "on Prepared");
        mGreedyConfiguration.getCampaignManager().prepareCampaign();
    }

    @Override
    public void init() {
        Activity activity = mActivityWeakReference.get();
        if (activity == null) {
            Logger.d(TAG, "[ERROR] Activity while initializing");
            return;
        }

        // These are static fields on SDKHelper, so the values from the latest init apply to all
        // SDK code.
        SDKHelper.gameEngine = mAdOptions.getGameEngine();
        SDKHelper.engineVersion = mAdOptions.getEngineVersion();

        if (TextUtils.isEmpty(SDKHelper.gameEngine)) {
            SDKHelper.gameEngine = "android_native";
        }

        // Checked before anything is built: a listener set beforehand gets onProceed then onError
        // and is then removed. JavaProxy.onError is guarded against UnsatisfiedLinkError, which is
        // thrown when its native implementation is not linked.
        if (mAdOptions.getAdUnitList().isEmpty()) {
            String error = "GreedyGame SDK cannot be initialized without adding AdUnits";
            Logger.e(TAG, error);

            if (mCampaignStateListener != null) {
                mCampaignStateListener.onProceed();
                mCampaignStateListener.onError(error);
                removeCampaignStateListener(mCampaignStateListener);
            }

            try {
                JavaProxy.onError(error);
            } catch (UnsatisfiedLinkError e) {
                Logger.e(TAG, "onError method not available.\n" + e.getLocalizedMessage());
            }
            return;
        }

        // JELLY_BEAN_MR1 is API level 17. No configuration is built here, so VolleyMan is
        // initialised directly, as GreedyConfiguration's constructor would otherwise do, before
        // the CAMPAIGN_ERROR signal is sent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            String error = "GreedyGame SDK cannot be initialized with an android SDK version less than 17.";

            Logger.e(TAG, "GreedyGame SDK cannot be initialized with an android SDK version less than 17. Current version is " + Build.VERSION.SDK_INT);

            if (mCampaignStateListener != null) {
                mCampaignStateListener.onProceed();
                mCampaignStateListener.onError(error);
                removeCampaignStateListener(mCampaignStateListener);
            }

            VolleyMan.getInstance().init(activity.getApplicationContext());
            SignalData signal = new SignalData("error", SignalValue.create(error));
            SignalsManager.getInstance().onSignal(RequestConstants.Signals.CAMPAIGN_ERROR, signal);

            try {
                JavaProxy.onError(error);
            } catch (UnsatisfiedLinkError e) {
                Logger.e(TAG, "onError method not available.\n" + e.getLocalizedMessage());
            }
        } else {

            //Checking for play services
            if (mAdOptions.isAdmobEnabled && !PlayHelper.isPlayServicesAvailable(activity.getApplicationContext())) {
                // This branch only logs: there is no listener callback, no signal and no JavaProxy
                // error, and the configuration stays null.
                Logger.e(TAG, "Admob mediation is activated but required minimum play services not available. So GreedyGame SDK will not be initialized");
                Logger.e(TAG, "Use minimum play services version supported or disable Admob");

            } else {
                // A second init after a successful one acts as an event refresh instead of
                // building again.
                if (mGreedyConfiguration != null) {
                    Logger.i(TAG, "GreedyGame Already initialized. Calling startEventRefresh to refresh campaign.");
                    startEventRefresh();
                } else {
                    // Init begun
                    long currentTimeStamp = System.currentTimeMillis();
                    // Re-wraps the activity just read; checkManifestActivities reads it through
                    // this reference.
                    mActivityWeakReference = new WeakReference<>(activity);

                    // Must run before the checks below, which read the flags and the missing list
                    // it fills.
                    checkManifestActivities();
                    // Checking for Admob Activity
                    if (mAdOptions.isAdmobEnabled && !isAdMobActivityManifestPresent) {
                        String error = GGAdMobActivity.class.getName() + " not declared in game Manifest";
                        //Integrity Error
                        VolleyMan.getInstance().init(activity.getApplicationContext());
                        SignalData signal = new SignalData("error", SignalValue.create(error));
                        SignalsManager.getInstance().onSignal(RequestConstants.Signals.CAMPAIGN_ERROR, signal);

                        Logger.e(TAG, error);
                    }
                    // Checking for Facebook Activity
                    else if (mAdOptions.isFacebookEnabled && !isFacebookActivityManifestPresent) {
                        String error = GGFacebookActivity.class.getSimpleName() + " not declared in game manifest";
                        //Integrity Error

                        VolleyMan.getInstance().init(activity.getApplicationContext());
                        SignalData signal = new SignalData("error", SignalValue.create(error));
                        SignalsManager.getInstance().onSignal(RequestConstants.Signals.CAMPAIGN_ERROR, signal);
                        Logger.e(TAG, error);
                    }
                    // Checking for MoPub Activity

                    else if (mAdOptions.isMopubEnabled && !isMoPubActivityManifestPresent) {
                        String error = GGMoPubActivity.class.getSimpleName() + " not declared in game manifest";
                        //Integrity Error
                        VolleyMan.getInstance().init(activity.getApplicationContext());
                        SignalData signal = new SignalData("error", SignalValue.create(error));
                        SignalsManager.getInstance().onSignal(RequestConstants.Signals.CAMPAIGN_ERROR, signal);
                        Logger.e(TAG, error);
                    }

                    // Checking for Html Activities
                    else if (!isWebActivityManifestPresent || !isS2SActivityManifestPresent) {
                        String notPresent = "";

                        // Each missing name gets a trailing comma; with both missing the text is
                        // com.greedygame.android.core.campaign.uii.web.GGWebActivity,com.greedygame.android.core.mediation.greedygame.GGS2SActivity,not
                        // declared in Game Manifest, web first because it was added to the list
                        // first.
                        for (int i = 0; i < mManifestActivitiesNotPresent.size(); i++) {
                            notPresent += mManifestActivitiesNotPresent.get(i) + ",";
                        }

                        notPresent += "not declared in Game Manifest";


                        //Integrity Error
                        VolleyMan.getInstance().init(activity.getApplicationContext());
                        SignalData signal = new SignalData("error", SignalValue.create(notPresent));
                        SignalsManager.getInstance().onSignal(RequestConstants.Signals.CAMPAIGN_ERROR, signal);

                        Logger.e(TAG, notPresent);
                    } else {
                        // All checks passed, so the configuration and every manager it owns are
                        // built now, exactly once per instance.
                        mGreedyConfiguration = new GreedyConfigurationFactory()
                                .with(activity).adOptions(mAdOptions)
                                .create();

                        // Records the start time captured above, not the time construction
                        // finished.
                        SignalsManager.getInstance().
                                addProperty(SignalsManager.Property.INIT_TIMESTAMP, SignalValue.create(currentTimeStamp));

                        // Before construction setCampaignStateListener could only store the
                        // listener; calling it again now registers that listener with the new
                        // campaign manager.
                        setCampaignStateListener(mCampaignStateListener);
                        //Preparation Listener for campaign preparation
                        mGreedyConfiguration.getSDKHelper().prepareSDK(this);

                        SignalsManager.getInstance().
                                addProperty(SignalsManager.Property.INIT_TIMESTAMP, SignalValue.create(currentTimeStamp));
                        //setting campaign error stated listener
                        setCampaignStateListener(mCampaignStateListener);

                        String gameId = mGreedyConfiguration.getSDKHelper().getGameId();

                        // A missing game id is only logged; SDK preparation has already been
                        // started above.
                        if (TextUtils.isEmpty(gameId)) {
                            Logger.e(TAG, "GreedyGame SDK cannot work without the GameId. Please provide the Game id as greedygame_profile in strings.xml");
                        } else {
                            Logger.i(TAG, "Initializing GreedyGameAgent with Game id: " + gameId  +
                                    " with SDK Version: " + SDKHelper.getInstance().getSDKVersion());

                            // Mediations
                            if (mAdOptions.isAdmobEnabled)
                                Logger.i(TAG, "Admob Mediation enabled");
                            else
                                Logger.i(TAG, "Admob Mediation not enabled");

                            if (mAdOptions.isFacebookEnabled)
                                Logger.i(TAG, "Facebook Mediation enabled");
                            else
                                Logger.i(TAG, "Facebook Mediation not enabled");

                            if (mAdOptions.isMopubEnabled) Logger.i(TAG, "Mopub Mediation enabled");
                            else Logger.i(TAG, "Mopub Mediation not enabled");
                        }
                    }
                }
            }
        }
    }

    // Show Float
    @Override
    public void showFloat(Activity activity, String key) {
        Logger.i(TAG, "Show Float unit: " + key);
        if (mGreedyConfiguration != null) {
            DebugWindow.log("Show Float: " + key);
            // Forwards the caller's activity, not the stored one, so a float unit can be shown on
            // whichever activity is current.
            mGreedyConfiguration.getFloatUnitManager().show(activity, key);
        } else {
            Logger.e(TAG, "GreedyGame SDK has to be initialized before calling show float ");
        }
    }

    // Remove Float

    @Override
    public void removeFloat(String key) {
        Logger.i(TAG, "Remove Float unit: " + key);
        if (mGreedyConfiguration != null) {
            DebugWindow.log("Remove Float: " + key);
            mGreedyConfiguration.getFloatUnitManager().remove(key);

        } else {
            Logger.e(TAG, "GreedyGame SDK has to be initialized before calling remove float");
        }
    }

    // Remove All Float

    @Override
    public void removeAllFloat() {
        Logger.i(TAG, "Remove All Float unit");
        if (mGreedyConfiguration != null) {
            DebugWindow.log("Remove All Float");
            mGreedyConfiguration.getFloatUnitManager().removeAll();
        } else {
            Logger.e(TAG, "GreedyGame SDK has to be initialized before calling remove all float");
        }
    }

    // Show UII
    @Override
    public void showUII(String key) {
        Logger.i(TAG, "Show Uii: " + key);
        if (mGreedyConfiguration != null) {
            DebugWindow.log("Show UII: " + key);
            mGreedyConfiguration.getUiiManager().show(key);
        } else {
            Logger.e(TAG, "GreedyGame SDK has to be initialized before calling show UII");
        }
    }

    //Get path
    @Override
    public String getPath(String unitId) {
        Logger.i(TAG, "GetPath for unit: " + unitId);
        if (mGreedyConfiguration == null) {
            // Returns an empty string rather than null before init, so callers always get a usable
            // string.
            return "";
        } else {
            DebugWindow.log(unitId + " path requested");
            return mGreedyConfiguration.getCampaignManager().getPath(unitId);
        }
    }
    // SDK Version

    @Override
    public String getSDKVersion() {
        Logger.i(TAG, "Get SDk Version");
        if (mGreedyConfiguration == null) {
            return "";
        } else {
            // Before init the version is empty even though SDKHelper.getInstance could be queried,
            // because this reads it through the configuration.
            return mGreedyConfiguration.getSDKHelper().getSDKVersion();
        }
    }

    // Is Campaign Available
    @Override
    public boolean isCampaignAvailable() {
        // Short-circuit evaluation keeps the campaign manager from being reached before init.
        boolean result = mGreedyConfiguration != null && mGreedyConfiguration.getCampaignManager().hasCampaign();
        Logger.i(TAG, "Is campaign available: " + result);
        return result;
    }

    // Replaces any previously registered campaign state listener.
    @Override
    public void setCampaignStateListener(CampaignStateListener campaignStateListener) {
        Logger.i(TAG, "Set Campaign state listener");
        // The new listener itself is removed first, so registering the same listener twice does
        // not add it twice to the campaign manager; before init it is only stored, and init
        // registers it later.
        removeCampaignStateListener(campaignStateListener);
        this.mCampaignStateListener = campaignStateListener;

        if (mGreedyConfiguration != null) {
            mGreedyConfiguration.getCampaignManager().addStateChangeListener(campaignStateListener);
        }
    }

    @Override
    public void removeCampaignStateListener(CampaignStateListener campaignStateListener) {
        Logger.i(TAG, "Remove Campaign state listener");
        // Clears the stored listener whichever listener is passed, while only the passed one is
        // detached from the campaign manager.
        this.mCampaignStateListener = null;
        if (mGreedyConfiguration != null)
            mGreedyConfiguration.getCampaignManager().removeStateChangeListener(campaignStateListener);
    }

    // Start an event refresh
    @Override
    public void startEventRefresh() {
        Logger.i(TAG, "Refresh initiated by event");
        if (mGreedyConfiguration == null) {
            Logger.e(TAG, "GreedyGameAgent has to be initialized before calling refresh");
        } else if (mGreedyConfiguration.getRefreshManager().canRefresh()) {
            // update the timestamp to know how much time taken.
            long currentTimestamp = System.currentTimeMillis();
            // Resets INIT_TIMESTAMP so that signals for this refresh are measured from now.
            SignalsManager.getInstance()
                    .addProperty(SignalsManager.Property.INIT_TIMESTAMP, SignalValue.create(currentTimestamp));

            if (mActivityWeakReference != null)
                DisplayHelper.saveMetrics(mActivityWeakReference.get());

            // Re-preparing the SDK ends in onPrepared, which prepares a fresh campaign.
            mGreedyConfiguration.getSDKHelper().prepareSDK(this);
        } else {
            DebugWindow.log("Called refresh too early");
            Logger.i(TAG, "GreedyGameAgent not yet ready for refresh");
        }
    }

    @Override
    public void sendCrash(Throwable throwable, boolean isFatal) {
        if (mGreedyConfiguration == null) {
            Logger.e(TAG, "GreedyGameAgent has to be initialized");
        } else if (GreedyConfiguration.getCrashReporter() == null) {
            Logger.d(TAG, "[ERROR] Logger not initialized ");
        } else if (throwable == null) {
            Logger.d(TAG, "[ERROR] Received null throwable");
        } else {
            GreedyConfiguration.getCrashReporter().crash(throwable, isFatal, StringUtils.getLastPackageName(this), null);
        }
    }

    @Override
    public void sendCrash(String crashString, boolean isFatal) {
        if (mGreedyConfiguration == null) {
            Logger.e(TAG, "GreedyGameAgent has to be initialized");
        } else if (GreedyConfiguration.getCrashReporter() == null) {
            Logger.d(TAG, "[ERROR] Logger not initialized ");
        } else if (TextUtils.isEmpty(crashString)) {
            Logger.d(TAG, "[ERROR] Received null throwable");
        } else {
            GreedyConfiguration.getCrashReporter().crash(crashString, isFatal, StringUtils.getLastPackageName(this), null);
        }
    }

    // Records which of the SDK's activities are declared in the game manifest
    private void checkManifestActivities(){

        mManifestActivitiesNotPresent = new ArrayList<>();

        final PackageManager packageManager = mActivityWeakReference.get().getPackageManager();
        final String PACKAGE_NAME = mActivityWeakReference.get().getPackageName();

        final String GG_ADMOB_PATH = GGAdMobActivity.class.getName();
        final String GG_FACEBOOK_PATH = GGFacebookActivity.class.getName();
        final String GG_MOPUB_PATH = GGMoPubActivity.class.getName();
        final String GG_S2S_PATH = GGS2SActivity.class.getName();
        final String GG_WEB_PATH = GGWebActivity.class.getName();

        mManifestActivitiesNotPresent.add(GG_WEB_PATH);
        mManifestActivitiesNotPresent.add(GG_S2S_PATH);

        try {
            final PackageInfo packageInfo = packageManager.getPackageInfo(PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
            final ActivityInfo[] activities = packageInfo.activities;

            for (ActivityInfo activityInfo : activities) {
                if (activityInfo.name.equals(GG_WEB_PATH)) {
                    isWebActivityManifestPresent = true;
                    mManifestActivitiesNotPresent.remove(GG_WEB_PATH);
                }

                if (activityInfo.name.equals(GG_S2S_PATH)) {
                    isS2SActivityManifestPresent = true;
                    mManifestActivitiesNotPresent.remove(GG_S2S_PATH);
                }

                if (mAdOptions.isAdmobEnabled && activityInfo.name.equals(GG_ADMOB_PATH)) {
                    isAdMobActivityManifestPresent = true;
                }
                if (mAdOptions.isFacebookEnabled&&activityInfo.name.equals(GG_FACEBOOK_PATH)) {
                    isFacebookActivityManifestPresent = true;
                }
                if (mAdOptions.isMopubEnabled&&activityInfo.name.equals(GG_MOPUB_PATH)){
                    isMoPubActivityManifestPresent = true;
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG,e.getMessage());
        }
    }
}
