/*
 * Drives the live wallpaper engine directly, created through Robolectric's service setup after a
 * 540x960 screen size is stored in the shared preferences. The tests check where onSurfaceChanged
 * puts the clock for a custom and a predefined type, and that onDestroy drops one registered
 * receiver. They also check that a double tap starts MainActivity in a new task only until the
 * "cbx" preference is set false. Each test gets a fresh engine from the @Before method.
 */
package com.valdario.clock.lwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.valdario.clock.AppTest;
import com.valdario.clock.R;
import com.valdario.clock.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LWPWallpaperEngineTest extends AppTest {

    private LWPWallpaperEngine.MyWallpaperEngine engine;

    @Before
    public void createEngine() {
        prefs(R.string.sharedPrefName).edit().putInt("SCREEN_WIDTH", 540).putInt("SCREEN_HEIGHT", 960).commit();
        // onCreateEngine is cast to the inner engine type so the tests can read its x, y and
        // clockWidth fields.
        engine = (LWPWallpaperEngine.MyWallpaperEngine) Robolectric.setupService(LWPWallpaperEngine.class).onCreateEngine();
    }

    @Test
    public void customClockSitsAtTheStoredPositionAndPredefinedIsCentred() {
        prefs(R.string.activityPrefName).edit().putString("type", "0").commit();
        prefs(R.string.sharedPrefName).edit().putInt("X", 10).putInt("Y", 20).commit();
        // A null surface holder is enough here, and each call places the clock again from the
        // preferences as they stand.
        engine.onSurfaceChanged(null, 0, 540, 960);
        assertEquals(10, engine.x);
        assertEquals(20, engine.y);

        prefs(R.string.activityPrefName).edit().putString("type", "1").commit();
        prefs(R.string.predefinedPrefName).edit().putString(app.getString(R.string.clockKey), "7").commit();
        engine.onSurfaceChanged(null, 0, 540, 960);
        // The 270x480 art is doubled to cover the 540x960 screen, the clock face with it.
        assertEquals(400, engine.clockWidth);
        // For a 400-wide face the centred position is 540 / 2 - 200 = 70 and 960 / 2 - 200 = 280.
        // The check also asserts that no toast was raised on the way.
        assertEquals(540 / 2 - 200, engine.x);
        assertEquals(960 / 2 - 200, engine.y);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDestroyedEngineLetsGoOfItsBatteryReceiver() {
        // The receivers are counted just before destroying, so the check is relative and holds
        // whatever else the app registered.
        int registered = shadowOf(app).getRegisteredReceivers().size();
        engine.onDestroy();
        assertEquals(registered - 1, shadowOf(app).getRegisteredReceivers().size());
    }

    /**
     * Sends two down/up pairs at (200, 300), with events 50 ms apart at now, now+50, now+100 and
     * now+150. The second pair takes its down time from now+100, so each pair reads as its own
     * tap.
     */
    private void doubleTap() {
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            long downTime = now + (i < 2 ? 0 : 100);
            engine.onTouchEvent(MotionEvent.obtain(downTime, now + i * 50, actions[i], 200, 300, 0));
        }
    }

    @Test
    public void doubleTapOpensTheAppOnlyWhileTheShortcutIsOn() {
        doubleTap();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // Starting an activity from outside an activity needs FLAG_ACTIVITY_NEW_TASK, so the test
        // asserts it is set.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        prefs(R.string.sharedPrefName).edit().putBoolean("cbx", false).commit();
        // Keeps the second double tap well apart in time from the first one.
        idle(1000);
        doubleTap();
        // getNextStartedActivity consumed the earlier start, so null here means the taps started
        // nothing new.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
