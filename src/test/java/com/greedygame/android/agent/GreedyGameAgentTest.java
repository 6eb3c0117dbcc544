/*
 * Robolectric tests of the agent, run end to end against StubAdServer. Each test starts the server
 * with a campaign and then runs the example game or a bare agent. It steps the main looper until
 * the callbacks settle, then checks them and the requests the server recorded. The @After method
 * stops mServer, so every test has to assign it.
 */
package com.greedygame.android.agent;

import static com.greedygame.android.TestSupport.settle;
import static com.greedygame.android.TestSupport.startGame;
import static com.greedygame.android.TestSupport.startServer;
import static com.greedygame.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.greedygame.example.GameActivity;
import com.greedygame.stubs.StubAdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GreedyGameAgentTest {

    private StubAdServer mServer;

    @After
    public void stopServer() {
        mServer.stop();
    }

    /**
     * Settled once the last callback is "available …" or "unavailable"; "found" and "proceed" come
     * earlier, so a list ending in "proceed" is still waiting.
     */
    private static boolean settled(GameActivity game) {
        String last = game.callbacks.isEmpty() ? "" : game.callbacks.get(game.callbacks.size() - 1);
        return last.startsWith("available") || last.equals("unavailable");
    }

    @Test
    public void initGetsTheCampaignAndItsCreatives() throws Exception {
        mServer = startServer(StubAdServer.SAMPLE_CAMPAIGN);
        final GameActivity game = startGame();
        assertTrue(waitFor(() -> settled(game)));
        // Found, proceed and available come in that order, the last naming the campaign id.
        assertEquals(List.of("found", "proceed", "available sample-campaign-1"), game.callbacks);
        for (String unit : GameActivity.SAMPLE_UNITS) {
            // Each unit's path must point at a file already written to disk.
            assertTrue(unit, new File(game.paths.get(unit)).isFile());
        }
        // Lets signals and trackers sent after the last callback reach the server before its
        // records are read.
        settle();

        StubAdServer.Recorded init = mServer.getRequests("/init").get(0);
        // The init query repeats unit_id once per unit, in the order of the sample units.
        assertTrue(init.query, init.query.contains("unit_id=float-unit-1&unit_id=native-unit-1"));
        String signals = mServer.getRequests("/signals/campaign").toString();
        assertTrue(signals, signals.contains("status=campaign_proceed") && signals.contains("status=campaign_available"));
        assertTrue(signals, signals.contains("status=gg_unit_impression"));
        // One impression and one file download for each of the two sample units.
        assertEquals(2, mServer.getRequests("/tracker/impression").size());
        assertEquals(2, mServer.getRequests("/files/").size());

        // A second start of the game finds the creatives cached and fetches none again.
        final GameActivity again = startGame();
        assertTrue(waitFor(() -> settled(again)));
        assertTrue(again.callbacks.toString(), again.callbacks.get(again.callbacks.size() - 1).startsWith("available"));
        // The count is still two after a second game, so the creatives came from the cache.
        assertEquals(2, mServer.getRequests("/files/").size());
    }

    @Test
    public void availabilityAndVersionAnswerBeforeAndAfterInit() throws Exception {
        mServer = startServer(StubAdServer.SAMPLE_CAMPAIGN);
        // A bare Activity is used in place of the game, so the agent is built and started by hand.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final GreedyGameAgent agent = new GreedyGameAgent.Builder(activity).addUnitId("float-unit-1").build();
        // Before init the agent answers false and empty strings instead of failing.
        assertFalse(agent.isCampaignAvailable());
        assertEquals("", agent.getSDKVersion());
        assertEquals("", agent.getPath("float-unit-1"));

        agent.init();
        assertTrue(waitFor(agent::isCampaignAvailable));
        // The version is known only once init has fetched the campaign.
        assertEquals("7.1.0", agent.getSDKVersion());
    }

    @Test
    public void invalidAssetsOrAFailedDownloadEndInProceedThenUnavailable() throws Exception {
        mServer = startServer(StubAdServer.SAMPLE_CAMPAIGN);
        String sample = new String(Files.readAllBytes(StubAdServer.SAMPLE_CAMPAIGN.toPath()), "UTF-8");
        // In the first case one asset lacks an id and the other lacks a type and a url.
        String[] broken = {
                "{\"campaign_id\":\"bad-1\",\"assets\":[{\"type\":\"float\",\"data\":{\"url\":\"x\"}},{\"data\":{\"id\":\"float-unit-1\"}}]}",
                // No session id ("random"), and a creative that is not found.
                sample.replace("\"random\": \"sample-session-1\",", "").replace("float.png", "missing.png")};
        for (String json : broken) {
            // Swaps the campaign the server serves before each new game starts.
            mServer.setCampaignJson(json);
            final GameActivity game = startGame();
            assertTrue(waitFor(() -> settled(game)));
            // Found and proceed still arrive, but the run ends unavailable, with no available.
            assertEquals(List.of("found", "proceed", "unavailable"), game.callbacks);
            assertFalse(game.getAgent().isCampaignAvailable());
        }
    }

    @Test
    public void failedInitRequestEndsUnavailable() throws Exception {
        // With no campaign the init request fails, so "found" never arrives.
        mServer = startServer(null);
        final GameActivity game = startGame();
        assertTrue(waitFor(() -> settled(game)));
        assertEquals(List.of("proceed", "unavailable"), game.callbacks);
        settle();
        String signals = mServer.getRequests("/signals/campaign").toString();
        // The failed init is reported with both an unavailable and an error status.
        assertTrue(signals, signals.contains("status=campaign_unavailable") && signals.contains("status=campaign_error"));
    }
}
