package com.belvedex.chinesehkdrama.util;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.belvedex.chinesehkdrama.R;

import java.util.List;

/**
 * Helper methods for filling an AdMob native app install ad or native content ad into a
 * {@link NativeAppInstallAdView} or a {@link NativeContentAdView}, respectively.
 */
public class NativeAdsManager {
    /**
     * Each asset view is filled and registered on adView, and setNativeAd runs last. Any exception
     * is only logged, which leaves the view partly filled with no ad assigned.
     */
    public static void displayAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        try {
            // Lookups assume the appinstall_* ids exist inside adView. A missing one throws and
            // aborts the rest.
            MediaView mediaView = adView.findViewById(R.id.appinstall_media);
            adView.setMediaView(mediaView);

            // Register the view used for each individual asset.
            TextView adHeadlineTextView = adView.findViewById(R.id.appinstall_headline);
            adHeadlineTextView.setText(nativeAppInstallAd.getHeadline());
            adView.setHeadlineView(adHeadlineTextView);

            TextView adBodyTextView = adView.findViewById(R.id.appinstall_body);
            adBodyTextView.setText(nativeAppInstallAd.getBody());
            adView.setBodyView(adBodyTextView);

            Button adCallToActionBtn = adView.findViewById(R.id.appinstall_call_to_action);
            adCallToActionBtn.setText(nativeAppInstallAd.getCallToAction());
            adView.setCallToActionView(adCallToActionBtn);

            ImageView adIconImageView = adView.findViewById(R.id.appinstall_app_icon);
            adIconImageView.setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
            adView.setIconView(adIconImageView);

            TextView adPriceTextView = adView.findViewById(R.id.appinstall_price);
            adPriceTextView.setText(nativeAppInstallAd.getPrice());
            adView.setPriceView(adPriceTextView);

            RatingBar adRatingBar = adView.findViewById(R.id.appinstall_stars);
            Double rating = nativeAppInstallAd.getStarRating();
            // RatingBar takes a float, so the ad's double rating is narrowed. An ad without a
            // rating leaves the bar as it is.
            if (rating != null) {
                adRatingBar.setRating(rating.floatValue());
            }
            adView.setStarRatingView(adRatingBar);

            TextView adStoreTextView = adView.findViewById(R.id.appinstall_store);
            adStoreTextView.setText(nativeAppInstallAd.getStore());
            adView.setStoreView(adStoreTextView);

            // Assign native ad object to the native view.
            adView.setNativeAd(nativeAppInstallAd);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same fill-then-assign order as displayAppInstallAd, using the contentad_* ids, and
     * exceptions are only logged.
     */
    public static void displayContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        try {
            TextView adHeadlineTextView = adView.findViewById(R.id.contentad_headline);
            adHeadlineTextView.setText(nativeContentAd.getHeadline());
            adView.setHeadlineView(adHeadlineTextView);


            List<NativeAd.Image> images = nativeContentAd.getImages();

            ImageView adImageView = adView.findViewById(R.id.contentad_image);
            // With no images, the logo drawable, if any, is shown in the main image slot as well.
            if (images.size() > 0) {
                adImageView.setImageDrawable(images.get(0).getDrawable());
            }else if (nativeContentAd.getLogo() != null) {
                adImageView.setImageDrawable(nativeContentAd.getLogo().getDrawable());
            }
            // Registered the same way whichever drawable filled it.
            adView.setImageView(adImageView);

            TextView adBodyTextView = adView.findViewById(R.id.contentad_body);
            adBodyTextView.setText(nativeContentAd.getBody());
            adView.setBodyView(adBodyTextView);

            Button adCallToActionBtn = adView.findViewById(R.id.contentad_call_to_action);
            adCallToActionBtn.setText(nativeContentAd.getCallToAction());
            adView.setCallToActionView(adCallToActionBtn);

            // The logo is read again here, so with no images both views show it. An ad without a
            // logo leaves the view as it is.
            ImageView adLogoImageView = adView.findViewById(R.id.contentad_logo);
            if (nativeContentAd.getLogo() != null) {
                adLogoImageView.setImageDrawable(nativeContentAd.getLogo().getDrawable());
            }
            adView.setLogoView(adLogoImageView);

            TextView adAdvertiserTextView = adView.findViewById(R.id.contentad_advertiser);
            adAdvertiserTextView.setText(nativeContentAd.getAdvertiser());
            adView.setAdvertiserView(adAdvertiserTextView);

            // Assign native ad object to the native view.
            adView.setNativeAd(nativeContentAd);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
