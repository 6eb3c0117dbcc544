/*
 * Starts the example game against a StubAdServer with the debug helper package installed, then
 * follows the DebugWindowView it shows: the status background colour, the log lines in its list,
 * and its expand, clear and refresh buttons. The same window instance is checked again after a
 * second game start that finds no campaign, so the window's state carries across game starts.
 */
package com.greedygame.android.core.debugwindow;

import static com.greedygame.android.TestSupport.startGame;
import static com.greedygame.android.TestSupport.startServer;
import static com.greedygame.android.TestSupport.waitFor;
import static com.greedygame.android.Views.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.greedygame.android.R;
import com.greedygame.example.GameActivity;
import com.greedygame.stubs.StubAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DebugWindowTest {

    /**
     * Reads the colour straight off the background, so any background other than a ColorDrawable
     * makes the cast throw a ClassCastException.
     */
    private static int colour(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Adds a newline after every adapter item, so a contains check on several joined lines proves
     * those entries are adjacent and in that order. An empty adapter gives an empty string.
     */
    private static String lines(ListView list) {
        StringBuilder lines = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            lines.append(adapter.getItem(i)).append('\n');
        }
        return lines.toString();
    }

    @Test
    public void debugWindowShowsTheCampaignLogAndStatus() throws Exception {
        // Makes Log.isLoggable report DEBUG for the game's tag under ShadowLog.
        ShadowLog.setLoggable("GG_example-game", Log.DEBUG);
        PackageInfo helper = new PackageInfo();
        helper.packageName = DebugWindow.DEBUG_PACKAGE;
        // Registers a package named DebugWindow.DEBUG_PACKAGE with the shadow package manager
        // before the game starts. The window is then looked up in that game.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(helper);
        StubAdServer server = startServer(StubAdServer.SAMPLE_CAMPAIGN);
        // Holds each file download for 1500 ms, so the in-between status colour stays up long
        // enough for the first wait to see it.
        server.setFileDelay(1500);

        GameActivity game = startGame();
        DebugWindowView window = find(game, DebugWindowView.class).get(0);
        final ListView list = window.findViewById(R.id.debugList);
        final View status = window.findViewById(R.id.debugStatus);
        // Found while the creatives download, then available.
        assertTrue(waitFor(() -> colour(status) == 0xFFFFC107));
        assertTrue(waitFor(() -> colour(status) == 0xFF4CAF50));
        assertTrue(waitFor(() -> lines(list).contains("Show Float: float-unit-1")));
        // The joined lines are passed as the failure message, so the whole log is shown when the
        // ordered found, proceed, available run is missing.
        assertTrue(lines(list), lines(list).contains("Campaign Found: sample-campaign-1\nCampaign Proceed\nCampaign Available\n"));

        Button open = window.findViewById(R.id.openBtn);
        // The button toggles: the first click shows the list and relabels itself Collapse, and the
        // second click sets the list to GONE and relabels it Expand.
        open.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Collapse", open.getText().toString());
        open.performClick();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("Expand", open.getText().toString());
        window.findViewById(R.id.clearBtn).performClick();
        assertEquals(0, list.getAdapter().getCount());

        // Refresh reaches the game's agent: it asks for the campaign again or tells it is too early.
        window.findViewById(R.id.refreshBtn).performClick();
        // Either line is accepted because the agent may refuse a refresh that comes too soon after
        // the previous campaign request.
        assertTrue(waitFor(() -> lines(list).contains("Campaign Available") || lines(list).contains("too early")));

        // The next game start finds no campaign; the same window follows it.
        server.setCampaignJson("{}");
        final GameActivity next = startGame();
        assertTrue(waitFor(() -> colour(status) == 0xFF9E9E9E));
        assertEquals(window, find(next, DebugWindowView.class).get(0));
        server.stop();
    }
}
