package com.valdario.clock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.valdario.clock.inapp.InAppManager;
import com.valdario.clock.superVisor.AdsSuperVisor;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

/**
 * Base of the app's tests: one fresh app per test, with the process-wide ad and billing state
 * reset, as on a new start of the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshAdsAndBilling() throws Exception {
        AdsSuperVisor fresh = new AdsSuperVisor(), ads = AdsSuperVisor.Companion.getAdsInstance();
        for (Field field : AdsSuperVisor.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(ads, field.get(fresh));
            }
        }
        InAppManager.instance = null;
        BillingClient.BOUGHT.clear();
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected SharedPreferences prefs(int nameId) {
        return app.getSharedPreferences(app.getString(nameId), Context.MODE_PRIVATE);
    }

    protected SharedPreferences suffixedPrefs(String suffix) {
        return app.getSharedPreferences(app.getPackageName() + suffix, Context.MODE_PRIVATE);
    }

    protected boolean noAdsBought() {
        return suffixedPrefs(app.getString(R.string.shared_pref_in_app_name)).getBoolean(app.getString(R.string.no_ads_id), false);
    }

    protected void buyNoAds() {
        suffixedPrefs(app.getString(R.string.shared_pref_in_app_name)).edit().putBoolean(app.getString(R.string.no_ads_id), true).commit();
    }

    /** Loads the start (app-open) ad and, after it, the interstitial, as the launch does. */
    protected void loadFullScreenAds() {
        AdsSuperVisor ads = AdsSuperVisor.Companion.getAdsInstance();
        ads.setStartValues(app);
        ads.initAdsAndStartAd(app);
        idle(10);
    }

    /** The wallpaper chooser's OK in the host's order: the screen is paused, gets the result, then resumes. */
    protected static void wallpaperChosen(ActivityController<? extends Activity> screen, Intent chooser) {
        screen.pause();
        shadowOf(screen.get()).receiveResult(chooser, Activity.RESULT_OK, null);
        screen.resume();
    }

    /** The row at this adapter position, scrolled into view. */
    protected static View rowAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger tap on the row at this adapter position. */
    protected static void tapRow(RecyclerView list, int position) {
        View row = rowAt(list, position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
