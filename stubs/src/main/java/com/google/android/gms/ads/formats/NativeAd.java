// Stand-in for the Google Mobile Ads NativeAd base (the ad service is not rebuilt: no ad of it is
// ever loaded).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
