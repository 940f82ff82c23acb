/*
 * Runs the splash screen: a countdown of R.integer.loading_time_ms keeps a loading indicator up
 * while AdsSuperVisor and InAppManager start, then opens MainActivity. A start ad can end the wait
 * early: once onInterstitialLoaded reports it, the next tick with at least 3000 ms left shows it,
 * and its close opens MainActivity. The lifecycle callbacks share the timer fields, showAppStart
 * and resumeCounter, so a pause and resume swaps the first timer for a second one that runs from
 * the saved remaining time.
 */
package com.valdario.clock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.valdario.clock.R;
import com.valdario.clock.helper.CountDownTimer;
import com.valdario.clock.inapp.InAppManager;
import com.valdario.clock.superVisor.AdsSuperVisor;
import com.wang.avi.AVLoadingIndicatorView;

public class LauncherActivity extends Activity implements AdsSuperVisor.InterstitialAdListener, InAppManager.InAppConnectionListener {

    /**
     * mCountDownTimer is the first loading timer; interstitialCountDown is the one-second wait
     * started when onFinish manages to show the start ad.
     */
    CountDownTimer mCountDownTimer, interstitialCountDown;
    CountDownTimer mCountDownTimerSecond = null;
    AVLoadingIndicatorView avi;
    /**
     * remainingLoadingTime follows the first timer's ticks, is held at 2000 or more, and seeds the
     * second timer.
     */
    long loadingTime, remainingLoadingTime;
    /**
     * showAppStart stays true until the launch hands over to MainActivity. resumeCounter is set
     * when onPause pauses the first timer and cleared once a start ad or the final wait takes
     * over.
     */
    boolean showAppStart, resumeCounter, startAdLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        AdsSuperVisor ads = AdsSuperVisor.Companion.getAdsInstance();
        ads.setStartValues(getApplicationContext());
        new InAppManager(this, this);
        if (InAppManager.getInstance() != null) {
            InAppManager.getInstance().setInAppConnectionListener(this);
            InAppManager.getInstance().setFinishedLoading(false);
        }
        showAppStart = true;
        startAdLoaded = false;
        resumeCounter = false;
        initLoading();

