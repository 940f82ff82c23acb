/*
 * Checks that the app's CountDownTimer, run as a 1000 ms countdown ticking every 100 ms, neither
 * ticks nor finishes while paused, and once resumed finishes only after the time it had left at
 * the pause has run out.
 */
package com.valdario.clock.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valdario.clock.AppTest;

import org.junit.Test;

public class CountDownTimerTest extends AppTest {

    private int ticks;
    private boolean finished;

    @Test
    public void pausedTimerKeepsItsTimeLeftAndResumeGoesOnFromThere() {
        CountDownTimer timer = new CountDownTimer(1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                ticks++;
            }

            @Override
            public void onFinish() {
                finished = true;
            }
        }.start();
        idle(300);
        timer.pause();
        int ticksAtPause = ticks;
        idle(5000);
        assertEquals(ticksAtPause, ticks);
        assertFalse(finished);

        timer.resume();
        // It was paused after 300 of its 1000 ms, so about 700 ms remain. After 650 ms it is still
        // running, and 100 ms later it is past 700 and done.
        idle(650);
        assertFalse(finished);
        idle(100);
        assertTrue(finished);
    }
}
