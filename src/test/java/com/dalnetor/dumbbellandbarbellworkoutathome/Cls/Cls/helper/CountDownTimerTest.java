/*
 * Checks the app's own CountDownTimer against Robolectric's main looper, moving virtual time on
 * with ShadowLooper.idleMainLooper. Both tests start an anonymous 1000 ms timer with 100 ms ticks
 * and record onTick and onFinish into final arrays or lists that the callbacks can write.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CountDownTimerTest {

    @Test
    public void ticksDownThenFinishes() {
        final List<Long> ticks = new ArrayList<>();
        final boolean[] finished = {false};
        new CountDownTimer(1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                ticks.add(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                finished[0] = true;
            }
        }.start();
        // 500 ms is half the run, so onFinish must not have fired yet; 600 ms more brings it to
        // 1100, past the 1000 ms end.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(finished[0]);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(finished[0]);
        // The first tick reports the full 1000 ms, so ticking begins at once, and each later value
        // must be strictly smaller.
        assertEquals(1000L, (long) ticks.get(0));
        for (int i = 1; i < ticks.size(); i++) {
            assertTrue(ticks.get(i) < ticks.get(i - 1));
        }
    }

    @Test
    public void cancelFromInsideOnTickStopsIt() {
        final int[] ticks = {0};
        final boolean[] finished = {false};
        new CountDownTimer(1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling on the third tick and then idling 2000 ms shows that no further tick
                // and no onFinish follow.
                if (++ticks[0] == 3) {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                finished[0] = true;
            }
        }.start();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(3, ticks[0]);
        assertFalse(finished[0]);
    }
}
