/*
 * Runs GameActivity under Robolectric against a StubAdServer that serves a campaign file and a
 * files folder. The SDK is pointed at that server through the UrlHelper API base system property.
 * Unit ids come from the campaign's assets and reach the activity through its intent. The main
 * looper is then driven until the activity logs an available or unavailable callback or 30 s of
 * wall time pass, plus a fixed tail. Finally the test prints the callbacks, each unit's path and
 * whether the file exists, and every request the server recorded, saves the drawn screen as a PNG
 * and stops the server.
 */
package com.greedygame.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.greedygame.android.core.helper.UrlHelper;
import com.greedygame.stubs.StubAdServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Runs the example game against the stand-in server: mvn -q test -Dtest=ExampleRun. The system
 * properties campaign and files give another campaign file and files folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        File campaign = new File(System.getProperty("campaign", StubAdServer.SAMPLE_CAMPAIGN.getPath()));
        File files = new File(System.getProperty("files", StubAdServer.SAMPLE_FILES.getPath()));
        StubAdServer server = new StubAdServer(campaign, files);
        // Set before the activity is built, because setup() runs onCreate, which starts the SDK.
        System.setProperty(UrlHelper.API_BASE_PROPERTY, server.getBaseUrl());

        // A campaign without an assets array yields a zero-length array, not null, so GameActivity
        // does not fall back to its sample units.
        JSONArray assets = new JSONObject(new String(Files.readAllBytes(campaign.toPath()), "UTF-8")).optJSONArray("assets");
        String[] units = new String[assets == null ? 0 : assets.length()];
        for (int i = 0; i < units.length; i++) {
            // Each asset's data.id is taken as a unit id; a missing data object or id throws
            // JSONException and fails the run.
            units[i] = assets.getJSONObject(i).getJSONObject("data").getString("id");
        }
        Intent intent = new Intent().putExtra(GameActivity.EXTRA_UNITS, units);
        // setup() drives the activity through create, start and resume, so init has already been
        // called on return.
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();

        long end = System.currentTimeMillis() + 30000;
        // The deadline is wall-clock time; an "error" callback alone does not end the wait, so
        // such a run waits the full 30 s.
        while (System.currentTimeMillis() < end && !settled(game)) {
            // idleFor advances the paused main looper's clock and runs tasks that fall due, while
            // the sleep gives background threads real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Twenty extra rounds, about 2 s of looper time, let work that follows the callback
        // settle, such as showing the float unit.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }

        System.out.println("== Callbacks: " + game.callbacks);
        for (String unit : game.paths.keySet()) {
            String path = game.paths.get(unit);
            System.out.println("== Path of " + unit + ": " + path + (new File(path).isFile() ? " (on disk)" : " (missing)"));
        }
        System.out.println("== Requests the server got:");
        for (StubAdServer.Recorded request : server.getRequests()) {
            System.out.println("   " + request);
        }

        View screen = game.getWindow().getDecorView();
        // Math.max(1, ...) keeps both sizes positive, since createBitmap throws for a zero width
        // or height when the view was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        File png = new File("target/example-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== Screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    /**
     * True once any "available <id>" or "unavailable" entry has been logged, whichever callback
     * came first.
     */
    private static boolean settled(GameActivity game) {
        for (String callback : game.callbacks) {
            if (callback.startsWith("available") || callback.equals("unavailable")) {
                return true;
            }
        }
        return false;
    }
}
