/*
 * Holds the caller's ad settings: which mediation networks are on, whether crash reporting runs,
 * the game engine name and version, and a list of ad unit ids that GreedyGameImpl.init requires to
 * be non-empty.
 */
package com.greedygame.android.agent;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class AdOptions {

    public boolean isAdmobEnabled;
    public boolean isFacebookEnabled;
    public boolean isMopubEnabled;
    public boolean isCrashEnabled = true;

    private List<String> mAdUnitList;
    public String mGameEngine, mEngineVersion;

    AdOptions() {
        mAdUnitList = new ArrayList<>();
        // The engine defaults to android_native, and init falls back to the same value if the
        // field is later emptied.
        mGameEngine = "android_native";
    }

    public String getGameEngine() {
        return mGameEngine;
    }

    public String getEngineVersion() {
        return mEngineVersion;
    }

    public List<String> getAdUnitList() {
        return mAdUnitList;
    }

    public void addUnitsList(List<String> unitsList) {
        if (unitsList != null)
            for (String unit : unitsList) {
                addUnit(unit);
            }
    }

    public void addUnit(String unit) {
        // Skips null, empty and already-listed ids, so each unit added here appears once, in
        // first-added order.
        if (!TextUtils.isEmpty(unit) && !mAdUnitList.contains(unit))
            mAdUnitList.add(unit);
    }
}
