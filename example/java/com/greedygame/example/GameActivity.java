/*
 * Host activity that shows a green screen and starts the SDK with the unit ids from the
 * EXTRA_UNITS extra, or SAMPLE_UNITS when the extra is absent. It builds a GreedyGameAgent with
 * those units and itself as the campaign listener, then calls init. Each callback appends a line
 * to callbacks. On availability it records every unit's path in paths and shows the first unit as
 * a float. ExampleRun reads both public collections after driving the looper.
 */
package com.greedygame.example;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.core.campaign.CampaignStateListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A host game: it starts the SDK with its ad units and, once the campaign is available, asks for
 * each unit's creative and shows its first unit as a float unit over the game.
 */
public class GameActivity extends Activity implements CampaignStateListener {

    public static final String EXTRA_UNITS = "units";
    public static final String[] SAMPLE_UNITS = {"float-unit-1", "native-unit-1"};

    /**
     * Entries are "found", "proceed", "available <id>", "unavailable" or "error <message>", kept
     * in arrival order.
     */
    public final List<String> callbacks = new ArrayList<>();
    /**
     * Insertion order follows mUnits; a second onAvailable overwrites each unit's entry in place.
     */
    public final Map<String, String> paths = new LinkedHashMap<>();
    private GreedyGameAgent mAgent;
    private List<String> mUnits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout gameScreen = new FrameLayout(this);
        gameScreen.setBackgroundColor(Color.rgb(46, 125, 50));
        setContentView(gameScreen);

        String[] units = getIntent().getStringArrayExtra(EXTRA_UNITS);
        // Arrays.asList gives a fixed-size list backed by the array, which the builder and
        // onAvailable only read here.
        mUnits = Arrays.asList(units != null ? units : SAMPLE_UNITS);
        mAgent = new GreedyGameAgent.Builder(this)
                .addUnitList(mUnits)
                .withAgentListener(this)
                .build();
        // Called after build, so the listener given through withAgentListener is already
        // registered when init starts.
        mAgent.init();
    }

    public GreedyGameAgent getAgent() {
        return mAgent;
    }

    @Override
    public void onFound() {
        callbacks.add("found");
    }

    @Override
    public void onProceed() {
        callbacks.add("proceed");
    }

    @Override
    public void onAvailable(String campaignId) {
        callbacks.add("available " + campaignId);
        for (String unit : mUnits) {
            // The path comes from the agent at the moment of availability; ExampleRun then checks
            // whether a file exists there.
            paths.put(unit, mAgent.getPath(unit));
        }
        // Needs at least one unit, since it takes the first one.
        mAgent.showFloat(this, mUnits.get(0));
    }

    @Override
    public void onUnavailable() {
        callbacks.add("unavailable");
    }

    @Override
    public void onError(String error) {
        callbacks.add("error " + error);
    }
}
