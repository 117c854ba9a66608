/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. There is no ad service:
 * requests are only logged, nothing ever loads and nothing is shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
        Log.i("AdsStandIn", "interstitial ad requested; no ad service");
    }

    public boolean isLoaded() {
        // Always false; the SDK answers true once an ad loads.
        return false;
    }

    public boolean isLoading() {
        return false;
    }

    public void show() {
    }
}
