/*
 * Shows the privacy policy with tappable links in its body and link text views. It registers as
 * AdsSuperVisor's interstitial listener, so an interstitial closing finishes the screen, just as a
 * back press does, and it reports resume and pause through setInApp.
 */
package com.valdario.clock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.valdario.clock.R;
import com.valdario.clock.superVisor.AdsSuperVisor;

public class PPActivity extends Activity implements AdsSuperVisor.InterstitialAdListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pp);
        AdsSuperVisor ads = AdsSuperVisor.Companion.getAdsInstance();
        // Registering here replaces the listener set by the screen that opened this one.
        ads.setInterstitialAdListener(this);
        TextView txtPrivacyPolicyContent = findViewById(R.id.txtPrivacyPolicyBody);
        // LinkMovementMethod makes links inside the text respond to taps.
        txtPrivacyPolicyContent.setMovementMethod(LinkMovementMethod.getInstance());
        TextView txtPrivacyLink = findViewById(R.id.txtPrivacyPolicyLink);
        txtPrivacyLink.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes, returning to the screen below.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdsSuperVisor.Companion.setInApp(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdsSuperVisor.Companion.setInApp(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Let go of the listener unless the screen below has already set its own.
        AdsSuperVisor ads = AdsSuperVisor.Companion.getAdsInstance();
        if (ads.getInterstitialAdListener() == this) {
            ads.setInterstitialAdListener(null);
        }
    }

    @Override
    public void onInterstitialClose(String adName) {
        finish();
    }

    @Override
    public void onInterstitialLoaded(String adName) {
    }

    @Override
    public void onInterstitialShow(String adName) {
    }
}
