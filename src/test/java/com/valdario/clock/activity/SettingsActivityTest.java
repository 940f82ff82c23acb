/*
 * Checks SettingsActivity: the clock-back button opens a DialogShortcut whose checkbox, checked by
 * default, writes its state to cbx and lets the dialog close within half a second; the more-apps
 * button sends a view intent for link_to_channel, the privacy link opens PPActivity, and the
 * banner holds an AdView hidden beside the visible native ad.
 */
package com.valdario.clock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.android.gms.ads.AdView;
import com.valdario.clock.AppTest;
import com.valdario.clock.R;
import com.valdario.clock.helper.DialogShortcut;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SettingsActivityTest extends AppTest {

    @Test
    public void shortcutDialogStoresWhetherADoubleTapOpensTheApp() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.imgSetClockBack).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogShortcut && dialog.isShowing());

        CheckBox checkBox = dialog.findViewById(R.id.cbxSettings);
        assertTrue(checkBox.isChecked());
        checkBox.performClick();
        // Unchecking stores false at once; the default of true makes a missing key fail.
        assertFalse(prefs(R.string.sharedPrefName).getBoolean("cbx", true));
        // The dialog is gone only after the looper runs, so half a second passes first.
        idle(500);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void moreAppsAndPrivacyPolicyOpenAndTheBannerLoads() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Runs posted work, so the banner and native ad are in place.
        idle(100);

        View moreApps = settings.findViewById(R.id.imgMoreApps);
        assertEquals(View.VISIBLE, moreApps.getVisibility());
        moreApps.performClick();
        // getNextStartedActivity removes the intent from the queue, so the next call sees only the
        // privacy screen's.
        Intent link = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(app.getString(R.string.link_to_channel), link.getDataString());
        settings.findViewById(R.id.privacyPolicy).performClick();
        assertEquals(PPActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        ViewGroup banner = settings.findViewById(R.id.BannerHolder);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(app.getString(R.string.bannerAM), ((AdView) banner.getChildAt(0)).getText().toString());
        // The native ad shows too, so the banner stays hidden beside it.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.relativeNativeSmall).getVisibility());
        assertEquals(View.GONE, banner.getVisibility());
    }
}
