/*
 * Acts as the home screen. It opens the predefined clocks, the customiser and settings, and fills
 * its ad slots unless the no-ads purchase is recorded. On each resume, restartAd reads that flag
 * again and either requests a native ad and a banner from AdsSuperVisor, or destroys and hides
 * every ad view and the remove-ads button. The native and banner callbacks keep the two slots
 * apart: a shown native ad hides BannerHolder, and a loaded banner appears only while the native
 * container is hidden. It also stores screen size in preferences and destroys the InAppManager
 * instance in onDestroy.
 */
package com.valdario.clock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.valdario.clock.R;
import com.valdario.clock.activity_customise.CustomizeActivity;
import com.valdario.clock.inapp.InAppManager;
import com.valdario.clock.superVisor.AdsSuperVisor;

public class MainActivity extends Activity implements View.OnClickListener
        , AdsSuperVisor.BannerAdListener, AdsSuperVisor.InterstitialAdListener, AdsSuperVisor.NativeAdListener {

    Button imgPredefined, imgCustomize, removeAdsBtn, btnSettings;
    Typeface tf;
    RelativeLayout BannerHolder, mRelativeLayout;
    /**
     * Set when an interstitial shows; it makes the next resume skip one native ad request.
     */
    boolean backActivated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the layout fails to inflate, a toast is shown and finish is called.
        try {
            setContentView(R.layout.activity_main_activity);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.errorText), Toast.LENGTH_SHORT).show();
            finish();
        }
        findViews();
        setClicks();
        setTypeFace();
        calculateScreenSize();

        // An InAppManager is built only when none exists. Finished loading is then set to true,
        // reversing the false set by LauncherActivity.
        if (InAppManager.getInstance() == null) {
            new InAppManager(this, this);
        }
        if (InAppManager.getInstance() != null) {
            InAppManager.getInstance().setFinishedLoading(true);
        }
    }

    private void calculateScreenSize() {
        // Width comes from getMetrics, but height comes from getRealMetrics, which covers the full
        // display including system bars. The two stored values are therefore measured differently.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        SharedPreferences.Editor e = getSharedPreferences(getString(R.string.sharedPrefName),MODE_PRIVATE).edit();
        e.putInt("SCREEN_WIDTH", dm.widthPixels).apply();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        e.putInt("SCREEN_HEIGHT", dm.heightPixels).apply();
        e.apply();
    }

    private void findViews() {
        BannerHolder = findViewById(R.id.BannerHolder);
        mRelativeLayout = findViewById(R.id.relativeNativeSmall);
        imgPredefined = findViewById(R.id.imgPredefined);
        imgCustomize = findViewById(R.id.imgCustomize);
        removeAdsBtn = findViewById(R.id.removeAdsBtn);
        btnSettings = findViewById(R.id.imgSettings);
    }

    /**
     * removeAdsBtn is left out here; restartAd attaches its listener only while ads are enabled.
     */
    private void setClicks() {
        imgPredefined.setOnClickListener(this);
        imgCustomize.setOnClickListener(this);
        btnSettings.setOnClickListener(this);
    }

    private void setTypeFace() {
        tf = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));
        imgPredefined.setTypeface(tf);
        imgCustomize.setTypeface(tf);
        removeAdsBtn.setTypeface(tf);
        btnSettings.setTypeface(tf);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.privacyPolicy:
                Intent startPP = new Intent(this, PPActivity.class);
                startActivity(startPP);
                break;
            case R.id.imgPredefined:
                Intent startPre = new Intent(this, PredefinedActivity.class);
                startActivity(startPre);
                break;
            case R.id.imgCustomize:
                Intent startCustom = new Intent(this, CustomizeActivity.class);
                startActivity(startCustom);
                break;
            case R.id.imgSettings:
                Intent startSettings = new Intent(this, SettingsActivity.class);
                startActivity(startSettings);
                break;
            case R.id.removeAdsBtn:
                // Purchase index 0 is passed to beginPurchase. With no InAppManager, the user gets
                // the error toast instead.
                if (InAppManager.getInstance() != null) {
                    InAppManager.getInstance().beginPurchase(0);
                } else {
                    Toast.makeText(this, getString(R.string.errorText), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // An IllegalArgumentException from super.onResume is printed, and the ad setup below still
        // runs.
        try {
            super.onResume();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        AdsSuperVisor.Companion.setInApp(true);
        restartAd();
    }

    private void restartAd() {
        SharedPreferences boughtId = getSharedPreferences(getPackageName() + getString(R.string.shared_pref_in_app_name), Context.MODE_PRIVATE);
        boolean isAdRemoved = boughtId.getBoolean(getResources().getString(R.string.no_ads_id), false);
        if (!isAdRemoved) {
            if (removeAdsBtn != null)
                removeAdsBtn.setOnClickListener(this);
            AdsSuperVisor ads = AdsSuperVisor.Companion.getAdsInstance();
            ads.setInterstitialAdListener(this);
            ads.setNativeAdListener(this);
            ads.setBannerAdListener(this);

            // After an interstitial has shown, one resume skips the native request and clears the
            // flag. The banner is still requested on every resume.
            if (!backActivated) {
                ads.getNativeAd(this);
            } else {
                backActivated = false;
            }

            ads.getBanner(this, BannerHolder);
        } else {
            // With ads removed, the first child of BannerHolder is destroyed as an AdView and its
            // holder hidden.
            if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
                ((AdView) BannerHolder.getChildAt(0)).destroy();
                BannerHolder.setVisibility(View.GONE);
            }

            if (mRelativeLayout != null) {
                mRelativeLayout.setVisibility(View.GONE);
            }

            // The listener is cleared as well as the button hidden, so the button cannot start a
            // purchase.
            if (removeAdsBtn != null) {
                removeAdsBtn.setVisibility(View.GONE);
                removeAdsBtn.setOnClickListener(null);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdsSuperVisor.Companion.setInApp(false);
    }

    @Override
    public void onInterstitialClose(String adName) {

    }

    @Override
    public void onInterstitialLoaded(String adName) {

    }

    @Override
    public void onInterstitialShow(String adName) {
        backActivated = true;
    }

    @Override
    public void onNativeClicked() {
        AdsSuperVisor ads = AdsSuperVisor.Companion.getAdsInstance();
        // A clicked native ad is replaced by requesting a fresh one.
        ads.getNativeAd(this);
    }

    @Override
    public void onNativeLoaded(NativeAd nativeAd) {
        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.native_ad, null);
        AdsSuperVisor ads = AdsSuperVisor.Companion.getAdsInstance();
        // showNativeAD reports whether the native ad was placed in mRelativeLayout. The banner is
        // hidden when it was and shown when it was not.
        boolean isEnabled = ads.showNativeAD(adView, mRelativeLayout, nativeAd);
        if (isEnabled) {
            if (BannerHolder != null) {
                BannerHolder.setVisibility(View.GONE);
            }
        } else {
            if (BannerHolder != null)
                BannerHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBannerClicked() {
        AdsSuperVisor ads = AdsSuperVisor.Companion.getAdsInstance();
        ads.bannerClick(this, BannerHolder);
    }

    @Override
    public void onBannerLoaded() {
        // A loaded banner is shown only while the native container is not visible, so the two ads
        // do not appear together.
        if (BannerHolder != null && mRelativeLayout != null) {
            boolean isVisible = mRelativeLayout.getVisibility() == View.VISIBLE;
            if (!isVisible) {
                BannerHolder.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBannerFailedToLoad() {
        // A failed banner leaves its slot hidden until a later load succeeds.
        if (BannerHolder != null)
            BannerHolder.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
        Runtime.getRuntime().gc();
        // ExitAd in the package's ".Exit" preferences is reset to false each time this activity is
        // destroyed.
        SharedPreferences.Editor exitEditor = getSharedPreferences(getPackageName() + ".Exit", MODE_PRIVATE).edit();
        exitEditor.putBoolean("ExitAd", false).apply();
        if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
        }
        // The shared InAppManager is destroyed here, so a new one must be built on the next
        // launch.
        if (InAppManager.getInstance() != null) {
            InAppManager.getInstance().destroy();
        }
    }
}
