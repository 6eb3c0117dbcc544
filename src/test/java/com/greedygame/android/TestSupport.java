package com.greedygame.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.greedygame.android.core.helper.UrlHelper;
import com.greedygame.example.GameActivity;
import com.greedygame.stubs.StubAdServer;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Shared steps of the tests: the stand-in server, the example game, and waiting while the main
 * looper runs (Volley delivers on it).
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the stand-in server with the campaign and the sample files, and points api.base at it.
     */
    public static StubAdServer startServer(File campaign) throws IOException {
        StubAdServer server = new StubAdServer(campaign, StubAdServer.SAMPLE_FILES);
        System.setProperty(UrlHelper.API_BASE_PROPERTY, server.getBaseUrl());
        return server;
    }

    public static GameActivity startGame(String... units) {
        // With no units given, the sample units are used.
        Intent intent = new Intent().putExtra(GameActivity.EXTRA_UNITS, units.length == 0 ? GameActivity.SAMPLE_UNITS : units);
        return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    }

    /**
     * Runs the main looper (moving the clock on) until the condition holds; false after 20 s.
     */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 20 s of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (condition.call()) {
                return true;
            }
            // idleFor moves Robolectric's clock on and runs tasks that are due. The sleep gives
            // Volley's network threads real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // One final check after the deadline, so a condition met at the last moment still counts.
        return condition.call();
    }

    /**
     * Lets requests in flight land: runs the main looper for about a second of real time.
     */
    public static void settle() throws Exception {
        // 25 rounds of 40 ms idle plus 40 ms sleep give about 1 s of looper time and 1 s of real
        // time.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            Thread.sleep(40);
        }
    }
}
