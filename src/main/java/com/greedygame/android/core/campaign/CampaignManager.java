/*
 * Runs one shared campaign state machine for the SDK. prepareCampaign submits an init request, and
 * its response becomes the campaign under download through setCampaign. setCampaign keeps only the
 * configured ad units and then picks a route from the partner config: direct creative download
 * through AssetManager, server-to-server mediation, or a client-side mediator. Download and
 * mediator callbacks move mState from INITIALIZED through FOUND and DOWNLOADING to AVAILABLE or
 * NOT_AVAILABLE, and each step notifies weakly held listeners, JavaProxy and the signal manager.
 * init, normally reached through Builder.build, has to run before any other call, because the
 * dispatchers use its dependencies without null checks.
 */
package com.greedygame.android.core.campaign;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.greedygame.android.JavaProxy;
import com.greedygame.android.agent.AdOptions;
import com.greedygame.android.commons.SharedPrefHelper;
import com.greedygame.android.commons.utilities.FileUtils;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.beacons.BeaconManager;
import com.greedygame.android.core.debugwindow.DebugWindow;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.imageprocess.TemplatesManager;
import com.greedygame.android.core.mediation.GGAdView;
import com.greedygame.android.core.mediation.MediatedCampaignPreparedListener;
import com.greedygame.android.core.mediation.MediationBase;
import com.greedygame.android.core.mediation.admob.AdmobClientMediator;
import com.greedygame.android.core.mediation.facebook.FacebookClientMediator;
import com.greedygame.android.core.mediation.greedygame.GGS2SMediator;
import com.greedygame.android.core.mediation.mopub.MoPubClientMediator;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.VolleyMan;
import com.greedygame.android.core.network.requests.InitListener;
import com.greedygame.android.core.network.requests.InitRequest;
import com.greedygame.android.core.reporting.signals.ISignalManager;
import com.greedygame.android.core.reporting.signals.SignalData;
import com.greedygame.android.core.reporting.signals.SignalValue;
import com.greedygame.android.core.reporting.signals.SignalsManager;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Contains the campaign state and triggers the appropriate callbacks
 * If assets are available, activates beacons and prepares campaign for serving
 */

public class CampaignManager implements MediatedCampaignPreparedListener, AssetManager.SessionCacheListener {

    /**
     * Lifecycle of the campaign under download. prepareCampaign only starts a request from
     * AVAILABLE or NOT_AVAILABLE, so the other three states mark a request or download in flight.
     * Client-side mediation can go from INITIALIZED straight to AVAILABLE, because FOUND comes
     * only from the mediator's callback.
     */
    private enum CampaignState
    {
        INITIALIZED,
        FOUND,
        DOWNLOADING,
        AVAILABLE,
        NOT_AVAILABLE
    }

    private static final String TAG = "CmpMngr";
    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, without explicit
     * locking.
     */
    private static final class SingleTonHelper
    {
        private static final CampaignManager INSTANCE = new CampaignManager();
    }

    /**
     * mCampaignUnderDownload is replaced by every setCampaign call. mActiveCampaign takes its
     * value only in the available or unavailable dispatch, so between those points it still holds
     * the previous campaign.
     */
    private Campaign                        mCampaignUnderDownload, mActiveCampaign;
    private SDKHelper                       mSDKHelper;
    private AdOptions                       mAdOptions;
    private MediationBase                   mediationBase;
    private Context                         mContext;

    /**
     * Both counts are reported in the proceed signal. The total is set when the download path
     * starts, and the downloaded count is overwritten by each assetCount callback.
     */
    private int                             mUnitTotalCount, mUnitDownloadCount;

    /**
     * The list holds listeners weakly, so registering does not keep them alive. Cleared references
     * are skipped during dispatch but stay in the list. Copy-on-write lets dispatch copy the list
     * while other threads add or remove.
     */
    private List<WeakReference<CampaignStateListener>> mStateListenerList = new CopyOnWriteArrayList<>();
    private TrackerManager                  mTrackerManager;
    private TemplatesManager                mTemplatesManager;
    private AssetManager                    mAssetManager;
    private BeaconListener                  mBeaconListener = null;
    private ISignalManager mSignalManager;
    /**
     * Starts as NOT_AVAILABLE so that the first prepareCampaign call passes its in-flight guard.
     */
    private CampaignState                   mState = CampaignState.NOT_AVAILABLE;
    /**
     * Guards the proceed callback so it runs at most once per campaign. setCampaign clears it, and
     * dispatchCampaignProceed sets it.
     */
    private volatile boolean                isProceedCalled = false;
    /**
     * Cleared in setCampaign and set on the first asset failure of that campaign.
     */
    private volatile boolean                isUnAvailableSignalSent = false;
    private CampaignImpressionListener mCampaignImpressionListener;
    /**
     * Maps a unit id to the System.currentTimeMillis time at which getPath last returned an
     * existing file for it. setCampaign empties it for each new campaign.
     */
    private ConcurrentHashMap<String, Long> mUnitShownMap = new ConcurrentHashMap<>();
    /**
     * Session of the active campaign. The unavailable path overwrites it only with a non-empty id,
     * so an empty session keeps the previous value.
     */
    private String                          mSessionId;

    private RefreshManager.SdkOnPreparedListener            onSdkPreparedListener;

    public static final String UNITS_PATH_SUFFIX            = "units";
    /**
     * Directory under the SDK storage base that holds one subdirectory per campaign id.
     * AssetManager and clearIfCampaignUpdate both use it.
     */
    public static final String UNITS_PATH_PREFIX            = "greedygame";

    /**
     * Private so the holder class is the only way to get an instance.
     */
    private CampaignManager() { }

    public static CampaignManager getInstance()
    {
        return SingleTonHelper.INSTANCE;
    }

