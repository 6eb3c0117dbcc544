/*
 * Runs the example game against the stub server to check two campaign timers. One is a lifecycle
 * refresh that requests /init again after enough foreground time; the other is a wait time after
 * which the game may proceed before its downloads finish. Simulated time moves through
 * Robolectric's looper or system clock while the activity controller pauses and resumes the game.
 * Each check counts /init requests or reads the game's callback list. A third test drives
 * WaitManager and LifecycleCountDownManager directly to show that each runs its counts on one
 * named thread.
 */
package com.greedygame.android.core.campaign;

import static com.greedygame.android.TestSupport.settle;
import static com.greedygame.android.TestSupport.startServer;
import static com.greedygame.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.greedygame.example.GameActivity;
import com.greedygame.stubs.StubAdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The wait and lifecycle refresh timers count Robolectric's clock, and only while the game is in
 * the foreground.
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTimersTest {

    /**
     * Only some tests start a server, so the After method checks this for null.
     */
    private StubAdServer mServer;

    @After
    public void stopServer() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    private static String sample() throws Exception {
        return new String(Files.readAllBytes(StubAdServer.SAMPLE_CAMPAIGN.toPath()), "UTF-8");
    }

    /**
     * Advances simulated time on the main looper, then calls settle before the caller looks at the
     * server.
     */
    private static void idle(long ms) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    @Test
    public void lifecycleRefreshCountsForegroundTimeAndNotWithTheFlagOff() throws Exception {
        mServer = startServer(StubAdServer.SAMPLE_CAMPAIGN);
        mServer.setCampaignJson(sample().replace("\"lifecycle\": false", "\"lifecycle\": true"));
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        final GameActivity game = controller.get();
        // Each campaign gives three callbacks: found, proceed and available.
        assertTrue(waitFor(() -> game.callbacks.size() == 3));
        settle();
        // From here /init answers with campaign-2, which keeps the sample's lifecycle flag off.
        mServer.setCampaignJson(sample().replace("sample-campaign-1", "sample-campaign-2"));

        idle(40000);
        controller.pause();
        idle(120000);
        // The game spent 40 s in the foreground and then 120 s paused. Paused time does not count,
        // so there is still only the first /init.
        assertEquals(1, mServer.getRequests("/init").size());

        controller.resume();
        idle(25000);
        // 40 s before the pause plus 25 s after resume is enough foreground time, so the refresh
        // brings campaign-2 as the sixth callback.
        assertTrue(waitFor(() -> game.callbacks.size() == 6));
        assertEquals("available sample-campaign-2", game.callbacks.get(5));

        idle(120000);
        // campaign-2 has the flag off, so 120 more seconds bring no third /init.
        assertEquals(2, mServer.getRequests("/init").size());

        // A flag-off campaign that replaces a flag-on one before its count ends is not refreshed.
        mServer.setCampaignJson(sample().replace("sample-campaign-1", "sample-campaign-3").replace("\"lifecycle\": false", "\"lifecycle\": true"));
        game.getAgent().startEventRefresh();
        assertTrue(waitFor(() -> game.callbacks.size() == 9));
        mServer.setCampaignJson(sample().replace("sample-campaign-1", "sample-campaign-4"));
        game.getAgent().startEventRefresh();
        assertTrue(waitFor(() -> game.callbacks.size() == 12));
        idle(120000);
        // campaign-3 (flag on) and campaign-4 (flag off) account for inits three and four. The
        // count begun for campaign-3 does not survive campaign-4 replacing it, so 120 s later
        // there are still four.
        assertEquals(4, mServer.getRequests("/init").size());
    }

    @Test
    public void waitTimeProceedsBeforeASlowDownloadAndHoldsWhilePaused() throws Exception {
        mServer = startServer(StubAdServer.SAMPLE_CAMPAIGN);
        // The campaign asks for a 3000 ms wait, and every file is served 1500 ms late, so proceed
        // can come from the wait rather than from finished downloads.
        mServer.setCampaignJson(sample().replace("\"wait\": 0", "\"wait\": 3000"));
        mServer.setFileDelay(1500);
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        final GameActivity game = controller.get();
        assertTrue(waitFor(() -> game.callbacks.contains("found")));

        // The clock moves without running the main looper, so no download result can land.
        controller.pause();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        Thread.sleep(300);
        // 10 s is more than the 3000 ms wait, yet nothing new arrived while paused.
        assertEquals(List.of("found"), game.callbacks);

        controller.resume();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        // Polls for about 5 s with plain sleeps and never idles the main looper, so nothing run on
        // that looper can produce the proceed.
        for (int i = 0; i < 500 && game.callbacks.size() < 2; i++) {
            Thread.sleep(10);
        }
        assertEquals(List.of("found", "proceed"), game.callbacks);
        assertTrue(waitFor(() -> game.callbacks.size() == 3));
        // Availability follows proceed once the delayed files are in.
        assertEquals("available sample-campaign-1", game.callbacks.get(2));
    }

    private static long threads(String name) {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals(name)).count();
    }

    /**
     * The sleeps before and after the clock jump give the timer thread time to settle and then to
     * react.
     */
    private static void advance(long ms) throws Exception {
        Thread.sleep(300);
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        Thread.sleep(500);
    }

    /**
     * Each manager runs its timers on one thread: a second start replaces the first timer, and a
     * timer started again from its own finish runs to its end.
     */
    @Test
    public void timersShareOneThreadAndRestartFromTheirOwnFinish() throws Exception {
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        final WaitManager waitManager = WaitManager.getInstance();
        final LifecycleCountDownManager lifecycle = LifecycleCountDownManager.getInstance();
        // After the first finish this listener starts a new wait, and after the third it starts a
        // new lifecycle count. It then keeps running for 200 ms, so each restart happens from
        // inside onFinished.
        CountDownListener again = new CountDownListener() {
            public void onFinished() {
                events.add("finished");
                if (events.size() == 1) {
                    waitManager.startWait(1000, this);
                } else if (events.size() == 3) {
                    lifecycle.setRefreshInterval(60000, this);
                }
                try {
                    // The listener goes on with its own work after starting the next count.
                    Thread.sleep(200);
                } catch (InterruptedException ignored) {
                }
            }

            public void onPaused() {
            }

            public void onResumed() {
            }
        };
        waitManager.startWait(1000, again);
        // Two starts in a row give a single finish after 1000 ms, because the second start
        // replaced the first.
        waitManager.startWait(1000, again);
        advance(1000);
        assertEquals(List.of("finished"), events);
        assertEquals(1, threads("WaiterThread"));
        advance(1000);
        assertEquals(List.of("finished", "finished"), events);

        lifecycle.setRefreshInterval(60000, again);
        lifecycle.setRefreshInterval(60000, again);
        // Two interval calls still leave one SampleThread.
        assertEquals(1, threads("SampleThread"));
        advance(60000);
        // The one finish after 60000 ms is the third event, which restarts the lifecycle count. At
        // the second event nothing was restarted, and the restarted count ends after another 60000
        // ms.
        assertEquals(3, events.size());
        advance(60000);
        assertEquals(4, events.size());
    }
}
