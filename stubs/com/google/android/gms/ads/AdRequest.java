// Stand-in for the Google Mobile Ads SDK, which no registry serves at the API this app calls; no ad service is rebuilt.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
