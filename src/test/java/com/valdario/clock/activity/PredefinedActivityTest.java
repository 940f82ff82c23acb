/*
 * Covers PredefinedActivity's list of clocks: an unlocked clock is stored and the live-wallpaper
 * chooser opened, with an interstitial after the chooser returns; a locked clock plays a rewarded
 * ad and unlocks, or toasts when none is ready; and the stored clock carries the selection mark.
 * open builds and runs the activity and keeps its controller in screen for wallpaperChosen, and
 * row finds a view inside a scrolled-to row.
 */
package com.valdario.clock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.valdario.clock.AppTest;
import com.valdario.clock.R;
import com.valdario.clock.lwp.LWPWallpaperEngine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PredefinedActivityTest extends AppTest {

    /**
     * Set by open; the lifecycle calls in wallpaperChosen need the controller, not just the
     * activity.
     */
    private ActivityController<PredefinedActivity> screen;

    private PredefinedActivity open() {
        screen = Robolectric.buildActivity(PredefinedActivity.class).setup();
        idle(100);
        return screen.get();
    }

    private static View row(PredefinedActivity predefined, int position, int viewId) {
        return rowAt(predefined.findViewById(R.id.recyclerPredefined), position).findViewById(viewId);
    }

    private static Bitmap selectionMark(View selector) {
        // Throws ClassCastException unless the selector shows a BitmapDrawable; a null bitmap
        // counts as unmarked.
        return ((BitmapDrawable) ((ImageView) selector).getDrawable()).getBitmap();
    }

    @Test
    public void tappingAnUnlockedClockStoresItAndOpensTheWallpaperChooserThenAnInterstitial() {
        // Clock 1 is unlocked up front, so the tap stores it instead of asking for an ad.
        suffixedPrefs("Lock").edit().putBoolean("LockBg_1", false).commit();
        loadFullScreenAds();
        PredefinedActivity predefined = open();

        tapRow(predefined.findViewById(R.id.recyclerPredefined), 0);
        // Row 0 is clock 1, stored as "1" both under clockKey and as the type; CustomizeActivity's
        // preview stores type "0" instead.
        assertEquals("1", prefs(R.string.predefinedPrefName).getString(app.getString(R.string.clockKey), null));
        assertEquals("1", prefs(R.string.activityPrefName).getString("type", null));
        Intent chooser = shadowOf(predefined).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(predefined, LWPWallpaperEngine.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // The launch left the interstitial's count one call short of its turn.
        wallpaperChosen(screen, chooser);
        assertFalse(predefined.isFinishing());
        // Within 10 ms the interstitial closes and the screen finishes.
        idle(10);
        assertTrue(predefined.isFinishing());
    }

    @Test
    public void tappingALockedClockPlaysTheRewardedAdAndUnlocksIt() {
        PredefinedActivity predefined = open();
        assertEquals(View.VISIBLE, row(predefined, 7, R.id.lockImage).getVisibility());

        // Row 3 is the native ad, so row 7 is clock 7.
        tapRow(predefined.findViewById(R.id.recyclerPredefined), 7);
        // Half a second lets the rewarded ad run and report its reward.
        idle(500);
        assertFalse(suffixedPrefs("Lock").getBoolean("LockBg_7", true));
        assertEquals(View.INVISIBLE, row(predefined, 7, R.id.lockImage).getVisibility());
        assertNull(shadowOf(predefined).getNextStartedActivity());
    }

    @Test
    public void tappingALockedClockWithNoRewardedAdReadyToasts() {
        // Owning no-ads leaves no rewarded ad ready, so the locked tap can only toast.
        buyNoAds();
        PredefinedActivity predefined = open();

        tapRow(predefined.findViewById(R.id.recyclerPredefined), 6);
        assertEquals(app.getString(R.string.no_ads_text), ShadowToast.getTextOfLatestToast());
        assertFalse(suffixedPrefs("Lock").contains("LockBg_7"));
    }

    @Test
    public void theLastClockChosenCarriesTheSelectionMark() {
        buyNoAds();
        prefs(R.string.predefinedPrefName).edit().putString(app.getString(R.string.clockKey), app.getString(R.string.clock_num)).commit();
        PredefinedActivity predefined = open();
        // With no-ads owned there is no native-ad row, so clock n sits at position n - 1; with 20
        // clocks the last is at 19.
        int last = Integer.parseInt(app.getString(R.string.clock_num)) - 1;

        assertNotNull(selectionMark(row(predefined, last, R.id.imgListItemPredefinedSelector)));
        assertNull(selectionMark(row(predefined, 0, R.id.imgListItemPredefinedSelector)));
    }
}
