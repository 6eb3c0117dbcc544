/*
 * Checks a float whose only frame is a web frame pointing outside the app. Opening its UII starts
 * a view intent for that link instead of an in-app window. A uii_click signal for the unit is
 * still reported.
 */
package com.greedygame.android.core.campaign.uii;

import static com.greedygame.android.TestSupport.settle;
import static com.greedygame.android.TestSupport.startServer;
import static com.greedygame.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.stubs.StubAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UiiExternalFrameTest {

    @Test
    public void externalFrameOpensOutsideTheApp() throws Exception {
        String url = "https://play.google.com/store/apps/details?id=com.example";
        StubAdServer server = startServer(StubAdServer.SAMPLE_CAMPAIGN);
        // A one-asset campaign built inline: a float for float-unit-1 whose single frame is a web
        // frame holding the external link.
        server.setCampaignJson("{\"campaign_id\":\"ext-1\",\"assets\":[{\"type\":\"float\",\"data\":{\"id\":\"float-unit-1\","
                + "\"url\":\"{{base}}/files/float.png\",\"frames\":[{\"id\":\"f\",\"type\":\"web\",\"url\":\"" + url + "\"}]}}]}");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        final GreedyGameAgent agent = new GreedyGameAgent.Builder(game).addUnitId("float-unit-1").build();
        agent.init();
        assertTrue(waitFor(agent::isCampaignAvailable));

        agent.showUII("float-unit-1");
        // Robolectric records started activities on the application shadow instead of launching
        // them, so the intent is read from there.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
        // The intent carries FLAG_ACTIVITY_NEW_TASK, so the link opens in a task of its own.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        settle();
        String uii = server.getRequests("/signals/uii").toString();
        assertTrue(uii, uii.contains("status=uii_click") && uii.contains("unit_id=float-unit-1"));
        server.stop();
    }
}