    /**
     * Copies the builder's dependencies and builds a fresh AssetManager rooted at the units
     * prefix. Each call replaces them on the shared instance, so a second build re-wires every
     * caller of getInstance.
     */
    public void init( Builder builder )
    {
        this.mContext        = builder.mContext;
        this.mSDKHelper         = builder.mSDKHelper;
        this.mBeaconListener    = builder.mBeaconManager;
        this.mSignalManager     = builder.mSignalsManager;
        this.mAdOptions         = builder.mAdOptions;
        this.mAssetManager      = new AssetManager.Builder()
                .volleyMan( builder.mVolleyMan )
                .assetPath(getCampaignUnderDownloadBasePath())
                .build();
    }

    public void setTemplatesManager(TemplatesManager templatesManager)
    {
        mTemplatesManager = templatesManager;
    }

    /*
        ASSET CALLBACKS
     */

    @Override
    public void assetCount(String sessionId, int downloadedCount, int totalCount)
    {
        // Only the downloaded count is kept. The total comes from the asset list, and the session
        // id is not compared, so an older session's count also lands here.
        mUnitDownloadCount = downloadedCount;
    }

    @Override
    public void onAssetsCacheSuccess(String sessionId)
    {
        Logger.d(TAG, "Download of campaign success: with sessionID" + sessionId);
        // A success only counts for the campaign now downloading: its session and the state
        // DOWNLOADING. Callbacks from an earlier session fall to the else branch, so a stale
        // download cannot activate the current campaign.
        if(isCurrentSession(sessionId) && mState.equals(CampaignState.DOWNLOADING))
        {
                    // Gives each asset its cached file path, so getPath can serve it after
                    // activation. Assets with no creative URL or an empty cached path keep their
                    // local path unset.
                    for (Asset asset : mCampaignUnderDownload.getAssetsList()) {
                        URL creativeUrl = asset.getUnitData().getCreativeUrl();
                        if (creativeUrl != null) {
                            String cachedPath = mAssetManager.getCachedPath(creativeUrl.toString()).toString();
                            if (!cachedPath.isEmpty()) {
                                asset.setLocalPath( mAssetManager.getCachedPath(asset.getUnitData().getCreativeUrl().toString()));
                            }
                        }
                    }
                    // Activation must come before activateBeacons. activateBeacons reads
                    // getActiveCampaign, and only dispatchCampaignAvailable points that at this
                    // campaign.
                    activateCampaign();
            activateBeacons();
        }
        else
        {
            Logger.d(TAG, "DownloadSuccess returned for an earlier campaign session id. Campaign Available check not performed.");
        }
    }

    @Override
    public void onAssetsCacheFailed(String sessionId, String assetUrl, @NonNull String error)
    {

        List<SignalData> signals = new ArrayList<>();
        // An empty or null error still yields an error entry, so the unavailable signal always
        // carries one.
        if (!TextUtils.isEmpty(error)) {
            Logger.d(TAG, "[ERROR] VolleyError while downloading the campaign " + error);
            signals.add(new SignalData("error", SignalValue.create(error)));
        } else{
            Logger.d(TAG, "[ERROR] VolleyError while downloading the campaign with null error");
            signals.add(new SignalData("error", SignalValue.create("Not able to download with null error")));
        }

        // unitId stays empty when no asset's creative URL equals assetUrl. Assets without a URL
        // compare against null and never match. assetUrl must be non-null.
        String unitId = "";
        for(Asset asset : mCampaignUnderDownload.getAssetsList()){
            URL creativeUrl = asset.getUnitData().getCreativeUrl();
            if(assetUrl.equals(creativeUrl != null ? creativeUrl.toString() : null))
            {
                unitId = asset.getUnitData().getId();
                break;
            }
        }
        signals.add(new SignalData("unit_id", SignalValue.create(unitId)));

        // A failure only ends the current campaign when it is of its session and the campaign is
        // still FOUND or DOWNLOADING. Failures arriving after AVAILABLE or NOT_AVAILABLE, or from
        // another session, are logged only.
        if(isCurrentSession(sessionId) && ( mState.equals(CampaignState.FOUND) || mState.equals(CampaignState.DOWNLOADING)))
        {
            Logger.d(TAG, "DownloadError in the same campaign session. So moving on with campaign unavailable.");
            dispatchCampaignNotAvailable(error, signals);
        }
        else
        {
            Logger.d(TAG, "DownloadError from a different campaign session. So not giving unavailable callback.");
        }

        // Records that a failure was seen for this campaign until setCampaign resets it.
        if(!isUnAvailableSignalSent) {
            isUnAvailableSignalSent = true;
        }
    }

    /**
     * A download callback is of the campaign under download when the session ids are equal and
     * non-empty, or both empty.
     */
    private boolean isCurrentSession(String sessionId)
    {
        // TextUtils.isEmpty treats null like "". So "s1" vs "s1" matches, null vs "" matches, and
        // "s1" vs "" does not. mCampaignUnderDownload must already be set.
        return (!TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(mCampaignUnderDownload.getSessionId()) && mCampaignUnderDownload.getSessionId().equals(sessionId)) || (TextUtils.isEmpty(mCampaignUnderDownload.getSessionId()) && TextUtils.isEmpty(sessionId));
    }

    /*
        PUBLIC METHODS
     */

