/*
 * Follows a tap on a float into the in-app web window and through every call its page can make. It
 * then opens the window for two units to check their frame styles. openedWindow builds
 * GGWebActivity from the intent the SDK last started, because Robolectric records starts instead
 * of launching them. Server requests are checked after settle for the click, the uii open, loaded
 * and close statuses, and the impression trackers.
 */
package com.greedygame.android.core.campaign.uii;

import static com.greedygame.android.TestSupport.settle;
import static com.greedygame.android.TestSupport.startServer;
import static com.greedygame.android.TestSupport.waitFor;
import static com.greedygame.android.Views.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.core.campaign.uii.web.GGWebActivity;
import com.greedygame.android.core.campaign.uii.web.UiiWebView;
import com.greedygame.android.core.campaign.units.floatunit.FloatUnitLayout;
import com.greedygame.example.GameActivity;
import com.greedygame.stubs.StubAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UiiTest {

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Each call takes the next recorded intent, so it must follow a start that has not been read
     * yet.
     */
    private static GGWebActivity openedWindow() {
        return Robolectric.buildActivity(GGWebActivity.class, nextStarted()).setup().get();
    }

    @Test
    public void floatTapOpensTheWebWindowAndItsPageReachesTheSdk() throws Exception {
        StubAdServer server = startServer(StubAdServer.SAMPLE_CAMPAIGN);
        // A game that asks for no path, so the page's impression is the first one.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        final GreedyGameAgent agent = new GreedyGameAgent.Builder(game).addUnitList(Arrays.asList(GameActivity.SAMPLE_UNITS)).build();
        agent.init();
        assertTrue(waitFor(agent::isCampaignAvailable));
        agent.showFloat(game, "float-unit-1");
        find(game, FloatUnitLayout.class).get(0).performClick();
        GGWebActivity window = openedWindow();
        UiiWebView web = find(window, UiiWebView.class).get(0);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.endsWith("/files/frame.html?campaign=sample-campaign-1"));
        // Robolectric loads no page, so the test calls the client's onPageFinished itself.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);

        // The page's calls: impression (twice), values, a link outside the app, close.
        web.impression();
        web.impression();
        web.putValue("level", "3");
        assertEquals("3", web.getValue("level"));
        web.openExternal("market://details?id=com.example");
        assertEquals("market://details?id=com.example", nextStarted().getDataString());
        web.closeWindow();
        // The close shows only after the main looper has run its pending tasks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(window.isFinishing());
        assertNull(web.getParent());

        settle();
        String clicks = server.getRequests("/signals/unit/click").toString();
        assertTrue(clicks, clicks.contains("unit_id=float-unit-1") && clicks.contains("status=unit_click"));
        String uii = server.getRequests("/signals/uii").toString();
        for (String status : new String[]{"uii_open", "uii_loaded", "uii_close"}) {
            assertTrue(uii, uii.contains("status=" + status));
        }
        // Two impression calls give two tracker requests, so a repeat is not dropped, and each
        // query ends with isrc=1.
        assertEquals(2, server.getRequests("/tracker/impression").size());
        for (StubAdServer.Recorded tracker : server.getRequests("/tracker/impression")) {
            assertTrue(tracker.query, tracker.query.endsWith("&isrc=1"));
        }

        // native-unit-1's frame (same page, same view) has no style: cross button, no outside close.
        agent.showUII("native-unit-1");
        window = openedWindow();
        // The same UiiWebView object moves into the new window; no new view is made.
        assertSame(web, find(window, UiiWebView.class).get(0));
        View background = ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
        background.performClick();
        // A tap on the background leaves this window open; only the cross closes it.
        assertFalse(window.isFinishing());
        find(window, CloseImageView.class).get(0).performClick();
        assertTrue(window.isFinishing());

        // float-unit-1's frame: 80% of the screen inside 5 dp margins, closed by a tap outside.
        agent.showUII("float-unit-1");
        window = openedWindow();
        View frame = (View) web.getParent();
        // At density 1, 5 dp margins take 10 px off each axis. That gives a width of (320 − 10) ×
        // 80 / 100 = 248 and a height of (470 − 10) × 80 / 100 = 368.
        assertEquals(Arrays.asList((320 - 10) * 80 / 100, (470 - 10) * 80 / 100),
                Arrays.asList(frame.getLayoutParams().width, frame.getLayoutParams().height));
        background = (View) frame.getParent();
        // The dimmed background's alpha is 130 out of 255.
        assertEquals(130, ((ColorDrawable) background.getBackground()).getAlpha());
        frame.performClick();
        // A tap on the frame itself does not close the window; a tap on the background around it
        // does.
        assertFalse(window.isFinishing());
        background.performClick();
        assertTrue(window.isFinishing());
        server.stop();
    }
}
