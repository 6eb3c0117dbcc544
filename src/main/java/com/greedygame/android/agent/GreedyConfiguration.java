/*
 * Builds and wires the SDK's managers for one host activity and exposes them through getters. The
 * constructor runs setup in dependency order: network and preferences first, then the SDK helper
 * the others need, then the campaign manager, which the templates, tracker, UII, float unit and
 * refresh managers each receive. The application context and the crash reporter are static, so
 * getContext and getCrashReporter work without an instance and return what the most recent
 * construction that set them stored.
 */
package com.greedygame.android.agent;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.greedygame.android.commons.DisplayHelper;
import com.greedygame.android.commons.SharedPrefHelper;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.LifecycleHelper;
import com.greedygame.android.core.campaign.RefreshManager;
import com.greedygame.android.core.campaign.TrackerManager;
import com.greedygame.android.core.campaign.beacons.BeaconManager;
import com.greedygame.android.core.campaign.uii.UiiManager;
import com.greedygame.android.core.campaign.units.floatunit.FloatUnitManager;
import com.greedygame.android.core.debugwindow.DebugWindow;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.imageprocess.TemplatesManager;
import com.greedygame.android.core.network.VolleyMan;
import com.greedygame.android.core.reporting.crash.GGCrashReporter;
import com.greedygame.android.core.reporting.signals.ISignalManager;
import com.greedygame.android.core.reporting.signals.SignalsManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GreedyConfiguration {

    private static final String TAG = "GreConf";
    // Name of the shared preferences file
    private static final String PREFS_NAME = "GreedyGamePrefsFile";

    /**
     * Holds the application context rather than the activity, so this static field does not keep
     * the activity alive; it is null until the first construction.
     */
    private static Context mContext;
    private final VolleyMan mVolleyMan;
    private final SDKHelper mSDKHelper;
    private final CampaignManager mCampaignManager;
    private final BeaconManager mBeaconManager;
    private final SharedPrefHelper mSharedPrefHelper;
    private final RefreshManager mRefreshManager;
    /**
     * Static and assigned only when crash reporting is enabled; otherwise it keeps whatever an
     * earlier construction stored, null at first, which is why GreedyGameImpl.sendCrash checks it
     * for null.
     */
    private static GGCrashReporter mGGCrashReporter;
    private final LifecycleHelper mLifecycleHelper;
    private final UiiManager mUiiManager;
    private final FloatUnitManager mFloatUnitManager;
    private final AdOptions mAdOptions;

    // Executor Service to perform TemplatesManager tasks.
    private final ExecutorService mExecutorService;
    private final TrackerManager mTrackerManager;
    private final ISignalManager mSignalManager;
    private final TemplatesManager mTemplatesManager;
    private final DebugWindow mDebugWindow;


    /**
     * Package-private, reached through GreedyConfigurationFactory; adOptions must not be null,
     * since it is handed to the helpers and its isCrashEnabled flag is read at the end.
     */
    GreedyConfiguration(@NonNull Activity activity,AdOptions adOptions) {

        mContext = activity.getApplicationContext();

        mAdOptions = adOptions;

        mVolleyMan= VolleyMan.getInstance();
        // The VolleyMan singleton is initialised before any manager that may issue requests is
        // built.
        mVolleyMan.init(mContext);

        mSharedPrefHelper = new SharedPrefHelper(mContext, PREFS_NAME);

        mSignalManager= SignalsManager.getInstance();

        // The SDK helper is built early because its game id feeds Logger and DebugWindow just
        // below, and most managers take it or the campaign manager built from it.
        mSDKHelper = new SDKHelper.Builder(mContext)
                .sharedPrefHelper(mSharedPrefHelper)
                .adOptions(mAdOptions)
                .signalManager(mSignalManager).build();

        Logger.checkDebug(mSDKHelper.getGameId());

        //init version
        Logger.SDK_VERSION= mSDKHelper.getSDKVersion();


        // This is the one step that needs the activity itself rather than the application context,
        // to record the screen metrics.
        DisplayHelper.saveMetrics(activity);
        mLifecycleHelper = new LifecycleHelper(mContext);
        mDebugWindow = new DebugWindow(activity, mSDKHelper.getGameId());
        mBeaconManager = new BeaconManager(mLifecycleHelper);

        // A cached pool creates threads on demand and reuses idle ones; it is handed only to the
        // templates manager.
        mExecutorService = Executors.newCachedThreadPool();

        mCampaignManager = new CampaignManager.Builder(mContext)
                .sdkHelper(mSDKHelper)
                .volleyMan(mVolleyMan)
                .beaconManager(mBeaconManager)
                .signalManager(mSignalManager)
                .adOptions(mAdOptions)
                .build();

        // The templates manager takes the campaign manager's asset manager, so the campaign
        // manager must exist first; setTemplatesManager then links it back, leaving the two
        // holding each other.
        mTemplatesManager=new TemplatesManager.Builder()
                .context(mContext)
                .assetManager(mCampaignManager.getAssetManager())
                .campaignManager(mCampaignManager)
                .executorService(mExecutorService)
                .build();

        mCampaignManager.setTemplatesManager(mTemplatesManager);

        mTrackerManager = new TrackerManager(mCampaignManager);
        mUiiManager = UiiManager.getInstance();
        // UiiManager is a shared singleton, so each construction re-initialises it with the new
        // campaign manager and preferences.
        mUiiManager.init(activity.getApplicationContext(), mCampaignManager, mSharedPrefHelper);
        mFloatUnitManager = new FloatUnitManager(mCampaignManager, mLifecycleHelper);
        // Built last because it needs both the campaign manager and the tracker manager.
        mRefreshManager = new RefreshManager.Builder()
                .campaignManager(mCampaignManager)
                .trackerManager(mTrackerManager)
                .build();

        if (mAdOptions.isCrashEnabled) {
            mGGCrashReporter=new GGCrashReporter(mContext);
        }

    }

    public static Context getContext() {
        return mContext;
    }

    public RefreshManager getRefreshManager() {
        return mRefreshManager;
    }

    public LifecycleHelper getLifecycleHelper() {
        return mLifecycleHelper;
    }

    public SharedPrefHelper getSharedPrefHelper() {
        return mSharedPrefHelper;
    }

    public SDKHelper getSDKHelper() {
        return mSDKHelper;
    }

    public CampaignManager getCampaignManager() {
        return mCampaignManager;
    }

    public BeaconManager getBeaconManager() {
        return mBeaconManager;
    }

    public TrackerManager getTrackerManager() {
        return mTrackerManager;
    }

    public VolleyMan getVolleyMan() {
        return mVolleyMan;
    }

    public UiiManager getUiiManager() {
        return mUiiManager;
    }

    public FloatUnitManager getFloatUnitManager() {
        return mFloatUnitManager;
    }

    public static GGCrashReporter getCrashReporter() {
        return mGGCrashReporter;
    }
}