    public synchronized void prepareCampaign()
    {
        // Synchronized in-flight guard: while a request or download runs, repeated calls return
        // without a second request.
        if( mState == CampaignState.INITIALIZED  || mState == CampaignState.FOUND || mState == CampaignState.DOWNLOADING )
            return;

        // Runs on every call that gets past the guard, before the request is built.
        if(onSdkPreparedListener != null) onSdkPreparedListener.onPrepared();

        InitRequest initRequest = new InitRequest(new InitListener() {
            @Override
            public void onSuccess(String campaignString) {

                Logger.d(TAG, "Init success");
                // The raw response goes to Campaign, and setCampaign decides whether it is usable.
                setCampaign(new Campaign(campaignString));

            }

            @Override
            public void onError(VolleyError error) {

                Logger.d(TAG, "[ERROR] Init request failed");
                // An empty response still goes through setCampaign, which is the only way out of
                // INITIALIZED. Without it, prepareCampaign would return early from then on.
                setCampaign(new Campaign(""));

                String errorBody = "Init request failed with volley error : " + error.getMessage();
                // Uses the SignalsManager singleton directly, not the injected mSignalManager.
                SignalsManager.getInstance().onSignal(RequestConstants.Signals.CAMPAIGN_ERROR, new SignalData("error", SignalValue.create(errorBody)));
            }
        } );

        initRequest.addAdUnitList(mAdOptions.getAdUnitList());

        // The state is set before submit, so any prepareCampaign call made while the request runs
        // sees INITIALIZED and returns.
        mState = CampaignState.INITIALIZED;
        initRequest.submit();
    }

    /*
        CALLBACK DISPATCHERS
     */

    private synchronized void dispatchCampaignFound()
    {
        // Sets FOUND, records a found-timestamp property, then notifies listeners and then the
        // native side.
        mState = CampaignState.FOUND;
        //log found timestamp
        DebugWindow.log("Campaign Found: " + mCampaignUnderDownload.getId() );
        long foundTime = System.currentTimeMillis();
        mSignalManager.addProperty(SignalsManager.Property.CAMPAIGN_FOUND_TIMESTAMP, SignalValue.create(foundTime));
        if (mStateListenerList != null)
        {
            Logger.i(TAG, "Campaign " + mCampaignUnderDownload.getId() + " found." );
            if( isDebugWindowEnabled() )
            {
                Toast.makeText(mContext, "Campaign " + mCampaignUnderDownload.getId() + " found", Toast.LENGTH_SHORT).show();
            }
            // Iterates over a snapshot, so a listener that adds or removes listeners during its
            // callback does not change this pass.
            List<WeakReference<CampaignStateListener>> tempListenerList = new ArrayList<>(mStateListenerList);
            for (WeakReference<CampaignStateListener> weakRef : tempListenerList) {
                CampaignStateListener stateListener = weakRef.get();
                if(stateListener != null)
                {
                    stateListener.onFound();
                }
            }
            //call the callback method
            try {
                // Native hook. UnsatisfiedLinkError means the native method is not linked, and
                // catching it lets the flow continue.
                JavaProxy.onFound();
            } catch (UnsatisfiedLinkError e)
            {
                Logger.d(TAG, "[ERROR] onFound method not available.");
            }
        }
    }

    private synchronized void dispatchCampaignProceed()
    {
        // Fires only if proceed has not fired yet and the outcome is still pending. The available
        // and unavailable dispatchers call this before they change mState. For example, if the
        // wait timer ends while DOWNLOADING, proceed fires then, and the later success finds
        // isProceedCalled true.
        if( !isProceedCalled && (mState.equals(CampaignState.INITIALIZED) || mState.equals(CampaignState.FOUND) || mState.equals(CampaignState.DOWNLOADING)) ) {
            if (mStateListenerList != null) {
                SignalData unitsDownloaded = new SignalData("units_downloaded", SignalValue.create(mUnitDownloadCount));
                SignalData totalUnits = new SignalData("total_units", SignalValue.create(mUnitTotalCount));
                mSignalManager.onSignal(RequestConstants.Signals.CAMPAIGN_PROCEED, unitsDownloaded, totalUnits);
                Logger.i(TAG, "dispatching campaign Proceed");
                DebugWindow.log("Campaign Proceed");
                List<WeakReference<CampaignStateListener>> tempListenerList = new ArrayList<>(mStateListenerList);
                for (WeakReference<CampaignStateListener> weakRef : tempListenerList) {
                    CampaignStateListener stateListener = weakRef.get();
                    if (stateListener != null) {
                        stateListener.onProceed();
                    }
                }
            }
            //call the callback method
            try
            {
                JavaProxy.onProceed();
            } catch (UnsatisfiedLinkError e)
            {
                Logger.d(TAG, "[ERROR] onProceed method not available.");
            }
        }
        // Set even when the condition failed, so a call made after an outcome also blocks later
        // calls until setCampaign resets the flag.
        isProceedCalled = true;

    }

    private synchronized void dispatchCampaignNotAvailable(@NonNull String reason, List<SignalData> signals )
    {
        // Runs only once per transition: a second failure while already NOT_AVAILABLE sends no
        // more signals or callbacks.
        if(mState != CampaignState.NOT_AVAILABLE)
        {
            if(TextUtils.isEmpty(reason)){
                reason = "Unknown Campaign error";
            }
            // Any mediator from this or an earlier route is destroyed, so its ad view is not kept
            // after a failure.
            if(mediationBase != null) {
                mediationBase.destroyAd();
                mediationBase = null;
            }
            // The failed campaign still becomes active, so its beacons and ids are reported.
            // getPath serves nothing because the state will be NOT_AVAILABLE.
            mActiveCampaign = mCampaignUnderDownload;
            if( !TextUtils.isEmpty(mActiveCampaign.getSessionId()) )
            {
                mSessionId = mActiveCampaign.getSessionId();
            }
            mSignalManager.addProperty(SignalsManager.Property.SESSION_ID, SignalValue.create(mActiveCampaign.getSessionId()));
            mSignalManager.addProperty(SignalsManager.Property.CAMPAIGN_ID, SignalValue.create(mActiveCampaign.getId()));
            // Has to run before NOT_AVAILABLE is set, because proceed only fires from INITIALIZED,
            // FOUND or DOWNLOADING.
            dispatchCampaignProceed();
            mState = CampaignState.NOT_AVAILABLE;

            if( isDebugWindowEnabled() )
            {
                Toast.makeText(mContext, "No Campaign available or not able to make a campaign.", Toast.LENGTH_SHORT).show();
            }

            // Mediator and partner-disabled failures pass null and send only the reason. Otherwise
            // the reason is appended to the caller's list.
            if (signals != null) {
                signals.add(new SignalData("reason", SignalValue.create(reason)));
                mSignalManager.onSignal(RequestConstants.Signals.CAMPAIGN_UNAVAILABLE, signals.toArray(new SignalData[signals.size()]));
            } else {
                mSignalManager.onSignal(RequestConstants.Signals.CAMPAIGN_UNAVAILABLE, new SignalData("reason", SignalValue.create(reason)));
            }

            if (mStateListenerList != null) {
                Logger.i(TAG, "No Campaign available at the moment.");
                DebugWindow.log("Campaign Unavailable");
                List<WeakReference<CampaignStateListener>> tempListenerList = new ArrayList<>(mStateListenerList);
                for (WeakReference<CampaignStateListener> weakRef : tempListenerList) {
                    CampaignStateListener stateListener = weakRef.get();
                    if (stateListener != null) {
                        stateListener.onUnavailable();
                    }
                }
            }
            try {
                JavaProxy.onUnavailable();
            } catch (UnsatisfiedLinkError e)
            {
                Logger.d(TAG, "[ERROR] onUnavailable method not available.");
            }
            // Beacons of the failed campaign are activated even though no campaign is served.
            activateBeacons();
        }
    }

