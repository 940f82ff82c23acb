// Stand-in for the Google Mobile Ads SDK, which no registry serves at the API this app calls; no ad service is rebuilt.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

/**
 * What the app-open, interstitial and rewarded ads share: their callback, and how they show.
 */
public abstract class FullScreenAd {

    private FullScreenContentCallback fullScreenContentCallback;

    /**
     * A load ends on the main looper: with the ad, or with a network error while the device is
     * offline.
     */
    protected static void load(Context context, Runnable loaded, Consumer<LoadAdError> failed) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean online = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (online) loaded.run();
            else failed.accept(new LoadAdError(2, "Network error"));
        });
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /**
     * Reported shown at once, then the reward (if any) and the dismissal once the main looper
     * runs, as when the user closes the ad.
     */
    protected void present(Runnable reward) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (callback != null) callback.onAdShowedFullScreenContent();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (reward != null) reward.run();
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
