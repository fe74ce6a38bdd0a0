/*
 * Shows an AdMob native ad in a store-like card that fills its parent. The constructor inflates
 * the card without attaching it and looks up its parts. bindAd wraps the card in a
 * NativeAppInstallAdView or NativeContentAdView by ad type, adds the wrapper and the ad_text
 * label, assigns the asset views and fills them. Since the card is attached there, bindAd is meant
 * to run once per instance, and other NativeAd subtypes attach nothing.
 */
package com.braranor.cocovoice.uiwidget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.braranor.baba.R;

import java.util.List;

@TargetApi(11)
public class GooglePlayStyleAdView extends FrameLayout {

    private View adView;
    private ImageView mediaView;
    private TextView titleView;
    private TextView descView;
    private ImageView iconView;
    private TextView installButton;
    private RatingBar ratingBar;
    private TextView ratingText;
    /**
     * Holds the stars and the numeric rating; it is hidden for content ads and for low-rated
     * install ads.
     */
    private View ratingContainer;
    /**
     * Used as the store view for install ads and as the advertiser view for content ads.
     */
    private View ctaBar;
    private TextView bottomLeftView;
    private TextView bottomRightView;

    public GooglePlayStyleAdView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        adView = LayoutInflater.from(context).inflate(R.layout.google_ads_playstyle, this,false);
        mediaView = adView.findViewById(R.id.ads_mediaView);
        titleView = adView.findViewById(R.id.ads_title);
        descView = adView.findViewById(R.id.ads_desc);
        ratingText = adView.findViewById(R.id.rating_text);
        iconView = adView.findViewById(R.id.ads_icon);
        installButton = adView.findViewById(R.id.btn_install);
        ratingBar = adView.findViewById(R.id.appinstall_stars);
        ratingContainer = adView.findViewById(R.id.rating_container);
        ctaBar = adView.findViewById(R.id.cta_bar);
        bottomLeftView = adView.findViewById(R.id.ad_bottombar_left);
        bottomRightView = adView.findViewById(R.id.ad_bottombar_right);
    }

    public void bindAd(NativeAd nativeAd){
        if(nativeAd instanceof NativeAppInstallAd){
            bindAppInstallAd((NativeAppInstallAd)nativeAd);
        } else if(nativeAd instanceof NativeContentAd){
            bindContentAd((NativeContentAd)nativeAd);
        }
    }

    private void bindAppInstallAd(NativeAppInstallAd appInstallAd){
        NativeAppInstallAdView appInstallAdView = new NativeAppInstallAdView(getContext());
        // The wrapper takes FrameLayout's default match_parent size, and ad_text is appended after
        // the card.
        addView(appInstallAdView);
        appInstallAdView.addView(adView);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ad_text, appInstallAdView, false);
        appInstallAdView.addView(view);

        appInstallAdView.setHeadlineView(titleView);
        appInstallAdView.setImageView(mediaView);
        appInstallAdView.setBodyView(descView);
        appInstallAdView.setCallToActionView(installButton);
        appInstallAdView.setIconView(iconView);
        appInstallAdView.setStoreView(ctaBar);
        appInstallAdView.setStarRatingView(ratingBar);

        ((TextView)appInstallAdView.getHeadlineView()).setText(appInstallAd.getHeadline());
        if(descView != null) {
            ((TextView) appInstallAdView.getBodyView()).setText(appInstallAd.getBody());
        }
        ((TextView)appInstallAdView.getCallToActionView()).setText(appInstallAd.getCallToAction());
        // Install ads put the call-to-action text on the bottom right and a download icon on the
        // bottom left; content ads swap the two sides.
        bottomRightView.setText(appInstallAd.getCallToAction());
        Drawable downloadIcon = getResources().getDrawable(R.drawable.ic_download_android);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; without this the icon would have no size.
        downloadIcon.setBounds(0,0,downloadIcon.getMinimumWidth(),downloadIcon.getMinimumHeight());
        bottomLeftView.setCompoundDrawables(downloadIcon,null,null,null);
        if(appInstallAdView.getIconView() != null) {
            NativeAd.Image icon = appInstallAd.getIcon();
            if (icon != null) {
                ((ImageView) appInstallAdView.getIconView()).setImageDrawable(icon.getDrawable());
            }
        }
        List<NativeAd.Image> images = appInstallAd.getImages();
        if(images.size() > 0){
            ((ImageView)appInstallAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        // The rating is shown only when the ad has one of at least 4. A rating of 4.5 shows "4.5"
        // and four and a half stars, while 3.9 or a missing rating hides the container.
        if(appInstallAd.getStarRating() == null || appInstallAd.getStarRating() < 4) {
            ratingContainer.setVisibility(GONE);
        }else {
            ratingContainer.setVisibility(VISIBLE);
            ratingText.setText(String.valueOf(appInstallAd.getStarRating()));
            ((RatingBar) appInstallAdView.getStarRatingView()).setRating(appInstallAd.getStarRating().floatValue());
        }
        // Called last, after all assets are set and filled.
        appInstallAdView.setNativeAd(appInstallAd);
    }

    private void bindContentAd(NativeContentAd contentAd){
        NativeContentAdView contentAdView = new NativeContentAdView(getContext());
        addView(contentAdView);
        contentAdView.addView(adView);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ad_text, contentAdView, false);
        contentAdView.addView(view);

        contentAdView.setHeadlineView(titleView);
        contentAdView.setImageView(mediaView);
        contentAdView.setBodyView(descView);
        contentAdView.setCallToActionView(installButton);
        contentAdView.setLogoView(iconView);
        // The bottom bar is reported as the advertiser view here, not as a store view.
        contentAdView.setAdvertiserView(ctaBar);

        // Content ads carry no star rating, so the container is always hidden.
        ratingContainer.setVisibility(GONE);
        ((TextView)contentAdView.getHeadlineView()).setText(contentAd.getHeadline());
        if(descView != null) {
            ((TextView) contentAdView.getBodyView()).setText(contentAd.getBody());
        }
        ((TextView)contentAdView.getCallToActionView()).setText(contentAd.getCallToAction());
        // Mirror of the install layout: text on the left and the ic_hevron icon on the right,
        // sized the same way.
        bottomLeftView.setText(contentAd.getCallToAction());
        Drawable downloadIcon = getResources().getDrawable(R.drawable.ic_hevron);
        downloadIcon.setBounds(0,0,downloadIcon.getMinimumWidth(),downloadIcon.getMinimumHeight());
        bottomRightView.setCompoundDrawables(downloadIcon,null,null,null);
        List<NativeAd.Image> images = contentAd.getImages();
        // First image only; an empty list leaves the media view as inflated.
        if(images.size() > 0){
            ((ImageView)contentAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        NativeAd.Image logo = contentAd.getLogo();
        // The logo is set only when both the view and the ad's logo exist.
        if(iconView != null && logo != null){
            ((ImageView) contentAdView.getLogoView()).setImageDrawable(logo.getDrawable());
        }

        // Called last, after all assets are set and filled.
        contentAdView.setNativeAd(contentAd);
    }

}