    private synchronized void dispatchCampaignAvailable()
    {
        // From here on the downloaded campaign is the one that getPath, getAsset and the partner
        // getters read.
        mActiveCampaign = mCampaignUnderDownload;
        mSessionId = mActiveCampaign.getSessionId();

        // Persists the session id and campaign id in a named shared-preferences file, under the
        // keys shown.
        SharedPrefHelper prefhelper = new SharedPrefHelper(mContext, "GreedyGameExposed");
        prefhelper.add("random",mSessionId);
        prefhelper.add("campaign_id",mActiveCampaign.getId());

        mSignalManager.addProperty(SignalsManager.Property.SESSION_ID, SignalValue.create(mActiveCampaign.getSessionId()));
        mSignalManager.addProperty(SignalsManager.Property.CAMPAIGN_ID, SignalValue.create(mActiveCampaign.getId()));
        // Has to run before AVAILABLE is set, for the same state check as in the unavailable path.
        dispatchCampaignProceed();
        mState = CampaignState.AVAILABLE;
        DebugWindow.log("Campaign Available");
        Logger.i(TAG, "Campaign " + getActiveCampaignId() + " active." );
        long availableTime = System.currentTimeMillis();
        mSignalManager.addProperty(SignalsManager.Property.CAMPAIGN_AVAILABLE_TIMESTAMP, SignalValue.create(availableTime));
        mSignalManager.onSignal(RequestConstants.Signals.CAMPAIGN_AVAILABLE);
        if( isDebugWindowEnabled() )
        {
            Toast.makeText(mContext, mActiveCampaign.getId() + " active. " + mActiveCampaign.getFloatCount() + "F" + mActiveCampaign.getNativeCount() + "N", Toast.LENGTH_SHORT).show();
        }
        if(mStateListenerList != null) {
            List<WeakReference<CampaignStateListener>> tempListenerList = new ArrayList<>(mStateListenerList);
            for (WeakReference<CampaignStateListener> weakRef : tempListenerList) {
                CampaignStateListener stateListener = weakRef.get();
                if (stateListener != null) {
                    stateListener.onAvailable(getActiveCampaignId());
                }
            }
            //call the callback method
            try
            {
                JavaProxy.onAvailable(getActiveCampaignId());
            } catch (UnsatisfiedLinkError e)
            {
                Logger.d(TAG, "[ERROR] onAvailable method not available.");
            }
        }
    }

