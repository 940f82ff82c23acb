// Stand-in for the Google Mobile Ads SDK, which no registry serves at the API this app calls; no ad service is rebuilt.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
