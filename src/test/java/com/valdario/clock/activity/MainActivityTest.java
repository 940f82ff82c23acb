/*
 * Checks MainActivity's home screen: its three buttons open the predefined, customize and settings
 * screens, it stores the display size in the shared preferences, and the banner stays hidden while
 * the small native ad shows. The remove-ads button records the purchase only once the no-ads id is
 * in BillingClient.BOUGHT, and an already owned purchase is picked up at start and hides all ad UI
 * after a pause and resume.
 */
package com.valdario.clock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.valdario.clock.AppTest;
import com.valdario.clock.R;
import com.valdario.clock.activity_customise.CustomizeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    @Test
    public void homeOpensItsScreensStoresTheScreenSizeAndKeepsBannerAndNativeAdExclusive() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main looper's posted work before the asserts.
        idle(100);

        main.findViewById(R.id.imgPredefined).performClick();
        assertEquals(PredefinedActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.imgCustomize).performClick();
        assertEquals(CustomizeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.imgSettings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(main.getResources().getDisplayMetrics().widthPixels, prefs(R.string.sharedPrefName).getInt("SCREEN_WIDTH", 0));
        assertTrue(prefs(R.string.sharedPrefName).getInt("SCREEN_HEIGHT", 0) > 1);

        ViewGroup nativeHolder = main.findViewById(R.id.relativeNativeSmall), banner = main.findViewById(R.id.BannerHolder);
        assertEquals(View.VISIBLE, nativeHolder.getVisibility());
        assertTrue(nativeHolder.getChildAt(0) instanceof NativeAdView);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // Both ads are in place, yet only the native one shows.
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void removeAdsStaysUnpaidUntilTheSkuIsBoughtThenStoresAndAcknowledgesIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);

        main.findViewById(R.id.removeAdsBtn).performClick();
        idle(100);
        // With the id not in BillingClient.BOUGHT the click leaves the flag unset and shows no
        // toast.
        assertFalse(noAdsBought());
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // Owning the no-ads id makes the same click store the flag and toast purchase_successful.
        BillingClient.BOUGHT.add(app.getString(R.string.no_ads_id));
        main.findViewById(R.id.removeAdsBtn).performClick();
        idle(100);
        assertTrue(noAdsBought());
        assertEquals(app.getString(R.string.purchase_successful), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownedNoAdsIsRestoredAtConnectionAndHidesAllAdUi() {
        BillingClient.BOUGHT.add(app.getString(R.string.no_ads_id));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(100);
        // The flag is written during setup from the owned purchase, without any click.
        assertTrue(noAdsBought());

        // The asserts follow a pause and resume, after the flag was stored at setup.
        controller.pause().resume();
        MainActivity main = controller.get();
        assertEquals(View.GONE, main.findViewById(R.id.removeAdsBtn).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.relativeNativeSmall).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.BannerHolder).getVisibility());
    }
}
