/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. There is no ad service:
 * requests are only logged, nothing ever loads and nothing is shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // Only logs; the SDK's AdView loads and shows a banner.
        Log.i("AdsStandIn", "banner ad requested; no ad service");
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
