/*
 * Tests PositionActivity with the screen size stored as Robolectric's default: the clock preview
 * is scaled with the background and centered, follows drags only while it stays inside the screen,
 * resets to the center, and on save stores its on-screen X and Y and finishes with RESULT_OK.
 * Leaving after an unsaved move asks through a DialogCheck, where No stays and Yes leaves with
 * RESULT_CANCELED and nothing stored.
 */
package com.valdario.clock.activity_customise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.valdario.clock.AppTest;
import com.valdario.clock.R;
import com.valdario.clock.helper.DialogCheck;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PositionActivityTest extends AppTest {

    // The stored screen matches Robolectric's default 320x470 one.
    private static final int WIDTH = 320, HEIGHT = 470;

    private PositionActivity position;
    private ImageView clock;

    @Before
    public void open() {
        // Written before the activity is built, so it is there during setup.
        prefs(R.string.sharedPrefName).edit().putInt("SCREEN_WIDTH", WIDTH).putInt("SCREEN_HEIGHT", HEIGHT).commit();
        position = Robolectric.buildActivity(PositionActivity.class).setup().get();
        clock = position.findViewById(R.id.imgClockPreview);
    }

    /**
     * Sends a down at (100, 100) and a single move by (dx, dy), with no up.
     */
    private void drag(float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        clock.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        clock.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
    }

    @Test
    public void theClockIsScaledWithTheBackgroundDraggedInsideTheScreenResetAndSaved() {
        // The 270x480 background is taller than the screen only, so it is scaled to its width.
        int size = (int) (200 * (WIDTH / 270f));
        assertEquals(size, ((BitmapDrawable) clock.getDrawable()).getBitmap().getWidth());
        // Centered: x = 160 - 118 = 42 and y = 235 - 118 = 117.
        int x = WIDTH / 2 - size / 2, y = HEIGHT / 2 - size / 2;
        assertEquals(x, (int) clock.getX());
        assertEquals(y, (int) clock.getY());

        drag(30, 40);
        assertEquals(x + 30, (int) clock.getX());
        assertEquals(y + 40, (int) clock.getY());
        // A move by the whole screen would take the clock outside it, so it keeps its place at
        // (72, 157).
        drag(WIDTH, -HEIGHT);
        assertEquals(x + 30, (int) clock.getX());
        assertEquals(y + 40, (int) clock.getY());

        position.findViewById(R.id.btnReset).performClick();
        // Reset centers with halves: 160 - 118.5 = 41.5, where the int x above was 42.
        assertEquals(WIDTH / 2f - size / 2f, clock.getX(), 0.01);
        drag(-20, 10);
        position.findViewById(R.id.savePositionBtn).performClick();
        // The wallpaper draws the clock at X/Y on the screen, where the preview stood.
        int[] onScreen = new int[2];
        clock.getLocationOnScreen(onScreen);
        assertEquals(onScreen[0], prefs(R.string.sharedPrefName).getInt("X", -1));
        assertEquals(onScreen[1], prefs(R.string.sharedPrefName).getInt("Y", -1));
        assertEquals(Activity.RESULT_OK, shadowOf(position).getResultCode());
        assertTrue(position.isFinishing());
    }

    @Test
    public void leavingAfterAnUnsavedMoveAsksFirstNoStaysYesLeavesWithoutSaving() {
        drag(30, 40);
        position.findViewById(R.id.imgBackPosition).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogCheck && dialog.isShowing());
        dialog.findViewById(R.id.bntNo).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(position.isFinishing());

        position.findViewById(R.id.imgBackPosition).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bntYes).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(position.isFinishing());
        // Yes leaves the earlier move unsaved: no X key is written.
        assertFalse(prefs(R.string.sharedPrefName).contains("X"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(position).getResultCode());
    }
}
