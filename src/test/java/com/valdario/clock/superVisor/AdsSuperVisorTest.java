package com.valdario.clock.superVisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.valdario.clock.AppTest;
import com.valdario.clock.R;
import com.valdario.clock.activity.PPActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class AdsSuperVisorTest extends AppTest implements AdsSuperVisor.InterstitialAdListener {

    /**
     * A shared singleton, so state set by one call, such as a spent start ad or the call count,
     * carries into the next call in the same test.
     */
    private final AdsSuperVisor ads = AdsSuperVisor.Companion.getAdsInstance();
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Override
    public void onInterstitialLoaded(String message) {
        events.add("loaded " + message);
    }

    @Override
    public void onInterstitialShow(String message) {
        events.add("shown " + message);
    }

    @Override
    public void onInterstitialClose(String message) {
        events.add("closed " + message);
    }

    @Before
    public void openAScreen() {
        activity = Robolectric.buildActivity(PPActivity.class).setup().get();
        ads.setInterstitialAdListener(this);
    }

    @Test
    public void startAdLoadsAtLaunchAndShowsOnce() {
        loadFullScreenAds();
        String start = app.getString(R.string.StartAd);
        assertTrue(events.contains("loaded " + start));

        assertTrue(ads.showStartAd(activity));
        idle(10);
        assertTrue(events.contains("shown " + start));
        assertEquals("closed " + start, events.get(events.size() - 1));
        // A shown start ad is spent: the next launch loads a new one.
        assertFalse(ads.showStartAd(activity));
        // Launching again loads a fresh start ad, which can then be shown.
        ads.initAdsAndStartAd(app);
        idle(10);
        assertTrue(ads.showStartAd(activity));
    }

    @Test
    public void interstitialShowsOnEveryFireRateThCallOnly() {
        loadFullScreenAds();
        int fireRate = Integer.parseInt(app.getString(R.string.fireRate));
        List<Boolean> shown = new ArrayList<>();
        // The loop makes 2 * fireRate + 1 calls. Were fireRate 3, that is 7 calls, and only calls
        // 0, 3 and 6 may show.
        for (int call = 0; call < 2 * fireRate + 1; call++) {
            shown.add(ads.showAd(activity));
            idle(10);
        }
        for (int call = 0; call < shown.size(); call++) {
            // The message names the call, so a failure shows which position broke the pattern.
            assertEquals("call " + call, call % fireRate == 0, shown.get(call));
        }
    }

    @Test
    public void interstitialsComeBackAfterReloadsFailWhileOffline() {
        loadFullScreenAds();
        int fireRate = Integer.parseInt(app.getString(R.string.fireRate));
        assertTrue(ads.showAd(activity));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        idle(10);
        // A full fireRate of calls while offline, so the reloads tried in this window fail.
        for (int call = 0; call < fireRate; call++) {
            ads.showAd(activity);
            idle(10);
        }

        shadowOf(connectivity).setActiveNetworkInfo(online);
        boolean shown = false;
        // Two fire-rate cycles after reconnecting, with any single show passing the test.
        for (int call = 0; call < 2 * fireRate; call++) {
            shown |= ads.showAd(activity);
            idle(10);
        }
        assertTrue(shown);
    }

    @Test
    public void aRewardedAdWaitsForAScreenToShowOn() {
        ads.loadAdMobRewardAd(app);
        idle(10);
        // With no activity to show on, the loaded rewarded ad must stay loaded.
        ads.showAdReward(null);
        assertTrue(ads.isAdMobRewardLoaded(app));
    }

    @Test
    public void noAdsFlagOrALeftScreenGatesTheAds() {
        loadFullScreenAds();
        AdsSuperVisor.Companion.setInApp(false);
        assertFalse(ads.showStartAd(activity));
        assertFalse(ads.showAd(activity));

        AdsSuperVisor.Companion.setInApp(true);
        // With in-app on but no-ads bought, neither full-screen ad shows. The banner view is still
        // added to the holder, but no unit id is ever set on it.
        buyNoAds();
        assertFalse(ads.showStartAd(activity));
        assertFalse(ads.showAd(activity));
        RelativeLayout holder = new RelativeLayout(activity);
        ads.getBanner(activity, holder);
        idle(10);
        assertNull(((AdView) holder.getChildAt(0)).getAdUnitId());
    }
}
