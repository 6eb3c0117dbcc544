/*
 * Starts the example game on a StubAdServer serving the S2S sample campaign and checks the whole
 * gg/s2s path. That covers the unit PNG rendered from the template; the prepared, impression and
 * failure trackers and signals; and the GGS2SActivity that showUII opens, with its open, click and
 * close reports. Requests are counted by path prefix and body text. Waits poll until a matching
 * request has arrived, since reports reach the server after the calls that cause them.
 */
package com.greedygame.android.core.mediation;

import static com.greedygame.android.TestSupport.settle;
import static com.greedygame.android.TestSupport.startGame;
import static com.greedygame.android.TestSupport.startServer;
import static com.greedygame.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.greedygame.android.R;
import com.greedygame.android.core.mediation.greedygame.GGS2SActivity;
import com.greedygame.example.GameActivity;
import com.greedygame.stubs.StubAdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server-to-server fill, run the way a game runs it: a campaign whose partner is gg/s2s is
 * rendered into its units through their templates, and showUII opens GGS2SActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class S2SMediationTest {

    private static final File CAMPAIGN = new File("stubs/data/campaign-s2s.json");
    private static final String UNIT = "native-unit-1";

    private StubAdServer mServer;

    @After
    public void stopServer() {
        mServer.stop();
    }

    /**
     * Starts the game for UNIT and waits for three callbacks: found, proceed and one terminal
     * callback, which is what one campaign run produces here.
     */
    private static GameActivity play() throws Exception {
        final GameActivity game = startGame(UNIT);
        assertTrue(waitFor(() -> game.callbacks.size() == 3));
        return game;
    }

    /**
     * Counts requests under the prefix whose body contains the text. An empty text matches every
     * body, so count(p, "") counts all requests under p.
     */
    private int count(String pathPrefix, String text) {
        int count = 0;
        for (StubAdServer.Recorded request : mServer.getRequests(pathPrefix)) {
            count += request.body.contains(text) ? 1 : 0;
        }
        return count;
    }

    /**
     * Waits until the server has a request under the prefix whose body holds the text.
     */
    private void await(final String pathPrefix, final String text) throws Exception {
        // With an empty text this waits for any request under the prefix, which is how the tracker
        // waits use it. The failure message names both the prefix and the text.
        assertTrue(pathPrefix + " " + text, waitFor(() -> count(pathPrefix, text) > 0));
    }

    @Test
    public void s2sCampaignEndsAvailableWithTheAdRenderedIntoItsUnit() throws Exception {
        mServer = startServer(CAMPAIGN);
        final GameActivity game = play();
        // Exact order: found, proceed, then available with the campaign id.
        assertEquals(List.of("found", "proceed", "available s2s-campaign-1"), game.callbacks);

        String path = game.paths.get(UNIT);
        // The unit file is a PNG whose path contains the campaign id.
        assertTrue(path, path.endsWith(".png") && path.contains("s2s-campaign-1"));
        FileInputStream in = new FileInputStream(path);
        Bitmap unit = BitmapFactory.decodeStream(in);
        in.close();
        assertEquals(240, unit.getWidth());
        assertEquals(120, unit.getHeight());
        // The image fills the left half (fitted between its padding), the icon sits at its place,
        // and the title is written in white in its box on the dark frame.
        assertEquals(0xFFFF9800, unit.getPixel(60, 60));
        assertEquals(0xFF8E24AA, unit.getPixel(144, 24));
        // Counts pure white pixels in the title box, 128..231 x 44..65, instead of matching exact
        // glyph pixels, so any font rendering that writes more than 20 of them passes.
        int white = 0;
        for (int x = 128; x < 232; x++) {
            for (int y = 44; y < 66; y++) {
                white += unit.getPixel(x, y) == 0xFFFFFFFF ? 1 : 0;
            }
        }
        assertTrue("title pixels: " + white, white > 20);

        await("/tracker/prepared", "");
        await("/signals/campaign", "status=gg_prepared");
        // Exactly one prepared signal and one prepared tracker call for the first campaign.
        assertEquals(1, count("/signals/campaign", "status=gg_prepared"));
        assertEquals(1, mServer.getRequests("/tracker/prepared").size());

        // Refreshed to an ad without its optional icon, then again: each is found, ends available
        // and fires its own impression, and the time to download is a duration.
        String campaign = new String(Files.readAllBytes(CAMPAIGN.toPath()), "UTF-8");
        // Requests are not cleared, so the single icon request checked below covers both runs: the
        // first campaign fetched the icon, and the second has no icon line to fetch.
        mServer.setCampaignJson(campaign.replace("s2s-campaign-1", "s2s-campaign-2").replace("\"icon\": \"{{base}}/files/s2s-icon.png\",", ""));
        game.getAgent().startEventRefresh();
        // Six callbacks: the first run's three plus the refresh's three.
        assertTrue(waitFor(() -> game.callbacks.size() == 6));
        assertTrue(new File(game.paths.get(UNIT)).isFile());
        assertEquals(1, mServer.getRequests("/files/s2s-icon.png").size());
        mServer.setCampaignJson(campaign.replace("s2s-campaign-1", "s2s-campaign-3"));
        game.getAgent().startEventRefresh();
        assertTrue(waitFor(() -> game.callbacks.size() == 9));
        assertEquals(List.of("found", "proceed", "available s2s-campaign-1", "found", "proceed", "available s2s-campaign-2",
                "found", "proceed", "available s2s-campaign-3"), game.callbacks);
        settle();
        // One gg_unit_impression per campaign, three in all, counted after settle so the last one
        // has arrived.
        assertEquals(3, count("/signals/campaign", "status=gg_unit_impression"));
        for (StubAdServer.Recorded available : mServer.getRequests("/signals/campaign")) {
            Matcher time = Pattern.compile("time_to_download=(\\d+)").matcher(available.body);
            // Signals without status=campaign_available pass on the first half of the check. Each
            // campaign_available body must hold a time_to_download under 60000, a duration rather
            // than a clock reading.
            assertTrue(available.body, !available.body.contains("status=campaign_available") || time.find() && Long.parseLong(time.group(1)) < 60000);
        }
    }

    @Test
    public void showUiiOpensTheAdAndReportsItsOpenClickAndClose() throws Exception {
        mServer = startServer(CAMPAIGN);
        GameActivity game = play();
        // Clears the setup traffic so the counts below cover only the UII.
        mServer.clearRequests();

        game.getAgent().showUII(UNIT);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GGS2SActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is kept so the lifecycle can be run through to destroy after the close
        // tap.
        ActivityController<GGS2SActivity> controller = Robolectric.buildActivity(GGS2SActivity.class, intent).setup();
        GGS2SActivity activity = controller.get();
        assertEquals("Star Racer", ((TextView) activity.findViewById(R.id.ggstos_headline)).getText().toString());
        assertEquals("Race through the stars with friends.", ((TextView) activity.findViewById(R.id.ggstos_desc)).getText().toString());
        assertEquals("Play now", ((TextView) activity.findViewById(R.id.ggstos_cta)).getText().toString());
        ImageView image = activity.findViewById(R.id.ggstos_image);
        ImageView icon = activity.findViewById(R.id.ggstos_logo);
        assertEquals(160, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(48, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        await("/tracker/open", "");
        await("/signals/uii", "status=uii_open");
        await("/signals/unit/click", "status=unit_click");
        // Opening also reports exactly one unit_click.
        assertEquals(1, count("/signals/unit/click", "status=unit_click"));
        assertEquals(1, count("/signals/uii", "status=uii_open"));
        assertEquals(1, mServer.getRequests("/tracker/open").size());

        // A tap: the click trackers, one uii_click, then the redirect.
        View container = activity.findViewById(R.id.gg_container);
        // A real down and up pair 50 ms apart at (10,10), dispatched as touch events rather than
        // through performClick.
        long now = SystemClock.uptimeMillis();
        container.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // The redirect is the next started activity: ACTION_VIEW on the server's /landing URL,
        // with nothing else started after it.
        Intent redirect = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, redirect.getAction());
        assertEquals(mServer.getBaseUrl() + "/landing", redirect.getDataString());
        await("/tracker/click", "");
        await("/signals/uii", "status=uii_click");
        settle();
        assertEquals(1, count("/signals/uii", "status=uii_click"));
        assertEquals(1, mServer.getRequests("/tracker/click").size());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The close button finishes the activity. Pause, stop and destroy are then run before the
        // close tracker and the uii_close signal are awaited, each expected exactly once.
        activity.findViewById(R.id.ggstos_closeBtn).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        await("/tracker/close", "");
        await("/signals/uii", "status=uii_close");
        assertEquals(1, count("/signals/uii", "status=uii_close"));
        assertEquals(1, mServer.getRequests("/tracker/close").size());
    }

    @Test
    public void noImageOrNoTemplateEndsInFailedAndUnavailable() throws Exception {
        String campaign = new String(Files.readAllBytes(CAMPAIGN.toPath()), "UTF-8");
        mServer = startServer(CAMPAIGN);
        // Two broken campaigns: one with the image URL emptied, and one with the template name
        // pointed at missing.json.
        String[] broken = {
                campaign.replace("\"{{base}}/files/s2s-image.png\"", "\"\""),
                campaign.replace("template.json", "missing.json")};
        for (String json : broken) {
            mServer.setCampaignJson(json);
            // Cleared each round, so the counts of one hold for each broken campaign separately.
            mServer.clearRequests();
            GameActivity game = play();
            assertEquals(List.of("found", "proceed", "unavailable"), game.callbacks);
            // Nothing is rendered, so getPath gives an empty string.
            assertEquals("", game.getAgent().getPath(UNIT));
            await("/tracker/failed", "");
            await("/signals/campaign", "status=campaign_unavailable");
            await("/signals/campaign", "status=gg_failed");
            assertEquals(1, count("/signals/campaign", "status=gg_failed"));
            assertEquals(1, count("/signals/campaign", "status=campaign_unavailable"));
            assertEquals(1, mServer.getRequests("/tracker/failed").size());
        }
    }
}
