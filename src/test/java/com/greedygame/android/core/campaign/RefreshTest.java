/*
 * Checks when an event refresh is allowed and what it does once it goes through. It is refused
 * before the agent is ready; when allowed, it requests /init again and swaps in the new campaign's
 * units and files. The second test walks one agent through each refresh rule and counts /init
 * requests to see which refreshes went through.
 */
package com.greedygame.android.core.campaign;

import static com.greedygame.android.TestSupport.settle;
import static com.greedygame.android.TestSupport.startGame;
import static com.greedygame.android.TestSupport.startServer;
import static com.greedygame.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.example.GameActivity;
import com.greedygame.stubs.StubAdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RefreshTest {

    private StubAdServer mServer;

    @After
    public void stopServer() {
        mServer.stop();
    }

    /**
     * Counts /init requests recorded since the server started or since the last clearRequests.
     */
    private int inits() {
        return mServer.getRequests("/init").size();
    }

    @Test
    public void eventRefreshIsTooEarlyBeforeAPathThenReplacesTheCampaign() throws Exception {
        mServer = startServer(StubAdServer.SAMPLE_CAMPAIGN);
        final GameActivity game = startGame("float-unit-1", "native-unit-1", "float-unit-2", "native-unit-2");
        // Asked for right after start, this refresh is turned down with the not-ready log line,
        // and no second /init is sent.
        game.getAgent().startEventRefresh();
        assertTrue(waitFor(() -> game.callbacks.size() == 3));
        settle();
        assertEquals(1, inits());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("GreedyGameAgent not yet ready for refresh")));

        // The new version of the campaign has the same creatives under other unit ids. The old one
        // has many files, so deleting it takes a while.
        File oldVersion = new File(game.paths.get("float-unit-1")).getParentFile();
        for (int i = 0; i < 3000; i++) {
            assertTrue(new File(oldVersion, "old-" + i).createNewFile());
        }
        String sample = new String(Files.readAllBytes(StubAdServer.SAMPLE_CAMPAIGN.toPath()), "UTF-8");
        mServer.setCampaignJson(sample.replace("sample-campaign-1", "sample-campaign-2").replace("-unit-1", "-unit-2"));
        // Clearing first means the single /init counted below belongs to this refresh alone.
        mServer.clearRequests();
        game.getAgent().startEventRefresh();
        assertTrue(waitFor(() -> game.callbacks.size() == 6));
        // The refresh repeats the same three callbacks for the new campaign.
        assertEquals(List.of("found", "proceed", "available sample-campaign-1", "found", "proceed", "available sample-campaign-2"), game.callbacks);
        assertEquals(1, inits());
        settle();
        String impression = mServer.getRequests("/signals/campaign").toString();
        // The campaign signal names the new unit ids for the clickable and non-clickable units.
        assertTrue(impression, impression.contains("clickable=float-unit-2") && impression.contains("non_clickable=native-unit-2"));
        for (String unit : List.of("float-unit-2", "native-unit-2")) {
            // Each new unit's path must point to an existing file, even with the old folder's
            // files being deleted.
            assertTrue(game.paths.get(unit), new File(game.paths.get(unit)).isFile());
        }
    }

    @Test
    public void canRefreshAfterUnavailableImpressionOrRecoveryOnly() throws Exception {
        // With no campaign on the server, the first /init ends in a campaign_unavailable signal.
        mServer = startServer(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final GreedyGameAgent agent = new GreedyGameAgent.Builder(activity).addUnitId("float-unit-1").build();
        agent.init();
        assertTrue(waitFor(() -> mServer.getRequests("/signals/").toString().contains("status=campaign_unavailable")));

        // Unavailable: allowed.
        mServer.setCampaign(StubAdServer.SAMPLE_CAMPAIGN);
        agent.startEventRefresh();
        assertTrue(waitFor(agent::isCampaignAvailable));

        // Available, but no path handed out, so no impression: refused.
        agent.startEventRefresh();
        settle();
        // Still 2: the initial /init and the one after the unavailable state. This refresh sent
        // nothing.
        assertEquals(2, inits());

        // The float path fires the impression: allowed.
        String path = agent.getPath("float-unit-1");
        agent.startEventRefresh();
        // Three inits together with an available campaign show that the refresh completed.
        assertTrue(waitFor(() -> inits() == 3 && agent.isCampaignAvailable()));

        // The creative is gone before its impression: the tracker recovers and frees the refresh.
        assertTrue(new File(path).delete());
        // Once its file is gone, getPath returns an empty string instead of the old path.
        assertEquals("", agent.getPath("float-unit-1"));
        agent.startEventRefresh();
        assertTrue(waitFor(() -> inits() == 4 && agent.isCampaignAvailable()));
    }
}
