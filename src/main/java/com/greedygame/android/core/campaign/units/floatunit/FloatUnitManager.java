/*
 * Shows, repositions and removes floating ad units on top of an activity's content. Each unit's
 * FloatUnitLayout sits inside a wrapper FrameLayout whose layout params carry the unit's size and
 * position; mFloatUnitMap and mMasterViewMap key both by unit id and are updated together in show
 * and remove. Campaign state changes tear down every unit, and each activity resume schedules a
 * delayed refresh that recomputes the wrapper params from the current asset data and the saved
 * screen metrics.
 */
package com.greedygame.android.core.campaign.units.floatunit;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.greedygame.android.commons.DisplayHelper;
import com.greedygame.android.commons.ViewHelper;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.Asset;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.CampaignStateListener;
import com.greedygame.android.core.campaign.LifecycleHelper;
import com.greedygame.android.core.campaign.units.UnitData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FloatUnitManager implements CampaignStateListener, LifecycleHelper.LifeCycleListener {
    private static final String TAG = "FltUMgr";
    private CampaignManager              mCampaignManager;
    private ConcurrentHashMap<String, FloatUnitLayout> mFloatUnitMap = new ConcurrentHashMap<>();

    private ConcurrentHashMap<String, FloatUnitLayout> mFloatUnitCreateMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, FrameLayout>   mMasterViewMap   = new ConcurrentHashMap<>();

    private static final int ORIENTATION_RECOGNITION_WAIT = 500;
    private Handler mHandler;

    /**
     * Registers with both the campaign manager and the lifecycle helper, and binds the handler to
     * the main looper so the delayed refresh touches views on the UI thread.
     */
    public FloatUnitManager(CampaignManager campaignManager, LifecycleHelper lifecycleHelper) {
        this.mCampaignManager = campaignManager;
        this.mCampaignManager.addStateChangeListener(this);
        lifecycleHelper.addLifeCycleListener(this);
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onFound() {
        //noop
    }

    @Override
    public void onProceed() {
        //noop
    }

    @Override
    public void onUnavailable() {
        // The values are copied first because remove deletes from mFloatUnitMap while the loop
        // runs; the final clear drops any entries that remove left in place.
        List<FloatUnitLayout> list = new ArrayList<>(mFloatUnitMap.values());
        for (FloatUnitLayout floatUnitLayout : list) {
            remove(floatUnitLayout.getUnitId());
        }
        mFloatUnitMap.clear();
    }

    @Override
    public void onAvailable(String campaignId) {
        // A newly available campaign tears down units the same way, so no unit of the earlier
        // campaign is left shown.
        List<FloatUnitLayout> list = new ArrayList<>(mFloatUnitMap.values());
        for (FloatUnitLayout floatUnitLayout : list) {
            remove(floatUnitLayout.getUnitId());
        }
        mFloatUnitMap.clear();
    }

    @Override
    public void onError(String message) {
        //noop
    }

    /**
     * Only units with a recorded wrapper are updated; a null from getFloatParams, as when the
     * asset is missing, leaves the old params in place.
     */
    public void refresh() {
        FloatUnitLayout floatUnitLayout = null;
        String          unitId          = "";
        for (Map.Entry<String, FloatUnitLayout> entry : mFloatUnitMap.entrySet()) {
            floatUnitLayout = entry.getValue();
            unitId = floatUnitLayout.getUnitId();
            FrameLayout masterLayout = mMasterViewMap.get(unitId);
            if (masterLayout != null) {
                Logger.d(TAG, "UnitId: " + unitId + " is managed by us");
                android.widget.FrameLayout.LayoutParams params =
                        getFloatParams(masterLayout.getContext(), mCampaignManager.getAsset(unitId));
                if (params != null) {
                    masterLayout.setLayoutParams(params);
                }
            }
        }
    }

    public void removeAll() {
        // Removing entries while iterating the ConcurrentHashMap entry set does not throw, because
        // its iterators are weakly consistent.
        for (Map.Entry<String, FloatUnitLayout> entry : mFloatUnitMap.entrySet()) {
            remove(entry.getKey());
        }
    }

    public void show(Activity activity, String unit) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Logger.e(TAG, "FloatUnitLayout cannot be initialized in an unsupported SDK version");
        } else if (activity != null && !TextUtils.isEmpty(unit)) {
            // Screen metrics are saved first because getFloatParams reads
            // DisplayHelper.screenWidth and screenHeight.
            DisplayHelper.saveMetrics(activity);
            // An existing unit is moved rather than rebuilt: the same FloatUnitLayout is kept, and
            // its wrapper is detached from its old parent and added to this activity; if the
            // parent is not a FrameLayout, a new wrapper is created instead.
            if (mFloatUnitMap.containsKey(unit)) {
                FloatUnitLayout floatUnitLayout = mFloatUnitMap.get(unit);
                FrameLayout masterLayout = null;
                ViewParent parent = floatUnitLayout.getParent();
                if (parent != null && parent instanceof FrameLayout) {
                    masterLayout = (FrameLayout) floatUnitLayout.getParent();
                    ViewHelper.removeFromParent(masterLayout);
                } else {
                    masterLayout = new FrameLayout(activity);
                }
                ViewGroup.LayoutParams params = getFloatParams(activity.getApplicationContext(), mCampaignManager.getAsset(unit));
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                activity.addContentView(masterLayout, params);
                mMasterViewMap.put(unit, masterLayout);
                mFloatUnitMap.put(unit, floatUnitLayout);
            } else {
                FrameLayout masterLayout = new FrameLayout(activity);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // A new unit is configured from the campaign's stored path for it and shown before
                // being added to its wrapper, which it fills at whatever size the wrapper is
                // given.
                FloatUnitLayout floatUnitLayout = new FloatUnitLayout(activity, unit);
                floatUnitLayout.configureWith(mCampaignManager.getPath(unit));
                floatUnitLayout.show();
                ViewHelper.generateViewId(floatUnitLayout);
                masterLayout.addView(floatUnitLayout, params);
                ViewGroup.LayoutParams masterParams = getFloatParams(activity.getApplicationContext(), mCampaignManager.getAsset(unit));
                if (masterParams == null) {
                    masterParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                activity.addContentView(masterLayout, masterParams);

                mMasterViewMap.put(unit, masterLayout);
                mFloatUnitMap.put(unit, floatUnitLayout);
            }
        } else {
            Logger.e(TAG, "Float unit create called with null Activity or invalid unitId");
        }
    }

    public void remove(String unit) {
        if (!TextUtils.isEmpty(unit)) {
            if (mFloatUnitMap.containsKey(unit)) {
                FloatUnitLayout floatUnitLayout = mFloatUnitMap.get(unit);
                // The wrapper is detached from the activity first, then the layout is told to
                // remove itself and is detached from the wrapper, and finally both map entries are
                // dropped.
                View parentLayout = (View) floatUnitLayout.getParent();
                if (parentLayout != null) {
                    ViewHelper.removeFromParent(parentLayout);
                }
                floatUnitLayout.remove();
                ViewHelper.removeFromParent(floatUnitLayout);
                mFloatUnitMap.remove(unit);
                mMasterViewMap.remove(unit);
            }
        }
    }

    /**
     * Converts the unit's dp size to pixels and its percentage position to a pixel centre point.
     * It then clamps that centre so the creative stays on screen and shifts it by half the size to
     * get top-left margins. For example, with a 1080 px wide screen, a 300 px wide unit and x of
     * 100, the centre 1080 is clamped to 930, giving a left margin of 780 so the right edge
     * touches 1080; x of 0 clamps to 150 and gives a margin of 0. Returns null if the context or
     * asset is null.
     */
    private FrameLayout.LayoutParams getFloatParams(Context context, Asset asset) {
        FrameLayout.LayoutParams params = null;
        if (context != null && asset != null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            UnitData unitData = asset.getUnitData();
            params.width = Math.round(DisplayHelper.dpToPx(context, unitData.getWidth()));
            params.height = Math.round(DisplayHelper.dpToPx(context, unitData.getHeight()));
            int width = params.width;
            int height = params.height;
            int configX = unitData.getX();
            int configY = unitData.getY();

            Logger.d(TAG, "Float params received from the server  height: " + height +
                    " | width: " + width + " | x: " + configX + " | y: " + configY);

            int x = ((int) (DisplayHelper.screenWidth * configX * 0.01));
            int y = ((int) (DisplayHelper.screenHeight * configY * 0.01));


            //normalize the position in relative to the screen
            int xMin = width / 2;
            int xMax = DisplayHelper.screenWidth - width / 2;
            int yMin = height / 2;
            int yMax = DisplayHelper.screenHeight - height / 2;

            // If the unit is wider than the screen, xMin exceeds xMax and the second check wins,
            // so the creative is pinned to the left edge; the same holds for height and the top
            // edge.
            if (x > xMax) x = xMax;
            if (x < xMin) x = xMin;
            if (y > yMax) y = yMax;
            if (y < yMin) y = yMin;

            //position the center of the creative to the x and y position
            x -= width / 2;
            y -= height / 2;

            Logger.d(TAG, "Float content mUnitX: " + x + ", mUnitY: " + y);
            // The margins count from the top-left corner because gravity is set to START and TOP.
            params.gravity = Gravity.START | Gravity.TOP;
            params.leftMargin = x;
            params.topMargin = y;

            Logger.d(TAG, "Float Params rendered for unitId: " + asset.getUnitData().getId() + " with Height: " + params.height + " | Width: " + params.width + " | LeftMargin: " + x + " | " +
                    "TopMargin: " + y);

        } else {
            Logger.d(TAG, "[ERROR] Get float params called with null asset or null context");
        }
        return params;
    }

    @Override
    public void onActivityCreated() {

    }

    @Override
    public void onActivityStarted() {

    }

    @Override
    public void onActivityResumed() {
        // Removing any pending run first means several resumes in quick succession produce a
        // single refresh, 500 ms after the last one.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, ORIENTATION_RECOGNITION_WAIT);
    }

    @Override
    public void onActivityPaused() {

    }

    @Override
    public void onActivityStopped() {

    }

    @Override
    public void onActivityDestroyed() {

    }


    /**
     * Kept as one field so that removeCallbacks in onActivityResumed can cancel the pending post.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };
}
