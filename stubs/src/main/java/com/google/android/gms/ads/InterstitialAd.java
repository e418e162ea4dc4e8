// Stand-in for the Google Mobile Ads InterstitialAd. The ad service is not rebuilt: a load never
// fills and tells the listener set at that time (on the main thread) onAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Never loaded: no ad fills. */
    public boolean isLoaded() {
        return false;
    }

    /** Nothing to show: no ad is ever loaded. */
    public void show() {
    }
}
