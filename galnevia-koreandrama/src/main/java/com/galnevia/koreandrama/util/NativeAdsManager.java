package com.galnevia.koreandrama.util;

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
import com.galnevia.koreandrama.R;

import java.util.List;

/**
 * Binds a loaded native ad's assets into the matching views of an ad layout.
 */
public class NativeAdsManager {

    /**
     * Any exception from a missing view id or a null asset is caught and printed. Because
     * setNativeAd is the last call in the try, a failure anywhere leaves the ad view partly filled
     * and unregistered.
     */
    public static void displayAppInstallAd(NativeAppInstallAd nativeAppInstallAd,
                                           NativeAppInstallAdView adView) {

        try {

            // Locate the view that will hold the media asset and assign a MediaView to the
            // mediaView variable. Call the NativeAppInstallAdView's setMediaView() method to
            // register the MediaView.
            MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
            adView.setMediaView(mediaView);

            // Locate the view that will hold the headline, set its text, and
            // call the NativeAppInstallAdView's setHeadlineView() method to register it.
            TextView adHeadlineTextView = (TextView) adView.findViewById(R.id.appinstall_headline);
            adHeadlineTextView.setText(nativeAppInstallAd.getHeadline());
            adView.setHeadlineView(adHeadlineTextView);

            // Locate the view that will hold the body, set its text, and
            // call the NativeAppInstallAdView's setBodyView() method to register it.
            TextView adBodyTextView = (TextView) adView.findViewById(R.id.appinstall_body);
            adBodyTextView.setText(nativeAppInstallAd.getBody());
            adView.setBodyView(adBodyTextView);

            // Locate the view that will hold the call to action button, set its text, and
            // call the NativeAppInstallAdView's setCallToActionView() method to register it.
            Button adCallToActionBtn = (Button) adView.findViewById(R.id.appinstall_call_to_action);
            adCallToActionBtn.setText(nativeAppInstallAd.getCallToAction());
            adView.setCallToActionView(adCallToActionBtn);

            // Locate the view that will hold the app icon, set its image, and
            // call the NativeAppInstallAdView's setIconView() method to register it.
            ImageView adIconImageView = (ImageView) adView.findViewById(R.id.appinstall_app_icon);
            // A null icon throws here, which stops every later field from binding.
            adIconImageView.setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
            adView.setIconView(adIconImageView);

            // Locate the view that will hold the price, set its text, and
            // call the NativeAppInstallAdView's setPriceView() method to register it.
            TextView adPriceTextView = (TextView) adView.findViewById(R.id.appinstall_price);
            adPriceTextView.setText(nativeAppInstallAd.getPrice());
            adView.setPriceView(adPriceTextView);

            // Locate the view that will hold the star rating, set its rating, and
            // call the NativeAppInstallAdView's setStarRatingView() method to register it.
            RatingBar adRatingBar = (RatingBar) adView.findViewById(R.id.appinstall_stars);
            // getStarRating() returns a boxed value, null for an ad without a rating, which then
            // leaves the bar as it is.
            Double rating = nativeAppInstallAd.getStarRating();
            if (rating != null) {
                adRatingBar.setRating(rating.floatValue());
            }
            adView.setStarRatingView(adRatingBar);

            // Locate the view that will hold the store, set its text, and
            // call the NativeAppInstallAdView's setStoreView() method to register it.
            TextView adStoreTextView = (TextView) adView.findViewById(R.id.appinstall_store);
            adStoreTextView.setText(nativeAppInstallAd.getStore());
            adView.setStoreView(adStoreTextView);

            // Finally register the AppInstallAd itself.
            adView.setNativeAd(nativeAppInstallAd);

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Uses the same failure rule as displayAppInstallAd: one missing view or asset skips the rest,
     * including the final registration.
     */
    public static void displayContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {

        try {

            // Locate the view that will hold the headline, set its text, and
            // call the NativeContentAdView's setHeadlineView method to
            // register it.
            TextView adHeadlineTextView = (TextView) adView.findViewById(R.id.contentad_headline);
            adHeadlineTextView.setText(nativeContentAd.getHeadline());
            adView.setHeadlineView(adHeadlineTextView);

            // Locate the view that will hold the main image, set it to the
            // first image (or the logo if there is none), and call the
            // NativeContentAdView's setImageView method to register it.
            List<NativeAd.Image> images = nativeContentAd.getImages();
            ImageView adImageView = (ImageView) adView.findViewById(R.id.contentad_image);
            // With no images the logo, if the ad has one, fills the main image slot.
            if (images.size() > 0) {
                adImageView.setImageDrawable(images.get(0).getDrawable());
            } else if (nativeContentAd.getLogo() != null) {
                adImageView.setImageDrawable(nativeContentAd.getLogo().getDrawable());
            }
            adView.setImageView(adImageView);

            // Locate the view that will hold the body, set its text, and
            // call the NativeContentAdView's setBodyView method to
            // register it.
            TextView adBodyTextView = (TextView) adView.findViewById(R.id.contentad_body);
            adBodyTextView.setText(nativeContentAd.getBody());
            adView.setBodyView(adBodyTextView);

            // Locate the view that will hold the call to action button,
            // set its text, and call the NativeContentAdView's
            // setCallToActionView() method to register it.
            Button adCallToActionBtn = (Button) adView.findViewById(R.id.contentad_call_to_action);
            adCallToActionBtn.setText(nativeContentAd.getCallToAction());
            adView.setCallToActionView(adCallToActionBtn);

            // Locate the view that will hold the logo, set its image, and
            // call the NativeContentAdView's setLogoView method to
            // register it.
            ImageView adLogoImageView = (ImageView) adView.findViewById(R.id.contentad_logo);
            // The logo is also drawn here, so with no images it appears twice.
            if (nativeContentAd.getLogo() != null) {
                adLogoImageView.setImageDrawable(nativeContentAd.getLogo().getDrawable());
            }
            adView.setLogoView(adLogoImageView);

            // Locate the view that will hold the advertiser, set its text,
            // and call the NativeContentAdView's setAdvertiserView method
            // to register it.
            TextView adAdvertiserTextView = (TextView) adView.findViewById(R.id.contentad_advertiser);
            adAdvertiserTextView.setText(nativeContentAd.getAdvertiser());
            adView.setAdvertiserView(adAdvertiserTextView);

            // Finally register the ContentAd itself.
            adView.setNativeAd(nativeContentAd);

        } catch (Exception e) {

            e.printStackTrace();

        }


    }

}
