/*
 * Runs the same scenario against each of the background, ticks, hands and widgets editors through
 * one helper, given the editor's list, preview, back and OK ids and its preference file and key. A
 * last test checks the background list's native-ad row, which takes a position without holding a
 * choice.
 */
package com.valdario.clock.activity_customise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdario.clock.AppTest;
import com.valdario.clock.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The four editors: a tap stores the 1-based choice and redraws the preview, OK keeps it, back
 * restores the choice the screen opened with.
 */
public class EditorsTest extends AppTest {

    /**
     * Seeds choice "1" and taps row 1, which stores "2"; back must put "1" back with
     * RESULT_CANCELED. A new screen then taps row 1 again, and OK must keep "2" with RESULT_OK.
     */
    private void tapThenBackThenTapThenOk(Class<? extends Activity> editor, int listId, int previewId, int backId, int okId, int prefName, String key) {
        SharedPreferences choice = prefs(prefName);
        choice.edit().putString(key, "1").commit();
        Activity screen = Robolectric.buildActivity(editor).setup().get();
        ImageView preview = screen.findViewById(previewId);
        // Kept to prove the tap swaps in a new bitmap instead of reusing this one.
        Bitmap before = ((BitmapDrawable) preview.getDrawable()).getBitmap();

        tapRow(screen.findViewById(listId), 1);
        assertEquals("2", choice.getString(key, null));
        assertNotSame(before, ((BitmapDrawable) preview.getDrawable()).getBitmap());
        screen.findViewById(backId).performClick();
        idle(10);
        assertEquals("1", choice.getString(key, null));
        assertTrue(screen.isFinishing());
        // The leaving screen may still draw its preview.
        assertFalse(((BitmapDrawable) preview.getDrawable()).getBitmap().isRecycled());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

        screen = Robolectric.buildActivity(editor).setup().get();
        tapRow(screen.findViewById(listId), 1);
        screen.findViewById(okId).performClick();
        idle(10);
        assertEquals("2", choice.getString(key, null));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void backgroundEditor() {
        tapThenBackThenTapThenOk(BackgroundActivity.class, R.id.recyclerChooseBackground, R.id.imgPreviewBG, R.id.imgBackBg, R.id.imgOkBG, R.string.previewPrefName, "BG");
    }

    @Test
    public void ticksEditor() {
        tapThenBackThenTapThenOk(TicksActivity.class, R.id.recyclerChooseTicks, R.id.imgPreviewTicks, R.id.imgBackTicks, R.id.imgOkTicks, R.string.ticksPrefName, "ticks");
    }

    @Test
    public void handsEditor() {
        tapThenBackThenTapThenOk(HandsActivity.class, R.id.recyclerChooseHands, R.id.imgPreviewHands, R.id.imgBackHands, R.id.imgOkHands, R.string.handsPrefName, "hands");
    }

    @Test
    public void widgetsEditor() {
        tapThenBackThenTapThenOk(WidgetsActivity.class, R.id.recyclerChooseWidgets, R.id.imgPreviewWidgets, R.id.imgBackWidget, R.id.imgOkWidget, R.string.widgetPrefName, "widgets");
    }

    @Test
    public void theNativeAdRowIgnoresTapsAndShiftsTheRowsAfterIt() {
        BackgroundActivity screen = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
        idle(100);
        RecyclerView list = screen.findViewById(R.id.recyclerChooseBackground);
        // native_bg_position is a string resource holding the ad row's adapter position.
        int adRow = Integer.parseInt(app.getString(R.string.native_bg_position));

        tapRow(list, adRow);
        // A tap on the ad row stores nothing; with the default "1" the check also passes if BG was
        // never written.
        assertEquals("1", prefs(R.string.previewPrefName).getString("BG", "1"));
        // Rows after the ad hold their own position as choice, rows before it position + 1: an ad
        // at 3 puts choice 4 at position 4 and choice 3 at position 2.
        tapRow(list, adRow + 1);
        assertEquals(String.valueOf(adRow + 1), prefs(R.string.previewPrefName).getString("BG", null));
        tapRow(list, adRow - 1);
        assertEquals(String.valueOf(adRow), prefs(R.string.previewPrefName).getString("BG", null));
    }
}
