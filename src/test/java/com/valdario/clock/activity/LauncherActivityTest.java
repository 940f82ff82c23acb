/*
 * Drives LauncherActivity on Robolectric's paused main looper, advancing time with idle to check
 * where and when it hands over to MainActivity. The tests cover a first launch, which also seeds
 * the lock preferences, an early hand-over once the start ad is ready, and a countdown paused
 * mid-way that holds until resume.
 */
package com.valdario.clock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import com.valdario.clock.AppTest;
import com.valdario.clock.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LauncherActivityTest extends AppTest {

    /** The start: the launcher activity runs its loading countdown and ends on MainActivity. */
    @Test
    public void launchSeedsTheFreeClocksAndOpensMainActivity() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // One second past the loading time, so the last countdown step has run.
        idle(app.getResources().getInteger(R.integer.loading_time_ms) + 1000);

        String opened = shadowOf(launcher).getNextStartedActivity().getComponent().getClassName();
        System.out.println("Started " + LauncherActivity.class.getSimpleName() + ", it opened " + opened);
        assertEquals(MainActivity.class.getName(), opened);
        assertTrue(launcher.isFinishing());
        SharedPreferences lock = suffixedPrefs("Lock");
        assertTrue(lock.getBoolean("IsLockSet", false));
        // Clocks 1 to 6 come out unlocked; the default of true makes a missing key fail.
        for (int i = 1; i <= 6; i++) assertFalse(lock.getBoolean("LockBg_" + i, true));
        assertFalse(lock.contains("LockBg_7"));
    }

    @Test
    public void startAdReadyEarlyOpensMainActivityBeforeTheCountdownEnds() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle(600);
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pausedCountdownWaitsAndResumesWithItsTwoSecondFloor() {
        // With no-ads owned and the lock flags already seeded, only the countdown decides when
        // MainActivity opens.
        buyNoAds();
        suffixedPrefs("Lock").edit().putBoolean("IsLockSet", true).commit();
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity launcher = controller.get();
        // Stops 700 ms short of the countdown's end, so less than 700 ms remains at the pause.
        idle(app.getResources().getInteger(R.integer.loading_time_ms) - 700);
        controller.pause();
        idle(10000);
        assertNull(shadowOf(launcher).peekNextStartedActivity());

        controller.resume();
        // Though only about 700 ms were left, resume waits at least 2000 ms: nothing has opened at
        // 1800, and MainActivity has by 2200.
        idle(1800);
        assertNull(shadowOf(launcher).peekNextStartedActivity());
        idle(400);
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // Seeding runs once: a launch after it leaves the lock flags alone.
        assertFalse(suffixedPrefs("Lock").contains("LockBg_1"));
    }
}
