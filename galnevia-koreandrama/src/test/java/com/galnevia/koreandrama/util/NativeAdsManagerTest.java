/*
 * Inflates the native_ad layout and fills its two ad views through NativeAdsManager, using
 * hand-made ads. The app-install ad has no star rating, and the content ad has no logo and no
 * images. The test checks that the store, body and advertiser text still reach their TextViews, so
 * none of these missing assets may stop the views from being filled.
 */
package com.galnevia.koreandrama.util;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galnevia.koreandrama.R;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsManagerTest {

    /**
     * A plain colour drawable gives the install ad an icon that isn't null, so the only asset
     * missing from that ad is its rating.
     */
    private static final NativeAd.Image ICON = new NativeAd.Image() {
        @Override
        public Drawable getDrawable() {
            return new ColorDrawable(0xFF2E7D32);
        }
    };

    private static String text(View view, int id) {
        // Throws if the id isn't found or isn't a TextView, which also fails the test.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void adsWithoutStarRatingOrLogoAreStillFilled() {
        // Both ad views are taken from this one inflated slot, and inflating with no parent leaves
        // it detached.
        View slot = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.native_ad, null);

        NativeAppInstallAdView installView = slot.findViewById(R.id.ad_app_install);
        NativeAdsManager.displayAppInstallAd(new NativeAppInstallAd() {
            public CharSequence getHeadline() { return "Drama Player"; }
            public CharSequence getBody() { return "Watch anywhere"; }
            public CharSequence getCallToAction() { return "Install"; }
            public NativeAd.Image getIcon() { return ICON; }
            public CharSequence getPrice() { return "Free"; }
            // The rating is a boxed Double, which is what lets it be null here.
            public Double getStarRating() { return null; }
            public CharSequence getStore() { return "Play Store"; }
        }, installView);
        assertEquals("Play Store", text(installView, R.id.appinstall_store));

        NativeContentAdView contentView = slot.findViewById(R.id.ad_content);
        NativeAdsManager.displayContentAd(new NativeContentAd() {
            public CharSequence getHeadline() { return "New season"; }
            // An empty list of images and a null logo are the assets that must be allowed to be
            // missing.
            public List<NativeAd.Image> getImages() { return Collections.emptyList(); }
            public CharSequence getBody() { return "Tonight at nine"; }
            public CharSequence getCallToAction() { return "Watch"; }
            public NativeAd.Image getLogo() { return null; }
            public CharSequence getAdvertiser() { return "Drama Channel"; }
        }, contentView);
        assertEquals("Tonight at nine", text(contentView, R.id.contentad_body));
        assertEquals("Drama Channel", text(contentView, R.id.contentad_advertiser));
    }
}
