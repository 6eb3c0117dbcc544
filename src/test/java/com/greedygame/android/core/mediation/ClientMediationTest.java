/*
 * Runs GreedyGameAgent against a StubAdServer serving the S2S sample campaign rewritten as an
 * sdk-type campaign for one partner, with that partner SDK's test ad set, and records the listener
 * callbacks in order. play() rewrites and serves the campaign, builds and inits a fresh agent, and
 * returns the last callback once the campaign settles. assertShownIn then checks the rendered
 * unit, the campaign signals and the partner activity that showUII opens. Requests and callbacks
 * are cleared at each play, and the server is stopped after each test.
 */
package com.greedygame.android.core.mediation;

import static com.greedygame.android.TestSupport.settle;
import static com.greedygame.android.TestSupport.startServer;
import static com.greedygame.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.greedygame.android.R;
import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.core.campaign.CampaignStateListener;
import com.greedygame.android.core.mediation.admob.GGAdMobActivity;
import com.greedygame.android.core.mediation.facebook.GGFacebookActivity;
import com.greedygame.android.core.mediation.mopub.GGMoPubActivity;
import com.greedygame.stubs.StubAdServer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.StaticNativeAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Client-side mediation through the partner SDKs' stand-ins, run the way a game runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClientMediationTest {

    private static final String UNIT = "native-unit-1";

    /**
     * Started by the test itself or, failing that, by the first play call; stopped after each
     * test.
     */
    private StubAdServer mServer;
    private GreedyGameAgent mAgent;
    /**
     * Listener callbacks of the current play run, in arrival order; cleared at the start of each
     * run.
     */
    private final List<String> mCallbacks = new ArrayList<>();
    /**
     * Each callback appends one fixed word. onAvailable drops the campaign id, so results compare
     * as plain strings.
     */
    private final CampaignStateListener mListener = new CampaignStateListener() {
        public void onFound() {
            mCallbacks.add("found");
        }

        public void onProceed() {
            mCallbacks.add("proceed");
        }

        public void onAvailable(String campaignId) {
            mCallbacks.add("available");
        }

        public void onUnavailable() {
            mCallbacks.add("unavailable");
        }

        public void onError(String error) {
            mCallbacks.add("error");
        }
    };

    @After
    public void stopServer() {
        mServer.stop();
    }

    /**
     * URL of a file the server serves under /files/. It needs mServer started, which is why the
     * tests start the server before building their test ads.
     */
    private String file(String name) {
        return mServer.getBaseUrl() + "/files/" + name;
    }

    /**
     * Registers com.google.android.gms with its ApplicationInfo filled in, so the package manager
     * reports Play services as installed. admobWithoutPlayServicesBuildsNothing leaves this out on
     * purpose.
     */
    private static void installPlayServices() {
        PackageInfo play = new PackageInfo();
        play.packageName = "com.google.android.gms";
        play.applicationInfo = new ApplicationInfo();
        play.applicationInfo.packageName = play.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(play);
    }

    /**
     * Runs the S2S sample's unit with the partner's sdk fill, the partner's switch set as given,
     * until the campaign settles; gives the last callback.
     */
    private String play(String partner, boolean enabled) throws Exception {
        // The no-fill test starts no server of its own, so its first play call starts one.
        if (mServer == null) {
            mServer = startServer(new File("stubs/data/campaign-s2s.json"));
        }
        // Each replace acts only where its exact text occurs in the file. The partner name gg
        // becomes the given partner, type s2s becomes sdk, app_id and placement_id are put first
        // in the config, and a web frame with a market URL is added before the width 240 field.
        String campaign = new String(Files.readAllBytes(new File("stubs/data/campaign-s2s.json").toPath()), "UTF-8")
                .replace("\"name\": \"gg\"", "\"name\": \"" + partner + "\"").replace("\"type\": \"s2s\"", "\"type\": \"sdk\"")
                .replace("\"config\": {", "\"config\": {\"app_id\": \"app-1\", \"placement_id\": \"placement-1\",")
                .replace("\"width\": 240", "\"frames\": [{\"id\": \"f\", \"type\": \"web\", \"url\": \"market://details?id=com.example\"}], \"width\": 240");
        mServer.setCampaignJson(campaign);
        // Clearing requests and callbacks here makes signalled and the returned callback describe
        // this run alone. The switched-off runs in the no-fill loop rely on this to see no
        // gg_failed.
        mServer.clearRequests();
        mCallbacks.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the named partner's switch can be on, and only when enabled is true: play("fan",
        // false) builds an agent with all three switches off.
        mAgent = new GreedyGameAgent.Builder(activity).addUnitId(UNIT).withAgentListener(mListener)
                .enableAdmob(partner.equals("admob") && enabled).enableFacebook(partner.equals("fan") && enabled)
                .enableMopub(partner.equals("mopub") && enabled).build();
        mAgent.init();
        // Waits for a terminal callback, then settles so the signals sent after it reach the
        // server before the caller checks them.
        assertTrue(waitFor(() -> mCallbacks.contains("available") || mCallbacks.contains("unavailable")));
        settle();
        return mCallbacks.get(mCallbacks.size() - 1);
    }

    /**
     * True when any request under the path has a body containing the text. Bodies are
     * form-encoded, so spaces appear as +, as the reason check in the no-fill test shows.
     */
    private boolean signalled(String path, String text) {
        return mServer.getRequests(path).stream().anyMatch(request -> request.body.contains(text));
    }

    /**
     * The unit is rendered, and showUII opens the partner's activity with the ad on screen, which
     * reports uii_open and, on a tap, uii_click.
     */
    private void assertShownIn(Class<? extends Activity> activityClass, int titleId, int descId, int ctaId, int imageId) throws Exception {
        // Checks only that both callbacks are present, not their order; the message prints all
        // callbacks on failure.
        assertTrue(mCallbacks.toString(), mCallbacks.containsAll(List.of("proceed", "found")));
        assertTrue(new File(mAgent.getPath(UNIT)).isFile());
        assertTrue(signalled("/signals/campaign", "status=gg_loaded") && signalled("/signals/campaign", "status=gg_prepared"));

        mAgent.showUII(UNIT);
        // Robolectric records started activities rather than launching them, so the intent is
        // taken from the queue and the activity is built from it below.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        // The unit's own frame is not opened as well.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Activity shown = Robolectric.buildActivity(activityClass, intent).setup().get();
        assertEquals("Star Racer", ((TextView) shown.findViewById(titleId)).getText().toString());
        assertEquals("Race through the stars with friends.", ((TextView) shown.findViewById(descId)).getText().toString());
        assertEquals("Play now", ((TextView) shown.findViewById(ctaId)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) shown.findViewById(imageId)).getDrawable()).getBitmap());
        // Two taps on the container must give exactly one uii_click signal, so a repeated tap is
        // not reported again.
        shown.findViewById(R.id.gg_container).performClick();
        shown.findViewById(R.id.gg_container).performClick();
        settle();
        assertTrue(signalled("/signals/uii", "status=uii_open"));
        assertEquals(1, mServer.getRequests("/signals/uii").stream().filter(request -> request.body.contains("status=uii_click")).count());
    }

    @Test
    public void admobAdIsRenderedAndShown() throws Exception {
        installPlayServices();
        // Started before the test ad is built, since file() needs the server's base URL.
        mServer = startServer(new File("stubs/data/campaign-s2s.json"));
        List<NativeAd.Image> images = List.of(new NativeAd.Image(Uri.parse(file("s2s-image.png"))));
        AdLoader.setTestAd(new NativeContentAd("Star Racer", "Race through the stars with friends.", "Play now",
                "Star Studio", images, new NativeAd.Image(Uri.parse(file("s2s-icon.png")))));
        assertEquals("available", play("admob", true));
        assertShownIn(GGAdMobActivity.class, R.id.contentad_headline, R.id.contentad_desc, R.id.contentad_cta, R.id.contentad_image);
    }

    @Test
    public void facebookAdIsRenderedAndShown() throws Exception {
        mServer = startServer(new File("stubs/data/campaign-s2s.json"));
        com.facebook.ads.NativeAd.setTestAd("Star Racer", "Race through the stars with friends.", "Play now",
                file("s2s-icon.png"), file("s2s-image.png"));
        assertEquals("available", play("fan", true));
        assertShownIn(GGFacebookActivity.class, R.id.native_ad_title, R.id.native_ad_body, R.id.native_ad_call_to_action, R.id.native_ad_icon);
    }

    @Test
    public void mopubAdIsRenderedAndShown() throws Exception {
        mServer = startServer(new File("stubs/data/campaign-s2s.json"));
        MoPubNative.setTestAd(new StaticNativeAd("Star Racer", "Race through the stars with friends.", "Play now",
                file("s2s-icon.png"), file("s2s-image.png")));
        assertEquals("available", play("mopub", true));
        assertShownIn(GGMoPubActivity.class, R.id.ggstos_headline, R.id.ggstos_desc, R.id.ggstos_cta, R.id.ggstos_image);
    }

    @Test
    public void noFillEndsInFailedThenUnavailableAndASwitchedOffPartnerIsNotAsked() throws Exception {
        installPlayServices();
        // Each partner runs twice on the same server. Switched on, it ends unavailable with
        // gg_failed and campaign_unavailable signalled. Switched off, it ends unavailable without
        // gg_failed and reports the partner as not enabled.
        for (String partner : List.of("admob", "fan", "mopub")) {
            assertEquals(partner, "unavailable", play(partner, true));
            assertTrue(partner, signalled("/signals/campaign", "status=gg_failed"));
            assertTrue(partner, signalled("/signals/campaign", "status=campaign_unavailable"));

            assertEquals(partner, "unavailable", play(partner, false));
            assertFalse(partner, signalled("/signals/campaign", "status=gg_failed"));
            assertTrue(partner, signalled("/signals/campaign", "reason=Partner+not+enabled+for+Monetization"));
        }
    }

    @Test
    public void admobWithoutPlayServicesBuildsNothing() throws Exception {
        mServer = startServer(new File("stubs/data/campaign-s2s.json"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Admob is switched on but Play services are not installed, and no listener is attached.
        GreedyGameAgent agent = new GreedyGameAgent.Builder(activity).addUnitId(UNIT).enableAdmob(true).build();
        agent.init();
        settle();
        assertFalse(agent.isCampaignAvailable());
        // No /init request shows the agent stopped before contacting the server. The log message
        // below is matched by its prefix only.
        assertTrue(mServer.getRequests("/init").isEmpty());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("Admob mediation is activated but required minimum play services not available")));
    }
}
