/*
 * Checks that beacon requests go out when the game resumes, one per unit that has a beacon, and
 * that they carry the game_engine header. It also checks that a campaign without beacons adds
 * none.
 */
package com.greedygame.android.core.campaign.beacons;

import static com.greedygame.android.TestSupport.settle;
import static com.greedygame.android.TestSupport.startServer;
import static com.greedygame.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.greedygame.example.GameActivity;
import com.greedygame.stubs.StubAdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

    private StubAdServer mServer;

    @After
    public void stopServer() {
        mServer.stop();
    }

    @Test
    public void beaconCodesGoOutOnResumeAndNoneWithoutBeacons() throws Exception {
        mServer = startServer(StubAdServer.SAMPLE_CAMPAIGN);
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        final GameActivity game = controller.get();
        assertTrue(waitFor(() -> game.callbacks.size() == 3));
        settle();
        // Nothing is sent on the first start; beacons wait for a resume.
        assertEquals(0, mServer.getRequests("/beacon").size());

        controller.pause().resume();
        // A single pause and resume sends two beacons, one for the float unit and one for the
        // native unit.
        assertTrue(waitFor(() -> mServer.getRequests("/beacon").size() == 2));
        List<StubAdServer.Recorded> beacons = mServer.getRequests("/beacon");
        assertTrue(beacons.toString(), beacons.toString().contains("param=beacon-float") && beacons.toString().contains("param=beacon-native"));
        assertEquals("android_native", beacons.get(0).header("game_engine"));

        String sample = new String(Files.readAllBytes(StubAdServer.SAMPLE_CAMPAIGN.toPath()), "UTF-8");
        // replaceAll drops every line from a "beacons" key up to its line break, so campaign-2 has
        // no beacons at all.
        mServer.setCampaignJson(sample.replace("sample-campaign-1", "sample-campaign-2").replaceAll("\"beacons\".*\n", ""));
        game.getAgent().startEventRefresh();
        assertTrue(waitFor(() -> game.callbacks.size() == 6));
        controller.pause().resume();
        settle();
        // The count is still two after another resume, because campaign-2 added none.
        assertEquals(2, mServer.getRequests("/beacon").size());
    }
}
