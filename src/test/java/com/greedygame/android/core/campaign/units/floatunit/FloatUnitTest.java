/*
 * Checks that showFloat places a unit's creative at its configured spot and that showing the same
 * unit again adds no second view. It also checks that removeFloat and removeAllFloat take views
 * away, and that an unknown unit gets an empty view that is gone.
 */
package com.greedygame.android.core.campaign.units.floatunit;

import static com.greedygame.android.TestSupport.settle;
import static com.greedygame.android.TestSupport.startGame;
import static com.greedygame.android.TestSupport.startServer;
import static com.greedygame.android.TestSupport.waitFor;
import static com.greedygame.android.Views.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.example.GameActivity;
import com.greedygame.stubs.StubAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatUnitTest {

    @Test
    public void showFloatPlacesTheCreativeAndRemoveTakesItAway() throws Exception {
        StubAdServer server = startServer(StubAdServer.SAMPLE_CAMPAIGN);
        final GameActivity game = startGame();
        // The example game shows float-unit-1 once the campaign is available.
        assertTrue(waitFor(() -> find(game, FloatUnitLayout.class).size() == 1));
        settle();
        FloatUnitLayout unit = find(game, FloatUnitLayout.class).get(0);
        assertEquals("float-unit-1", unit.getUnitId());
        assertNotNull(unit.getDrawable());
        // A 64 dp box centred at 80% / 20% of the 320 x 470 px content (density 1).
        View box = (View) unit.getParent();
        // The centre x is 80% of 320 = 256, and taking half of 64 gives left 224. The centre y is
        // 20% of 470 = 94, and taking 32 gives top 62.
        assertEquals(List.of(224, 62, 64, 64), List.of(box.getLeft(), box.getTop(), unit.getWidth(), unit.getHeight()));
        assertTrue(unit.isShown());

        GreedyGameAgent agent = game.getAgent();
        agent.removeFloat("float-unit-1");
        assertEquals(0, find(game, FloatUnitLayout.class).size());
        // Removal detaches the view from its parent, so it is not merely hidden.
        assertNull(unit.getParent());

        agent.showFloat(game, "float-unit-1");
        agent.showFloat(game, "native-unit-1");
        agent.showFloat(game, "float-unit-1");
        // Three calls for two distinct units leave two views, because showing float-unit-1 again
        // added no copy.
        assertEquals(2, find(game, FloatUnitLayout.class).size());
        agent.removeAllFloat();
        assertEquals(0, find(game, FloatUnitLayout.class).size());

        // A unit without a creative shows nothing and takes no taps.
        agent.showFloat(game, "no-such-unit");
        // removeAllFloat emptied the screen just before, so index 0 is the view made for the
        // unknown unit.
        unit = find(game, FloatUnitLayout.class).get(0);
        assertNull(unit.getDrawable());
        assertEquals(View.GONE, unit.getVisibility());
        server.stop();
    }
}
