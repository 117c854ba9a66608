/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. There is no ad service:
 * requests are only logged, nothing ever loads and nothing is shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /**
     * Never calls the listener, unlike the SDK.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
