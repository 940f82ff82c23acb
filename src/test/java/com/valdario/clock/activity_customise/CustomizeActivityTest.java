/*
 * Exercises CustomizeActivity: its five buttons open the background, ticks, hands, widgets and
 * position editors, the banner shows, and the live preview opens the wallpaper chooser and sets
 * type to "0". Returns from the chooser count toward the interstitial, which finishes the screen
 * when shown. Accepted editor results raise the in-app review counter, except at a multiple of the
 * threshold, where the review flow is asked for instead.
 */
package com.valdario.clock.activity_customise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.valdario.clock.AppTest;
import com.valdario.clock.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CustomizeActivityTest extends AppTest {

    @Test
    public void opensTheFiveEditorsAndTheLivePreviewWhoseOkCountsTowardTheInterstitialAndShowsTheBanner() {
        loadFullScreenAds();
        ActivityController<CustomizeActivity> screen = Robolectric.buildActivity(CustomizeActivity.class).setup();
        CustomizeActivity customize = screen.get();
        idle(100);
        int[] buttons = {R.id.imgSetBackground, R.id.imgSetClockBack, R.id.imgSetClockHands, R.id.imgSetClockWidgets, R.id.btnSetClockPosition};
        Class<?>[] editors = {BackgroundActivity.class, TicksActivity.class, HandsActivity.class, WidgetsActivity.class, PositionActivity.class};
        // buttons and editors are paired by index.
        for (int i = 0; i < buttons.length; i++) {
            customize.findViewById(buttons[i]).performClick();
            assertEquals(editors[i].getName(), shadowOf(customize).getNextStartedActivity().getComponent().getClassName());
        }

        ViewGroup banner = customize.findViewById(R.id.BannerHolder);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // Unlike the home and settings screens, this banner is VISIBLE.
        assertEquals(View.VISIBLE, banner.getVisibility());

        customize.findViewById(R.id.imgLivePreview).performClick();
        Intent chooser = shadowOf(customize).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals("0", prefs(R.string.activityPrefName).getString("type", null));

        // The launch left the interstitial's count one call short of its turn; closing the ad
        // finishes the screen. After it, only every fireRate-th OK shows one.
        wallpaperChosen(screen, chooser);
        idle(10);
        assertTrue(customize.isFinishing());
        // A fresh screen, since the first one is finishing; the same chooser intent is fed back on
        // each pass.
        screen = Robolectric.buildActivity(CustomizeActivity.class).setup();
        int fireRate = Integer.parseInt(app.getString(R.string.fireRate));
        for (int call = 1; call <= fireRate; call++) {
            wallpaperChosen(screen, chooser);
            idle(10);
            // Only the last pass finishes: with fireRate 3, calls 1 and 2 leave the screen open
            // and call 3 shows the ad.
            assertEquals(call == fireRate, screen.get().isFinishing());
        }
    }

    @Test
    public void onlyAcceptedEditsCountAndEveryThresholdThCountAsksForAReview() {
        CustomizeActivity customize = Robolectric.buildActivity(CustomizeActivity.class).setup().get();
        SharedPreferences review = suffixedPrefs(app.getString(R.string.inAppReviewAPISpName));
        String counter = app.getString(R.string.inAppReviewAPICounterKey);
        int threshold = app.getResources().getInteger(R.integer.inAppReviewAPIThresholdValue);
        // The counter starts at 1; an accepted result away from a threshold multiple raises it by
        // one.
        review.edit().putInt(counter, 1).commit();

        customize.findViewById(R.id.imgSetBackground).performClick();
        Intent editor = shadowOf(customize).getNextStartedActivity();
        // The same editor intent comes back first as cancelled, then as OK; only RESULT_OK counts.
        shadowOf(customize).receiveResult(editor, Activity.RESULT_CANCELED, null);
        assertEquals(1, review.getInt(counter, 0));
        shadowOf(customize).receiveResult(editor, Activity.RESULT_OK, null);
        assertEquals(2, review.getInt(counter, 0));

        // At a multiple of the threshold the review flow is asked for instead; the counter moves
        // only once the flow completes, and no review service runs here.
        review.edit().putInt(counter, threshold).commit();
        shadowOf(customize).receiveResult(editor, Activity.RESULT_OK, null);
        idle(100);
        assertEquals(threshold, review.getInt(counter, 0));
    }
}