        // The lock preferences are written only while IsLockSet is missing or false.
        SharedPreferences lockSP = getSharedPreferences(getPackageName() + "Lock", Context.MODE_PRIVATE);
        if (lockSP != null) {
            if (!lockSP.getBoolean("IsLockSet", false)) {
                setUnlockedClocks(lockSP);
            }
        }
    }

    private void setUnlockedClocks(SharedPreferences lockSP) {
        SharedPreferences.Editor e = lockSP.edit();
        // i runs from 1 to 6, giving the keys LockBg_1 to LockBg_6. IsLockSet goes into the same
        // apply, so later launches skip this.
        for (int i = 1; i < 7; i++) {
            e.putBoolean("LockBg_" + i, false);
        }
        e.putBoolean("IsLockSet", true);
        e.apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            AdsSuperVisor.Companion.setInApp(true);
            // On return from a pause, the paused first timer is dropped and a second timer runs
            // from the remaining time saved in remainingLoadingTime.
            if (showAppStart && resumeCounter) {
                mCountDownTimer.cancel();
                startSecondTimer();
            } else if (mCountDownTimer != null && resumeCounter) {
                mCountDownTimer.resume();
            }
        } catch (Exception ignored) {

        }
    }

    private void startSecondTimer() {
        mCountDownTimerSecond = new CountDownTimer(remainingLoadingTime, 200) {
            @Override
            public void onTick(long millisUntilFinished) {
                // loadingTime - millisUntilFinished <= loadingTime - 3000 reduces to
                // millisUntilFinished >= 3000. For example, with 5000 ms left a loaded start ad is
                // shown, but with 2500 ms left the timer runs out instead.
                if (loadingTime - millisUntilFinished <= loadingTime - 3000 && startAdLoaded) {
                    showStartAd();
                }
                if (millisUntilFinished < 501) {
                    avi.hide();
                }
            }

            @Override
            public void onFinish() {
                // At the end the start ad gets a last try. If showStartAd returns false,
                // MainActivity opens at once; otherwise a one-second countdown follows.
                AdsSuperVisor ads = AdsSuperVisor.Companion.getAdsInstance();
                if (!ads.showStartAd(LauncherActivity.this)) {
                    showAppStart = false;
                    mCountDownTimerSecond = null;
                    startMain();
                } else {
                    startInterstitialCountDown();
                }
            }
        };
        mCountDownTimerSecond.start();
    }

    private void initLoading() {
        showAppStart = true;
        loadingTime = getResources().getInteger(R.integer.loading_time_ms);
        remainingLoadingTime = loadingTime;
        avi = findViewById(R.id.avi);
        mCountDownTimer = new CountDownTimer(loadingTime, 250) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingLoadingTime = millisUntilFinished;
                // Same 3000 ms rule as in the second timer.
                if (loadingTime - millisUntilFinished <= loadingTime - 3000 && startAdLoaded) {
                    showStartAd();
                }
                // The clamp comes after the ad check, so it never delays the ad. It gives a
                // resumed second timer at least 2000 ms: paused with 800 ms left, the timer
                // restarts with 2000 ms.
                if (remainingLoadingTime < 2000) {
                    remainingLoadingTime = 2000;
                }
                if (millisUntilFinished < 501) {
                    avi.hide();
                }
            }

            @Override
            public void onFinish() {
                AdsSuperVisor ads = AdsSuperVisor.Companion.getAdsInstance();
                if (!ads.showStartAd(LauncherActivity.this)) {
                    showAppStart = false;
                    mCountDownTimer = null;
                    startMain();
                } else {
                    startInterstitialCountDown();
                }
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Back presses are ignored, so loading ends only through the timers or the ad callbacks.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdsSuperVisor.Companion.setInApp(false);
        if (mCountDownTimer != null) {
            mCountDownTimer.pause();
            resumeCounter = true;
        }
        // A running second timer is dropped as well; onResume starts a new one.
        if (mCountDownTimerSecond != null) {
            mCountDownTimerSecond.cancel();
        }
        // Dropping this timer means the one-second fallback cannot fire while the activity is
        // paused.
        if (interstitialCountDown != null) {
            interstitialCountDown.cancel();
            interstitialCountDown = null;
        }
    }

    private void startMain() {
        Intent startMain = new Intent(this, MainActivity.class);
        startActivity(startMain);
        finish();
    }

    @Override
    public void onInterstitialLoaded(String adName) {
        // Only an interstitial whose name matches R.string.StartAd, ignoring case, enables the
        // early start ad.
        if (adName.equalsIgnoreCase(getString(R.string.StartAd))) {
            startAdLoaded = true;
        }
    }

    @Override
    public void onInterstitialShow(String adName) {

    }

    private void showStartAd() {
        // Both loading timers are cancelled first so that no later tick or onFinish tries the ad
        // again or opens MainActivity a second time.
        clearTimers();
        avi.hide();
        resumeCounter = false;
        AdsSuperVisor ads = AdsSuperVisor.Companion.getAdsInstance();
        // If the supervisor does not show the ad, MainActivity opens straight away; otherwise
        // onInterstitialClose opens it.
        if (!ads.showStartAd(LauncherActivity.this)) {
            showAppStart = false;
            startMain();
        }
    }

    private void clearTimers() {
        if (this.mCountDownTimer != null) {
            this.mCountDownTimer.cancel();
            this.mCountDownTimer = null;
        }

        if (this.mCountDownTimerSecond != null) {
            this.mCountDownTimerSecond.cancel();
            this.mCountDownTimerSecond = null;
        }
    }

    @Override
    public void onInterstitialClose(String adName) {
        startMain();
    }

    @Override
    public void connectionStatus(boolean isConnected) {

        // Ads are set up only while the no-ads flag in the in-app preferences is unset. This
        // happens whether or not billing connected; a failed connection only adds a toast.
        SharedPreferences boughtId = getSharedPreferences(getPackageName() + getString(R.string.shared_pref_in_app_name), Context.MODE_PRIVATE);
        boolean isAdRemoved = boughtId.getBoolean(getResources().getString(R.string.no_ads_id), false);
        if (!isAdRemoved) {
            AdsSuperVisor ads = AdsSuperVisor.Companion.getAdsInstance();
            ads.initAdsAndStartAd(this);
            ads.setInterstitialAdListener(this);
        }
        if (!isConnected) {
            Toast.makeText(this, getResources().getString(R.string.inapp_connection_failed), Toast.LENGTH_LONG).show();
        }
    }

    private void startInterstitialCountDown() {
        // No work runs on the ticks; after 1000 ms MainActivity opens even if onInterstitialClose
        // has not been called.
        interstitialCountDown = new CountDownTimer(1000, 250) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                resumeCounter = false;
                showAppStart = false;
                startMain();
            }
        };
        interstitialCountDown.start();
    }
}
