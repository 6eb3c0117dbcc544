/*
 * Checks that a paused CountDownTimer stops counting and that, on resume, it finishes after
 * exactly the time it had left. Time is driven by Robolectric's main-looper clock.
 */
package com.greedygame.android.core.campaign;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountDownTimerTest {

    /**
     * Runs the main-looper tasks that fall due within the next ms milliseconds of simulated time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void pausedTimeDoesNotCountAndResumeFinishesOnTheTimeLeft() {
        final List<String> events = new ArrayList<>();
        CountDownTimer timer = new CountDownTimer(10000, 0) {
            @Override
            public void onTick(long millisUntilFinished) {
                events.add("tick");
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }
        };
        timer.start();
        idle(4000);
        // 10000 ms in total minus 4000 ms already run leaves 6000, which pause returns. The 60000
        // ms spent paused do not change it, so resume returns 6000 as well.
        assertEquals(6000, timer.pause());
        idle(60000);
        assertEquals(6000, timer.resume());
        // 5999 ms after resume is one short of the 6000 left, so onFinish has not run yet. The
        // last 1 ms brings it.
        idle(5999);
        assertEquals("an interval of 0 ticks once, and pause holds the finish back", List.of("tick"), events);
        idle(1);
        assertEquals(List.of("tick", "finish"), events);
    }
}
