/*
 * Binds Google Mobile Ads native ads, in the app-install and content formats, to their ad views.
 * Each method looks up child views by fixed ids, fills them from the ad's assets, registers each
 * one with the ad view, and finally calls setNativeAd. Any exception is caught and printed, so a
 * missing view or asset stops binding partway without reaching the caller. The two methods share
 * no state.
 */
package com.galnevia.chinesehkdrama.util;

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
import com.galnevia.chinesehkdrama.R;

import java.util.List;

public class NativeAdsManager {

    /**
     * The view must contain every appinstall_* id. A missing view, or an ad without an icon,
     * throws. The exception is caught and logged, leaving the ad partly bound and
     * setNativeAd never called.
     */
    public static void displayAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView nativeAppInstallAdView){

        try{
            // No asset is copied into the MediaView; it is only registered with the ad view.
            MediaView mediaView = (MediaView) nativeAppInstallAdView.findViewById(R.id.appinstall_media);
            nativeAppInstallAdView.setMediaView(mediaView);

            TextView adHeadlineTextView = (TextView) nativeAppInstallAdView.findViewById(R.id.appinstall_headline);
            adHeadlineTextView.setText(nativeAppInstallAd.getHeadline());
            // Every asset follows the same order: find the child by id, fill it from the ad, then
            // register it with the ad view.
            nativeAppInstallAdView.setHeadlineView(adHeadlineTextView);

            TextView adBodyTextView = (TextView) nativeAppInstallAdView.findViewById(R.id.appinstall_body);
            adBodyTextView.setText(nativeAppInstallAd.getBody());
            nativeAppInstallAdView.setBodyView(adBodyTextView);

            Button adCallToActionBtn = (Button) nativeAppInstallAdView.findViewById(R.id.appinstall_call_to_action);
            adCallToActionBtn.setText(nativeAppInstallAd.getCallToAction());
            nativeAppInstallAdView.setCallToActionView(adCallToActionBtn);

            ImageView adIconImageView = (ImageView) nativeAppInstallAdView.findViewById(R.id.appinstall_app_icon);
            adIconImageView.setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
            nativeAppInstallAdView.setIconView(adIconImageView);

            TextView adPriceTextView = (TextView) nativeAppInstallAdView.findViewById(R.id.appinstall_price);
            // A TextView shows a null price or store as empty text, so these assets may be absent
            // without throwing, unlike the icon.
            adPriceTextView.setText(nativeAppInstallAd.getPrice());
            nativeAppInstallAdView.setPriceView(adPriceTextView);

            RatingBar adRatingBar = (RatingBar) nativeAppInstallAdView.findViewById(R.id.appinstall_stars);
            // The rating is narrowed to float because RatingBar takes a float. An ad without a
            // rating leaves the bar as it is.
            Double rating =  nativeAppInstallAd.getStarRating();
            if (rating != null)
                adRatingBar.setRating(rating.floatValue());
            nativeAppInstallAdView.setStarRatingView(adRatingBar);

            TextView adStoreTextView = (TextView) nativeAppInstallAdView.findViewById(R.id.appinstall_store);
            adStoreTextView.setText(nativeAppInstallAd.getStore());
            nativeAppInstallAdView.setStoreView(adStoreTextView);

            // Comes last, once every asset view is registered.
            nativeAppInstallAdView.setNativeAd(nativeAppInstallAd);


        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Binds a content ad through the contentad_* ids in the same find, fill, register order. A
     * missing view is handled by the same catch-and-print as in the app-install method.
     */
    public static void displayContentAd(NativeContentAd nativeContentAd, NativeContentAdView nativeContentAdView){
        try{
            TextView adHeadlineTextView = (TextView) nativeContentAdView.findViewById(R.id.contentad_headline);
            adHeadlineTextView.setText(nativeContentAd.getHeadline());
            nativeContentAdView.setHeadlineView(adHeadlineTextView);

            // falls back to the logo, if any, when the ad has no images
            List<NativeAd.Image> images = nativeContentAd.getImages();
            ImageView adImageView = (ImageView) nativeContentAdView.findViewById(R.id.contentad_image);
            // With three images, the first is shown. With no images but a logo, the logo fills the
            // image view. With neither, the view keeps its layout content but is still registered.
            if (images.size() > 0)
                adImageView.setImageDrawable(images.get(0).getDrawable());
            else if (nativeContentAd.getLogo() != null)
                adImageView.setImageDrawable(nativeContentAd.getLogo().getDrawable());

            nativeContentAdView.setImageView(adImageView);

            TextView adBodyTextView = (TextView) nativeContentAdView.findViewById(R.id.contentad_body);
            adBodyTextView.setText(nativeContentAd.getBody());
            nativeContentAdView.setBodyView(adBodyTextView);

            Button adCallToActionBtn = (Button) nativeContentAdView.findViewById(R.id.contentad_call_to_action);
            adCallToActionBtn.setText(nativeContentAd.getCallToAction());
            nativeContentAdView.setCallToActionView(adCallToActionBtn);

            // A logo is read here even when an image was shown above; an ad without one leaves
            // the view as it is.
            ImageView adLogoImageView = (ImageView) nativeContentAdView.findViewById(R.id.contentad_logo);
            if (nativeContentAd.getLogo() != null)
                adLogoImageView.setImageDrawable(nativeContentAd.getLogo().getDrawable());
            nativeContentAdView.setLogoView(adLogoImageView);

            TextView adAdvertiserTextView = (TextView) nativeContentAdView.findViewById(R.id.contentad_advertiser);
            // A null advertiser likewise shows as empty text.
            adAdvertiserTextView.setText(nativeContentAd.getAdvertiser());
            nativeContentAdView.setAdvertiserView(adAdvertiserTextView);

            // As in the app-install method, the ad is attached only after all of its views are
            // registered.
            nativeContentAdView.setNativeAd(nativeContentAd);


        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

}
