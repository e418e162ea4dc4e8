// Stand-in for the Google Mobile Ads AdRequest (the ad service is not rebuilt; see AdLoader).
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code every load of this stand-in fails with: no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