    /**
     * Resets the per-campaign flags, then routes. An empty id makes the campaign unavailable.
     * BASIC downloads creatives directly. Fill type S2S uses the server-to-server mediator
     * whatever the partner. SDK with a valid mediation config and partner ADMOB, FACEBOOK or MOPUB
     * uses that client mediator if AdOptions enables it. Every other case is unavailable.
     */
    public synchronized void setCampaign(@NonNull Campaign campaignObj) {
        mCampaignUnderDownload = campaignObj;
        // Points the asset cache at this campaign's directory before any download starts.
        mAssetManager.setCampaignDir(campaignObj.getId());
        isUnAvailableSignalSent = false;
        mUnitShownMap.clear();
        isProceedCalled = false;
        mSignalManager.addProperty(SignalsManager.Property.SESSION_ID, SignalValue.create(mCampaignUnderDownload.getSessionId()));
        mSignalManager.addProperty(SignalsManager.Property.CAMPAIGN_ID, SignalValue.create(mCampaignUnderDownload.getId()));

        // The active campaign here is still the last one that reached an outcome, so its session
        // becomes the previous session.
        if(mActiveCampaign != null) {
            mSignalManager.addProperty(SignalsManager.Property.PREVIOUS_SESSION_ID, SignalValue.create(mActiveCampaign.getSessionId()));
        }

        if(TextUtils.isEmpty(mCampaignUnderDownload.getId()) )
        {
            Logger.d(TAG, "[ERROR] Campaign received with no campaign id. Dispatching unavailable and activating beacons");
            SignalData errorSignal = new SignalData("error", SignalValue.create("Campaign format invalid or Campaign id not available in request"));
            List<SignalData> signals = new ArrayList<>();
            signals.add(errorSignal);
            dispatchCampaignNotAvailable("campaign id invalid", signals);
        }
        else
        {
            // Drops assets whose unit id the app did not request. Downloading, the counts and
            // getPath all see only the filtered list.
            List<Asset> listToUse = validateUnitsThatAreUsed(campaignObj);
            mCampaignUnderDownload.setAssetsList(listToUse);
            Logger.d(TAG,"Total number of units to be processed: "+mCampaignUnderDownload.getAssetsList().size());
        //This is to handle normal flow of basic campaign
        if( mCampaignUnderDownload.getPartnerConfig().getPartnerName() == RequestConstants.MediationPartner.BASIC )
        {
            setupGGNormalAds();
        }
        //This is to handle "s2s"which includes s2s for client side mediation, greedygame
        else if( mCampaignUnderDownload.getPartnerConfig() != null &&  mCampaignUnderDownload.getPartnerConfig().getFillType() !=null && mCampaignUnderDownload.getPartnerConfig().getFillType() != RequestConstants.AdFillType.INVALID )
        {
                // S2S is checked before the partner checks, so it wins for any partner name.
                if(mCampaignUnderDownload.getPartnerConfig().getFillType() == RequestConstants.AdFillType.S2S) {
                    Logger.d(TAG, "Selected Fill type: s2s");
                    setupGGS2SAds();
                }
                else if ( mCampaignUnderDownload.getPartnerConfig().isMediationConfigValid() && mCampaignUnderDownload.getPartnerConfig().getPartnerName() == RequestConstants.MediationPartner.ADMOB && mCampaignUnderDownload.getPartnerConfig().getFillType() == RequestConstants.AdFillType.SDK )
            {
                Logger.d(TAG, "Selected Mediation : admob adtype : sdk");
                // A partner that is valid in the campaign but disabled in AdOptions ends as
                // unavailable with only a reason.
                if(mAdOptions.isAdmobEnabled) {
                    setupAdmobClientSideAds();
                } else{
                    Logger.d(TAG,"[ERROR] Admob not enabled for Monetization");
                    dispatchCampaignNotAvailable("Partner not enabled for Monetization",null);
                }
            }
            else if ( mCampaignUnderDownload.getPartnerConfig().isMediationConfigValid() && mCampaignUnderDownload.getPartnerConfig().getPartnerName() == RequestConstants.MediationPartner.FACEBOOK && mCampaignUnderDownload.getPartnerConfig().getFillType() == RequestConstants.AdFillType.SDK )
            {
                Logger.d(TAG, "Selected Mediation : facebook adtype : sdk");
                if(mAdOptions.isFacebookEnabled) {
                    setupFacebookClientSideAds();
                } else
                {
                    Logger.d(TAG,"[ERROR] Facebook not enabled for Monetization");
                    dispatchCampaignNotAvailable("Partner not enabled for Monetization",null);
                }
            }
            else if ( mCampaignUnderDownload.getPartnerConfig().isMediationConfigValid() && mCampaignUnderDownload.getPartnerConfig().getPartnerName() == RequestConstants.MediationPartner.MOPUB && mCampaignUnderDownload.getPartnerConfig().getFillType() == RequestConstants.AdFillType.SDK )
            {
                Logger.d(TAG, "Selected Mediation : mopub adtype : sdk");
                if(mAdOptions.isMopubEnabled) {
                    setupMoPubClientSideAds();
                } else {
                    Logger.d(TAG,"[ERROR] MoPub not enabled for Monetization");
                    dispatchCampaignNotAvailable("Partner not enabled for Monetization",null);
                }
            }
            else
            {
                // Covers a non-INVALID fill type that matches no branch, such as SDK with an
                // invalid mediation config or a partner with no handler here.
                Logger.d(TAG,"[ERROR] No valid partner or fill type received so proceeding with unavailable");
                SignalData errorSignal = new SignalData("error", SignalValue.create("Campaign format invalid or Campaign id not available in request"));
                List<SignalData> signals = new ArrayList<>();
                signals.add(errorSignal);
                dispatchCampaignNotAvailable("partner or fill type invalid", signals);
            }
        } else {
            Logger.d(TAG,"[ERROR] Campaign received with no partner json or partner name " + "Dispatching unavailable and activating beacons");
            SignalData errorSignal = new SignalData("error", SignalValue.create("Campaign partner or type was empty"));
            List<SignalData> signals = new ArrayList<>();
            signals.add(errorSignal);
            dispatchCampaignNotAvailable("partner config invalid", signals);
        }
    }

    }

    /**
     * Keeps campaign order and adds each asset at most once, even if its unit id is listed twice.
     * For example, units [a, b] with assets a, c, b give [a, b]. An empty unit list gives an empty
     * list, which the download path reports as having no assets.
     */
    private List<Asset> validateUnitsThatAreUsed(Campaign campaignObj) {
        List<Asset> validatedList = new ArrayList<>();
        for(Asset eachAsset : campaignObj.getAssetsList()){
            boolean available = false;
            for( String unitId : mAdOptions.getAdUnitList() ){
                if(unitId.equals(eachAsset.getUnitData().getId()))
                {
                   available = true;
                }
            }
            if( available )
            {
                validatedList.add(eachAsset);
            }
        }
        return  validatedList;
    }

    /**
     * Reads the active campaign, so it must run only after an available or unavailable dispatch
     * has set one. A null or empty beacon array is reported as not available.
     */
    private void activateBeacons() {
        if( getActiveCampaign().getBeaconArray() == null || getActiveCampaign().getBeaconArray().length() == 0 )
        {
            Logger.d(TAG, "No beacons found in campaign. Not activating beacons. Removing ");
            if(mBeaconListener != null) mBeaconListener.onBeaconNotAvailable();
        } else
        {
            if(mBeaconListener != null) mBeaconListener.onBeaconAvailable(mActiveCampaign.getBeaconArray());
        }
    }

    /*
        GETTERS FOR CAMPAIGN, PATH, ID AND SET
     */

    public Asset getAsset(String assetId) {
        // Returns null before any campaign has reached an outcome.
        return mActiveCampaign!=null ? mActiveCampaign.getAssetFor(assetId) : null;
    }
    public AssetManager getAssetManager()
    {
        return mAssetManager;
    }

