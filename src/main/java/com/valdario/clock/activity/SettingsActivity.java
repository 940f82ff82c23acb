/*
 * Settings screen with buttons for a shortcut dialog, a more-apps link, the privacy policy and
 * back. On each resume it either removes the banner and native holders, when the stored no-ads
 * flag is true, or registers itself as interstitial, native and banner listener and requests both
 * ads. A shown native ad hides the banner, and a loaded banner is revealed only while the native
 * holder is not visible. The back button tries an interstitial first and finishes from
 * onInterstitialClose when one appears.
 */
package com.valdario.clock.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.valdario.clock.R;
import com.valdario.clock.helper.DialogShortcut;
import com.valdario.clock.superVisor.AdsSuperVisor;

public class SettingsActivity extends Activity implements View.OnClickListener, AdsSuperVisor.BannerAdListener, AdsSuperVisor.InterstitialAdListener, AdsSuperVisor.NativeAdListener {

    /**
     * The Banner holder and the native ad holder.
     */
    RelativeLayout BannerHolder, mRelativeLayout;

    /**
     * The Img more apps and the settings button.
     */
    Button imgMoreApps, imgSettings;

    /**
     * The Back activated.
     */
    boolean backActivated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If inflating the layout throws, an error toast is shown and the activity is asked to
        // finish.
        try {
            setContentView(R.layout.activity_setting);
        } catch (Exception E) {
            Toast.makeText(SettingsActivity.this, SettingsActivity.this.getString(R.string.errorText), Toast.LENGTH_SHORT).show();
            SettingsActivity.this.finish();
        }

        initViews();
    }

    private void initViews() {
        imgMoreApps = findViewById(R.id.imgMoreApps);
        imgMoreApps.setOnClickListener(this);
        imgSettings = findViewById(R.id.imgSetClockBack);
        imgSettings.setOnClickListener(this);
        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));
        imgMoreApps.setTypeface(typeface);
        imgSettings.setTypeface(typeface);


        // The has_more_apps string resource decides visibility: "0" hides the button and any other
        // integer shows it. A non-numeric value throws NumberFormatException.
        if (Integer.parseInt(this.getString(R.string.has_more_apps)) == 0) {
            imgMoreApps.setVisibility(View.GONE);
        } else {
            imgMoreApps.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.privacyPolicy).setOnClickListener(this);
        mRelativeLayout = findViewById(R.id.relativeNativeSmall);
        BannerHolder = findViewById(R.id.BannerHolder);
        findViewById(R.id.imgBackCustomise).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The settings button opens DialogShortcut.
            case R.id.imgSetClockBack: {
                (new DialogShortcut(this)).show();
                break;
            }
            case R.id.imgBackCustomise:
                // When showAd puts an interstitial on screen, finishing is left to
                // onInterstitialClose.
                if (!AdsSuperVisor.Companion.getAdsInstance().showAd(SettingsActivity.this)) {
                    SettingsActivity.this.finish();
                }
                break;

            case R.id.imgMoreApps:
                try {
                    // Opens the channel link with ACTION_VIEW. If no app handles it,
                    // ActivityNotFoundException is only logged.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.link_to_channel))));

                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.privacyPolicy: {
                Intent intent = new Intent(this, PPActivity.class);
                startActivity(intent);
                break;
            }
        }
    }


    @Override
    public void onBackPressed() {
        // The back key finishes without offering an interstitial.
        SettingsActivity.this.finish();
    }


    @Override
    protected void onResume() {

        // An IllegalArgumentException from super.onResume is swallowed so the ad setup below still
        // runs.
        try {
            super.onResume();
        } catch (IllegalArgumentException ignored) {
        }
        AdsSuperVisor.Companion.setInApp(true);
        restartAd();
    }

    private void restartAd() {
        SharedPreferences mPrefs = getSharedPreferences(getPackageName() + getString(R.string.shared_pref_in_app_name), Context.MODE_PRIVATE);
        boolean noadstatus = mPrefs.getBoolean(getResources().getString(R.string.no_ads_id), false);
        if (noadstatus) {
            // With no-ads set, the banner holder's first child is taken to be an AdView and
            // destroyed before the holder is hidden. The native holder is hidden as well.
            if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
                ((AdView) BannerHolder.getChildAt(0)).destroy();
                BannerHolder.setVisibility(View.GONE);
            }
            if (mRelativeLayout != null) {
                mRelativeLayout.setVisibility(View.GONE);
            }
        } else {
            AdsSuperVisor.Companion.getAdsInstance().setInterstitialAdListener(this);
            AdsSuperVisor.Companion.getAdsInstance().setNativeAdListener(this);
            AdsSuperVisor.Companion.getAdsInstance().setBannerAdListener(this);
            // backActivated is set by onInterstitialShow, so one native request is skipped after
            // an interstitial and the flag is cleared.
            if (!backActivated) {

                AdsSuperVisor.Companion.getAdsInstance().getNativeAd(this);
            } else {
                backActivated = false;
            }
            // A banner is requested into BannerHolder on every resume while ads are enabled.
            AdsSuperVisor.Companion.getAdsInstance().getBanner(this, BannerHolder);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdsSuperVisor.Companion.setInApp(false);


    }

    @Override
    public void onInterstitialLoaded(String type) {

    }

    @Override
    public void onInterstitialShow(String type) {
        backActivated = true;

    }

    @Override
    public void onInterstitialClose(String type) {
        SettingsActivity.this.finish();

    }

    @Override
    public void onNativeClicked() {
        // A clicked native ad triggers a fresh native request.
        AdsSuperVisor.Companion.getAdsInstance().getNativeAd(this);


    }

    @Override
    public void onNativeLoaded(NativeAd nativeContentAd) {
        // A new native_ad view is inflated without a parent and passed to showNativeAD. A true
        // result hides the banner, and a false result shows the banner holder as a fallback.
        boolean isShowing = AdsSuperVisor.Companion.getAdsInstance().showNativeAD((NativeAdView) getLayoutInflater().inflate(R.layout.native_ad, null), mRelativeLayout, nativeContentAd);
        if (isShowing) {
            if (BannerHolder != null) {
                BannerHolder.setVisibility(View.GONE);
            }
        } else {
            if (BannerHolder != null) {
                BannerHolder.setVisibility(View.VISIBLE);

            }
        }


    }

    @Override
    public void onBannerClicked() {
        AdsSuperVisor.Companion.getAdsInstance().bannerClick(this, BannerHolder);

    }

    @Override
    public void onBannerLoaded() {
        // The banner is revealed only when the native holder exists and is not visible. If the
        // native holder is null, the banner's visibility stays unchanged.
        if (BannerHolder != null && (mRelativeLayout != null && mRelativeLayout.getVisibility() != View.VISIBLE)) {


            BannerHolder.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder != null) {

            BannerHolder.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
        Runtime.getRuntime().gc();
        // Destroys the AdView in the banner holder, using the same first-child cast as restartAd.
        if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
        }

    }


}
