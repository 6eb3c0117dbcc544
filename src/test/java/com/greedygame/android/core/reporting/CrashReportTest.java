/*
 * Checks when GreedyGameAgent.sendCrash starts CrashReporterService and what report reaches the
 * StubAdServer. Robolectric only records started services, so sendStartedReport runs each recorded
 * intent through the service by hand and reads back the posted JSON. The steps must run in this
 * order, since each report is picked out by its running count on the server.
 */
package com.greedygame.android.core.reporting;

import static com.greedygame.android.TestSupport.startGame;
import static com.greedygame.android.TestSupport.startServer;
import static com.greedygame.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.core.reporting.crash.CrashReporterService;
import com.greedygame.example.GameActivity;
import com.greedygame.stubs.StubAdServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    private StubAdServer mServer;

    /**
     * Runs the crash service the way Android would for the next intent the SDK started, and gives
     * the body of the report the server got.
     */
    private JSONObject sendStartedReport(int sent) throws Exception {
        // sent is both the start id and the number of crash posts expected so far. The report
        // returned is the sent-th one, so calls go 1, then 2.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CrashReporterService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(CrashReporterService.class, intent).create().startCommand(0, sent);
        assertTrue(waitFor(() -> mServer.getRequests("/signals/sdk/crash").size() == sent));
        return new JSONObject(mServer.getRequests("/signals/sdk/crash").get(sent - 1).body);
    }

    @Test
    public void sendCrashPostsTheReportOnlyAfterInitWithTextAndWithReportingOn() throws Exception {
        mServer = startServer(StubAdServer.SAMPLE_CAMPAIGN);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GreedyGameAgent quiet = new GreedyGameAgent.Builder(activity).addUnitId("float-unit-1").enableCrashReporting(false).build();
        // Neither this crash before init nor the one after init with reporting off may start a
        // service; the single null check below covers both.
        quiet.sendCrash(new RuntimeException("before init"), true);
        quiet.init();
        assertTrue(waitFor(quiet::isCampaignAvailable));
        quiet.sendCrash(new RuntimeException("reporting off"), true);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        final GameActivity game = startGame();
        assertTrue(waitFor(() -> game.getAgent().isCampaignAvailable()));
        game.getAgent().sendCrash(new RuntimeException("x"), true);
        JSONObject report = sendStartedReport(1);
        // A Throwable's stacktrace begins with its toString, the class name followed by the
        // message.
        assertTrue(report.getString("stacktrace"), report.getString("stacktrace").startsWith("java.lang.RuntimeException: x"));
        assertEquals("agent", report.getString("tag"));
        // Passing true gives non_fatal false; passing false with a text report gives true.
        assertFalse(report.getBoolean("non_fatal"));
        assertEquals(Build.MODEL, report.getString("model"));
        assertEquals("sample-campaign-1", report.getString("campaign_id"));
        StubAdServer.Recorded request = mServer.getRequests("/signals/sdk/crash").get(0);
        assertEquals("POST", request.method);
        // These fields travel only as request headers, never in the JSON body.
        for (String header : List.of("ai5", "session_id", "sdkv", "sdkn", "game_id", "advid")) {
            assertFalse(header, report.has(header));
            assertTrue(header, request.headers.containsKey(header));
        }
        assertEquals("sample-session-1", request.header("session_id"));
        assertEquals("example-game", request.header("game_id"));
        assertEquals("7.1.0", request.header("sdkv"));

        game.getAgent().sendCrash("text", false);
        report = sendStartedReport(2);
        assertEquals("text", report.getString("stacktrace"));
        assertTrue(report.getBoolean("non_fatal"));

        // Neither the empty text nor the null Throwable starts a service.
        game.getAgent().sendCrash("", false);
        game.getAgent().sendCrash((Throwable) null, true);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        mServer.stop();
    }
}