    private String getCampaignUnderDownloadBasePath()
    {
        // Relative root, such as greedygame/ on Android. Downloads then add the campaign id as a
        // subdirectory.
        return CampaignManager.UNITS_PATH_PREFIX +  File.separator ;
    }

    /**
     * Deletes other directories under the units prefix whose names start with the campaign's base
     * id but do not equal its id, ignoring case. With base id c1 and id c1_b, c1_a is deleted,
     * c1_b is kept and c2 is untouched.
     */
    private synchronized void clearIfCampaignUpdate()
    {
        File storage = mSDKHelper.getStorageBasePath();
        File campaignBaseDir = new File(storage, CampaignManager.UNITS_PATH_PREFIX);
        //noinspection ConstantConditions
        final File[] foundDirs = campaignBaseDir.listFiles(new FilenameFilter(){
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(mCampaignUnderDownload.getBaseId()) && !name.equalsIgnoreCase(mCampaignUnderDownload.getId());
            }
        });
        // listFiles returns null when the directory is missing, and then nothing is deleted.
        if(foundDirs!=null && foundDirs.length>0) {
            Logger.d(TAG, "Found updated campaign, deleting");
            // The listing runs under the lock, while deletion runs on its own thread so
            // setCampaign is not blocked by file I/O.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (File foundDir : foundDirs) {
                        FileUtils.delete(foundDir);
                    }
                }
            }).start();
        }

    }

    public String getActiveCampaignId()
    {
        // Returns an empty string rather than null when nothing is active.
        return mActiveCampaign!=null ? mActiveCampaign.getId() : "";
    }

    public Campaign getActiveCampaign() {
        return mActiveCampaign;
    }
    public Campaign getCampaignUnderDownload() {
        return mCampaignUnderDownload;
    }

    /**
     * Serves only in AVAILABLE with a non-empty unit id; otherwise it returns "". The first asset
     * with a matching id supplies the path. An existing file is returned and recorded. A missing
     * file returns "" and may trigger tracker recovery. addTrackerManager must have been called
     * before a file can be missing here.
     */
    public synchronized String getPath(String unitId)
    {
        Logger.d(TAG,"Get Path: "+unitId);
        String path = "";
        if(mState == CampaignState.AVAILABLE && !TextUtils.isEmpty(unitId)){
            boolean availableFlag = false;
            for(Asset asset : mActiveCampaign.getAssetsList())
            {
                if(unitId.equals(asset.getUnitData().getId())){
                    availableFlag = true;
                    if(asset.getLocalPath() != null) {
                        path = asset.getLocalPath().toString();
                    }
                    break;
                }
            }
            if(!availableFlag) {
                Logger.d(TAG, "Unit not available for this campaign");
                return "";
            }

            // An asset with no local path also leaves path empty and falls into this branch.
            if(!FileUtils.checkFileExists(path)) {
                path = "";
                boolean goodToGo = true;
                if (mTrackerManager.isImpressionFired()) {
                    Logger.d(TAG, "Impression already fired so no need to worry about Campaign being stuck");
                    return path;
                } else {
                    Logger.d(TAG, "File not exists in the File path. So Validating the campaign");
                    // Each ad type the campaign has needs at least one cached creative. If both
                    // float and native exist, both need one. If only one exists, only that type is
                    // checked. If neither exists, goodToGo stays true.
                    if (mActiveCampaign.hasFloat() && mActiveCampaign.hasNative()) {
                        boolean isFloatGood = atleastOneAvailable(mActiveCampaign.getFloatAssets());
                        boolean isNativeGood = atleastOneAvailable(mActiveCampaign.getNativeAssets());
                        if (isFloatGood && isNativeGood)
                            goodToGo = true;
                        else
                            goodToGo = false;
                    } else if (mActiveCampaign.hasFloat()) {
                        boolean isFloatGood = atleastOneAvailable(mActiveCampaign.getFloatAssets());
                        goodToGo = isFloatGood;
                    } else if (mActiveCampaign.hasNative()) {
                        boolean isNativeGood = atleastOneAvailable(mActiveCampaign.getNativeAssets());
                        goodToGo = isNativeGood;
                    }
                    if (!goodToGo) {
                        // Reached when some type has no cached creative left, so its impression
                        // could not fire through normal serving.
                        mTrackerManager.makeRecovery();
                        Logger.d(TAG, "Campaign stuck because of some units and has no way of firing the impression. So moving forward without firing the impression");
                    } else {
                        Logger.d(TAG, "Campaign still valid");
                    }
                }
            } else{
                // Only a path to an existing file counts as shown, so the listener and the shown
                // time skip unserved units.
                if(mCampaignImpressionListener != null) mCampaignImpressionListener.pathSupplied(unitId);
                mUnitShownMap.put(unitId,System.currentTimeMillis());
            }
            Logger.d(TAG,"Returning Path for the unitId: "+unitId+ " - " + path);
            return path;
        } else return path;
    }

    /**
     * Stops at the first asset whose creative URL is set and cached. An empty list returns false.
     */
    private boolean atleastOneAvailable(List<Asset> assets)
    {
        boolean cachedChecker = false;
        for(Asset asset : assets)
        {
            if(asset.getUnitData().getCreativeUrl()!=null && mAssetManager.isCached(asset.getUnitData().getCreativeUrl().toString()))
            {
                cachedChecker = true;
                break;
            }
        }
        return cachedChecker;
    }

    public long getUnitShownTime(String unitId)
    {
        // Returns 0 for an empty id or for a unit not served since the last setCampaign.
        long shownTime = 0L;
        if(!TextUtils.isEmpty(unitId)) {
            Long time = mUnitShownMap.get(unitId);
            if (time != null)
                shownTime = time;
        }
        return shownTime;
    }

    public String getSessionId()
    {
        return mSessionId;
    }

    /**
     * Keeps AVAILABLE from being dispatched twice, for example by a repeated download success or
     * mediator callback. It does not check the session or the state.
     */
    private synchronized void activateCampaign()
    {
        if(mState == CampaignState.AVAILABLE)
        {
            Logger.d(TAG, "Campaign already active.");
            return ;
        } else{
            dispatchCampaignAvailable();
        }
    }

    public void addTrackerManager(TrackerManager trackerManager)
    {
        mTrackerManager = trackerManager;
    }

    /*
        Listener Handling
     */
    public synchronized void addStateChangeListener(CampaignStateListener callback)
    {
        // A null callback is ignored.
        if( callback == null || mStateListenerList == null )
        {
            return;
        }
        // Listeners are deduplicated by identity against live references, so registering the same
        // listener twice keeps one entry.
        boolean callbackExists = false;
        for( int i = 0 ; i < mStateListenerList.size() ; i++ )
        {
            if( callback == mStateListenerList.get(i).get() ) {
                callbackExists = true;
                break;
            }
        }

        if( !callbackExists )
        {

            WeakReference<CampaignStateListener> weakCallback = new WeakReference<CampaignStateListener>(callback);
            mStateListenerList.add( weakCallback );
        }
    }

    public synchronized void removeStateChangeListener(CampaignStateListener callback)
    {
        if( callback == null || mStateListenerList == null )
        {
            return;
        }
        // Matches by identity, the same way add does.
        for( int i = 0 ; i < mStateListenerList.size() ; i++ )
        {
            if( mStateListenerList.get(i).get() == callback ) {
                mStateListenerList.remove(i);
            }
        }
    }

    void setCampaignPathListener(CampaignImpressionListener listener)
    {
        // Null is ignored, so removeCampaignPathListener is the only way to clear the listener.
        if(listener != null){
            mCampaignImpressionListener = listener;
        }
    }

    void removeCampaignPathListener() {
        mCampaignImpressionListener=null;
    }

    void setSdkOnPreparedListener(RefreshManager.SdkOnPreparedListener listener)
    {
        onSdkPreparedListener = listener;
    }

    void removeSdkPreparedListener(){
        onSdkPreparedListener=null;
    }

    public boolean hasCampaign()
    {
        // True only in AVAILABLE, the same condition getPath uses before serving.
        return mState == CampaignState.AVAILABLE;
    }

    /*
    HTML Impression callbacks
     */
    public void impressionViaHtml() {
        // Forwards an impression raised by HTML content to the impression listener, if one is set.
        if(mCampaignImpressionListener != null)
        {
            mCampaignImpressionListener.sendRequestFromHtml();
        }
    }

    /*
        Mediation
     */
    private void startWaitForProceed()
    {

       // Waits for the campaign's wait time, then tries proceed. When the outcome came first, the
       // once-only guard turns the timer's call into a no-op.
       WaitManager.getInstance().startWait(mCampaignUnderDownload.getWaitTime(), new CountDownListener() {
            @Override
            public void onResumed() {
                //no implementation required
            }

            @Override
            public void onPaused() {
                //no implementation required
            }

            @Override
            public void onFinished() {
                dispatchCampaignProceed();
            }
        });

    }

    /**
     * Direct-download route. Found is dispatched and the wait timer started before any download.
     * Old directories for the same base id are cleared next.
     */
    private void setupGGNormalAds()
    {
        dispatchCampaignFound();//to dispatch the callback
        startWaitForProceed();
        clearIfCampaignUpdate();
        List<Asset> assetsListToUse = mCampaignUnderDownload.getAssetsList();
        mUnitTotalCount = assetsListToUse.size();
        mUnitDownloadCount = 0;
        // Set before downloadAssets is called, so a success callback, even one made during that
        // call, passes the DOWNLOADING check.
        mState = CampaignState.DOWNLOADING;

        // Requires at least one asset, every asset valid and every asset with a creative URL.
        // Creatives that are already cached are left out of the download list.
        if( mUnitTotalCount > 0 && mCampaignUnderDownload.areAllAssetsValid()  && mCampaignUnderDownload.allAssetsHaveCreativeUrl() ) {
            List<String> downloadUrls = new ArrayList<>();
            for (Asset asset : mCampaignUnderDownload.getAssetsList()) {
                String unitId = asset.getUnitData().getId();
                if (mAssetManager.isCached(asset.getUnitData().getCreativeUrl().toString())) {
                    Logger.d(TAG,"Unit "+unitId+" already downloaded");
                } else {
                    //Queue the creative for download
                    URL imageURL = asset.getUnitData().getCreativeUrl();
                    Logger.d(TAG,"Downloading the unitId: "+unitId);
                    downloadUrls.add(imageURL.toString());
                }
            }
            // Downloads go under the campaign id's directory, matching the directory setCampaign
            // gave AssetManager.
            String baseDir = mCampaignUnderDownload.getId() + File.separator ;
            mAssetManager.downloadAssets(downloadUrls,baseDir,mCampaignUnderDownload.getSessionId(),this);
        }
        else
        {
            Logger.d(TAG,"Campaign has no assets, sending Campaign Unavailable. Registering lifecycle callbacks.");
            SignalData errorSignal;
            List<SignalData> signals = new ArrayList<>();
            // A positive total means some asset failed validation, so the failed asset is
            // reported. Zero means nothing was left after filtering.
            if( mUnitTotalCount > 0  ) {
                errorSignal = new SignalData("error", SignalValue.create("Assets not valid"));
                SignalData unitIdSignal = new SignalData("unit_id", SignalValue.create(mCampaignUnderDownload.getFailedAsset()));
                signals.add(errorSignal);
                signals.add(unitIdSignal);
            } else if( mUnitTotalCount == 0 )
            {
                errorSignal = new SignalData("error", SignalValue.create("No Assets available inside the campaign"));
                signals.add(errorSignal);
            }
            dispatchCampaignNotAvailable("assets invalid", signals);
        }
    }

    /**
     * Client-side route. No found is dispatched here, since found comes from
     * onMediatedCampaignFound. The old mediator is destroyed before the new one is initialized and
     * then loaded.
     */
    private void setupAdmobClientSideAds()
    {
        startWaitForProceed();
        if(mediationBase != null) {
            mediationBase.destroyAd();
            mediationBase = null;
        }
        mediationBase = new AdmobClientMediator(this.mContext, mTemplatesManager, mCampaignUnderDownload.getPartnerConfig(), this );
        mediationBase.initializeMediation();
        mediationBase.loadAd();
    }

    private void setupMoPubClientSideAds()
    {
        startWaitForProceed();
        if(mediationBase != null) {
            mediationBase.destroyAd();
            mediationBase = null;
        }
        mediationBase = new MoPubClientMediator(this.mContext,mTemplatesManager,mCampaignUnderDownload.getPartnerConfig(), this);
        mediationBase.initializeMediation();
        mediationBase.loadAd();
    }

    private void setupFacebookClientSideAds()
    {
        startWaitForProceed();
        if(mediationBase != null) {
            mediationBase.destroyAd();
            mediationBase = null;
        }
        mediationBase = new FacebookClientMediator(this.mContext,mTemplatesManager,mCampaignUnderDownload.getPartnerConfig(), this);
        mediationBase.initializeMediation();
        mediationBase.loadAd();
    }

    private void setupGGS2SAds()
    {
        // Unlike the client mediators, this route dispatches found itself before loading.
        dispatchCampaignFound();
        startWaitForProceed();
        if(mediationBase != null) {
            mediationBase.destroyAd();
            mediationBase = null;
        }
        mediationBase = new GGS2SMediator(this.mContext,mTemplatesManager,mCampaignUnderDownload.getPartnerConfig(), this);
        mediationBase.initializeMediation();
        mediationBase.loadAd();
    }

    /*
        CALLBACKS AFTER MEDIATION HAS BEEN SUPPLIED
     */

    @Override
    public void onMediatedCampaignFound() {
        dispatchCampaignFound();
    }

    @Override
    public void onMediatedCampaignProgress(int progress) {

    }

    @Override
    public void onMediatedCampaignUnavailable(String reason) {
        // Mediator failures pass no extra signals, so only the reason is reported.
        dispatchCampaignNotAvailable(reason,null);
    }

    @Override
    public void onMediatedCampaignAvailable(List<Asset> assetsList) {
        // The mediator's assets replace the filtered list before activation, so getPath serves
        // what the mediator supplied.
        mCampaignUnderDownload.setAssetsList(assetsList);
        activateCampaign();
        activateBeacons();
    }

    public GGAdView getMediatedAdView() {
        // Returns null when no mediator is running.
        return mediationBase!= null? mediationBase.getAdView():null;
    }

    public RequestConstants.MediationPartner getActivePartner()
    {
        // Returns INVALID when nothing is active or the active campaign has no partner config.
        return mActiveCampaign!=null && mActiveCampaign.getPartnerConfig()!=null?mActiveCampaign.getPartnerConfig().getPartnerName(): RequestConstants.MediationPartner.INVALID;
    }

    public RequestConstants.AdFillType getActiveAdFillType()
    {
        return mActiveCampaign!=null && mActiveCampaign.getPartnerConfig()!=null?mActiveCampaign.getPartnerConfig().getFillType(): RequestConstants.AdFillType.INVALID;
    }

    public String getActivePartnerDetails()
    {
        String ret = "";
        // Produces partner and fill type joined by a colon, using each enum's toString. It stays
        // empty when nothing is active.
        if(mActiveCampaign!=null && mActiveCampaign.getPartnerConfig()!=null) {
            ret += mActiveCampaign.getPartnerConfig().getPartnerName().toString();
            ret += ":";
            ret += mActiveCampaign.getPartnerConfig().getFillType().toString();
        }
        return  ret;
    }

    /*
        Helper class
     */

    private boolean isDebugWindowEnabled()
    {
        // Debug toasts need a context, the logger's debug flag and a specific package installed on
        // the device.
        return mContext != null && Logger.DEBUG && isDebugPackageAvailable(mContext);
    }

    private boolean isDebugPackageAvailable(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, and
            // that becomes false.
            pm.getPackageInfo("com.greedygame.androididfinder", 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /*
        Initializes the object
     */
    public static class Builder {

        private BeaconManager       mBeaconManager;
        private ISignalManager mSignalsManager;
        private SDKHelper           mSDKHelper;
        private Context             mContext;
        private VolleyMan           mVolleyMan;
        private AdOptions          mAdOptions;

        public Builder(final Context context) {
            mContext = context;
        }

        public Builder sdkHelper( SDKHelper sdkHelper ) {
            this.mSDKHelper = sdkHelper;
            return this;
        }

        public Builder beaconManager( BeaconManager beaconManager ) {
            this.mBeaconManager = beaconManager;
            return this;
        }

        public Builder volleyMan( VolleyMan volleyMan ) {
            mVolleyMan = volleyMan;
            return this;
        }

        public Builder signalManager( ISignalManager signalsManager ) {
            this.mSignalsManager = signalsManager;
            return this;
        }

        public Builder adOptions(AdOptions adOptions){
            this.mAdOptions = adOptions;
            return this;
        }

        public CampaignManager build() {
            // Missing dependencies are only logged; the shared instance is still initialized. The
            // signal and beacon managers are not checked. The beacon listener is null-checked
            // where it is used, but the signal manager is not.
            if(mContext == null || mSDKHelper == null || mVolleyMan == null|| mAdOptions == null )
            {
                Logger.d(TAG,"[ERROR] Need all the objects to create the CampaignManager");
            }

            // Returns the singleton, not a new object, so every build re-initializes the same
            // CampaignManager.
            CampaignManager cm = getInstance();
            cm.init(this);
            return cm;
        }

    }
}
