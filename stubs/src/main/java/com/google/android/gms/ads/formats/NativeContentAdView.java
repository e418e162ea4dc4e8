// Stand-in for the Google Mobile Ads NativeContentAdView: a plain FrameLayout whose asset
// setters only accept the views (the ad service is not rebuilt).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeContentAdView extends NativeAdView {
    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageView(View view) {
    }

    public void setLogoView(View view) {
    }

    public void setAdvertiserView(View view) {
    }
}
