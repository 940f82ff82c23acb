/*
 * Serves as the customisation menu: each button opens a picker (background, ticks, hands, widgets,
 * position) for a result, or opens the system live-wallpaper chooser for this app's engine. An OK
 * result from any picker advances a stored counter that decides when the Play in-app review dialog
 * appears. A banner is loaded on each resume unless ads were removed, and leaving through the back
 * icon tries an interstitial first, finishing on close. Setting the wallpaper also tries an
 * interstitial.
 */
package com.valdario.clock.activity_customise;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.valdario.clock.R;
import com.valdario.clock.lwp.LWPWallpaperEngine;
import com.valdario.clock.superVisor.AdsSuperVisor;

public class CustomizeActivity extends Activity implements View.OnClickListener, AdsSuperVisor.BannerAdListener, AdsSuperVisor.InterstitialAdListener{
    TextView txtCustomise;
    ImageView imgBack;
    /**
     * The request codes are all distinct, so onActivityResult can tell which screen returned.
     */
    private final static int BG_CODE = 1458, TICKS_CODE = 2358, HANDS_CODE = 2390, WIDGET_CODE = 7634, POSITION_CODE = 6281, WALLPAPER_REQUEST_CODE = 100;
    Button imgSetBackground, imgSetClockTicks, imgSetClockHands, imgSetClocksWidgets, imgLivePreview, btnClockPosition;
    RelativeLayout BannerHolder;
    Typeface tf;
    /**
     * The review handle is fetched once at creation and reused for every later review launch.
     */
    private ReviewManager reviewManager;
    private ReviewInfo reviewInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize);
        Init();
        setClicks();
        setFont();
        createReviewManager();
    }
    private void setFont() {
        tf = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));
        txtCustomise.setTypeface(tf);
        imgSetBackground.setTypeface(tf);
        imgSetClockTicks.setTypeface(tf);
        imgSetClockHands.setTypeface(tf);
        imgSetClocksWidgets.setTypeface(tf);
        imgLivePreview.setTypeface(tf);
        btnClockPosition.setTypeface(tf);
    }
    private void setClicks() {
        imgBack.setOnClickListener(this);
        btnClockPosition.setOnClickListener(this);
        imgLivePreview.setOnClickListener(this);
        imgSetClocksWidgets.setOnClickListener(this);
        imgSetClockHands.setOnClickListener(this);
        imgSetClockTicks.setOnClickListener(this);
        imgSetBackground.setOnClickListener(this);
    }
    private void Init() {
        BannerHolder = findViewById (R.id.BannerHolder);
        txtCustomise = findViewById(R.id.txtCustomise);
        imgSetBackground = findViewById(R.id.imgSetBackground);
        imgSetClockTicks = findViewById(R.id.imgSetClockBack);
        imgSetClockHands = findViewById(R.id.imgSetClockHands);
        imgSetClocksWidgets = findViewById(R.id.imgSetClockWidgets);
        imgLivePreview = findViewById(R.id.imgLivePreview);
        btnClockPosition = findViewById(R.id.btnSetClockPosition);
        imgBack = findViewById(R.id.imgBackCustomise);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgSetBackground :
                startActivityForResult(new Intent (CustomizeActivity.this, BackgroundActivity.class), BG_CODE);
                break;
            case R.id.imgSetClockBack :
                startActivityForResult(new Intent (CustomizeActivity.this, TicksActivity.class), TICKS_CODE);
                break;
            case R.id.imgSetClockHands :
                startActivityForResult(new Intent (CustomizeActivity.this, HandsActivity.class), HANDS_CODE);
                break;
            case R.id.imgSetClockWidgets :
                startActivityForResult(new Intent (CustomizeActivity.this, WidgetsActivity.class), WIDGET_CODE);
                break;
            case R.id.btnSetClockPosition :
               startActivityForResult(new Intent (CustomizeActivity.this, PositionActivity.class), POSITION_CODE);
                break;
            case R.id.imgLivePreview:
                try {
                    // Writes "type" = "0" to the activity preferences before opening the chooser.
                    // If the device cannot handle the intent, the exception is caught and a toast
                    // is shown instead.
                    Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,new ComponentName(CustomizeActivity.this, LWPWallpaperEngine.class));
                    SharedPreferences prefsActivity = getSharedPreferences(getString(R.string.activityPrefName), MODE_PRIVATE);
                    prefsActivity.edit().putString("type", "0").apply();
                    startActivityForResult(intent, WALLPAPER_REQUEST_CODE);
                } catch (Exception ignored) {
                    Toast.makeText(CustomizeActivity.this, getString(R.string.previewNotAvailableText), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imgBackCustomise :
                // When showAd returns false, the screen closes here. Otherwise onInterstitialClose
                // closes it after the ad.
                if(!AdsSuperVisor.Companion.getAdsInstance().showAd(CustomizeActivity.this)) {
                    System.gc();
                    Runtime.getRuntime().gc();
                    finish();
                }
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK counts, so cancelling a picker neither shows the review nor advances its
        // counter.
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case BG_CODE:
                case TICKS_CODE:
                case HANDS_CODE:
                case WIDGET_CODE:
                case POSITION_CODE:
                    checkIfToShowReview();
                    break;
            }
        }

        // After the wallpaper is set an interstitial may follow; if this activity is the
        // registered listener, closing it finishes this screen. The result comes before onResume.
        if(resultCode == Activity.RESULT_OK && requestCode == WALLPAPER_REQUEST_CODE) {
            // Re-marks the app as in the foreground before showing the ad, since onResume has not
            // run yet.
            AdsSuperVisor.Companion.setInApp(true);
            AdsSuperVisor.Companion.getAdsInstance().showAd(CustomizeActivity.this);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();

        AdsSuperVisor.Companion.setInApp(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AdsSuperVisor.Companion.setInApp( true );

        // Runs on every resume, so the listeners are registered again and a banner is requested
        // each time the screen returns.
        restartAd();
    }

    private void restartAd() {
        SharedPreferences prefsInApp = getSharedPreferences( getPackageName() + getString( R.string.shared_pref_in_app_name ), MODE_PRIVATE );
        boolean isAdRemoved = prefsInApp.getBoolean( getResources().getString( R.string.no_ads_id ), false);
        if(!isAdRemoved) {
            AdsSuperVisor.Companion.getAdsInstance().setInterstitialAdListener(CustomizeActivity.this);
            AdsSuperVisor.Companion.getAdsInstance().setBannerAdListener(CustomizeActivity.this);
            AdsSuperVisor.Companion.getAdsInstance().getBanner(CustomizeActivity.this, BannerHolder);
        }
    }
    @Override
    public void onBackPressed() {
        System.gc();
        Runtime.getRuntime().gc();
        finish();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
        Runtime.getRuntime().gc();
        // The first child of the holder is treated as the loaded AdView and destroyed with the
        // screen.
        if(BannerHolder != null && BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
        }
    }
    @Override
    public void onInterstitialLoaded(String id) {

    }

    @Override
    public void onInterstitialClose(String id) {
        System.gc();
        Runtime.getRuntime().gc();
        finish();
    }

    @Override
    public void onInterstitialShow(String id) {

    }
    @Override
    public void onBannerLoaded() {
        // The holder is shown only once a banner has loaded and is hidden on failure, so no empty
        // space stays.
        if(BannerHolder!=null) {
            BannerHolder.setVisibility ( View.VISIBLE );
        }
    }

    @Override
    public void onBannerFailedToLoad() {
        if(BannerHolder!=null) {
            BannerHolder.setVisibility ( View.GONE );
        }
    }

    @Override
    public void onBannerClicked() {
        // Passes the click on to the ads instance along with the holder that contains the banner.
        AdsSuperVisor.Companion.getAdsInstance().bannerClick(CustomizeActivity.this, BannerHolder);
    }

    // In-app review code starts here
    private void createReviewManager() {
        reviewManager = ReviewManagerFactory.create(this);
        requestReviewInfo();
    }
    /**
     * Fetched once at creation. On failure reviewInfo stays null and launchReviewFlow does nothing.
     */
    private void requestReviewInfo() {
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(requestReview -> {
            if (requestReview.isSuccessful()) {
                reviewInfo = requestReview.getResult();
            } else reviewInfo = null;
        });
    }
    private void launchReviewFlow() {
        if (reviewInfo != null && reviewManager != null) {
            Task<Void> flow = reviewManager.launchReviewFlow(CustomizeActivity.this, reviewInfo);
            // The counter advances only when the review flow completes successfully. If reviewInfo
            // is null or the flow fails, the count stays on a multiple of the threshold, so the
            // next OK result tries again.
            flow.addOnCompleteListener(task -> {
                if (task.isSuccessful()) incCount();
            });
        }
    }
    /**
     * Example with a threshold of 5: a count of 0 launches the review and becomes 1 on success,
     * counts 1 to 4 each advance by one, and 5 launches it again.
     */
    private void checkIfToShowReview() {
        SharedPreferences sp = getSharedPreferences(getPackageName() + getString(R.string.inAppReviewAPISpName), MODE_PRIVATE);
        int count = sp.getInt(getString(R.string.inAppReviewAPICounterKey), 0);
        if (count % getResources().getInteger(R.integer.inAppReviewAPIThresholdValue) == 0) launchReviewFlow();
        else incCount();
    }
    /**
     * Reads the stored count, defaulting to 0, and saves count + 1 under the same key.
     */
    private void incCount() {
        SharedPreferences sp = getSharedPreferences(getPackageName() + getString(R.string.inAppReviewAPISpName), MODE_PRIVATE);
        int count = sp.getInt(getString(R.string.inAppReviewAPICounterKey), 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(getString(R.string.inAppReviewAPICounterKey), count + 1);
        editor.apply();
    }
}
