/*
 * Renders one native Google ad as a full-size card laid out like a store listing, with a bottom
 * bar that shows the call-to-action text at one end and an icon at the other. The constructor
 * inflates the card into rootView without attaching it and keeps references to its views.
 * bingNativeAd passes the ad to the populate method for its type, which nests rootView in a new
 * native ad view, attaches that view to this layout, fills the assets and registers the ad.
 * App-install ads put the text on the right with a download icon on the left and may show a star
 * rating; content ads swap the sides and hide the rating.
 */
package com.braranor.cocovoice.uiwidget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GoogleAdsPlayStyleLayout extends FrameLayout {
	
	public GoogleAdsPlayStyleLayout(Context context){
		super(context);
		
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		rootView = LayoutInflater.from(context).inflate(R.layout.google_ads_playstyle, this, false);
		
		mediaView = (ImageView)rootView.findViewById(R.id.ads_mediaView);
		titleView = (TextView)rootView.findViewById(R.id.ads_title);
		descView = (TextView)rootView.findViewById(R.id.ads_desc);
		ratingText = (TextView)rootView.findViewById(R.id.rating_text);
		iconView = (ImageView)rootView.findViewById(R.id.ads_icon);
		installButton = (TextView)rootView.findViewById(R.id.btn_install);
		ratingBar = (RatingBar)rootView.findViewById(R.id.appinstall_stars);
		ratingContainer = rootView.findViewById(R.id.rating_container);
		ctaBar = rootView.findViewById(R.id.cta_bar);
		bottomLeftText = (TextView)rootView.findViewById(R.id.ad_bottombar_left);
		bottomRightText = (TextView)rootView.findViewById(R.id.ad_bottombar_right);
	}
	
	/**
	 * Other ad types leave the card empty. Call once per instance, since rootView can be given a
	 * parent only once.
	 */
	public void bingNativeAd(NativeAd nativeAd){
		if (nativeAd instanceof NativeAppInstallAd) {
		    populateAppInstallAd((NativeAppInstallAd) nativeAd);
		} else if (nativeAd instanceof NativeContentAd) {
		    populateContentAd((NativeContentAd) nativeAd);
		}
	}

	/**
	 * Populates a {@link NativeAppInstallAdView} object with data from a given
	 * {@link NativeAppInstallAd}.
	 *
	 * @param nativeAppInstallAd the object containing the ad's assets
	 */
	private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd) {
		NativeAppInstallAdView adView = new NativeAppInstallAdView(getContext());
		
		// rootView is attached here, not in the constructor; ad_text goes in after it and so is
		// drawn above it.
		addView(adView);
		adView.addView(rootView);
		adView.addView(LayoutInflater.from(getContext()).inflate(R.layout.ad_text, adView, false));
		
		adView.setHeadlineView(titleView);
		adView.setImageView(mediaView);
		adView.setBodyView(descView);
		adView.setCallToActionView(installButton);
		adView.setIconView(iconView);
		// The whole call-to-action bar is registered as the store view.
		adView.setStoreView(ctaBar);
		adView.setStarRatingView(ratingBar);

		((TextView)adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
		
		if(descView != null)
			((TextView)adView.getBodyView()).setText(nativeAppInstallAd.getBody());
		
		((TextView)adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
		// The right end of the bottom bar repeats the call-to-action; the left end gets the
		// download icon.
		bottomRightText.setText(nativeAppInstallAd.getCallToAction());
		
		Drawable drawable = getResources().getDrawable(R.drawable.ic_download_android);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first; otherwise the icon would have empty bounds.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		bottomLeftText.setCompoundDrawables(drawable, null, null, null);
		
		if(adView.getIconView() != null)
			((ImageView)adView.getIconView()).setImageDrawable(
			        nativeAppInstallAd.getIcon().getDrawable());

		List<NativeAd.Image> images = nativeAppInstallAd.getImages();
		
		if (images.size() > 0) {
		    ((ImageView) adView.getImageView()).setImageDrawable(
		            images.get(0).getDrawable());
		}
		
		// The rating block shows only for a rating of at least 4: 4.5 shows "4.5" and four and a
		// half stars, while 3.9 or no rating hides the block.
		if(nativeAppInstallAd.getStarRating() == null || nativeAppInstallAd.getStarRating() < 4){
			ratingContainer.setVisibility(View.GONE);
		}else{
			ratingContainer.setVisibility(View.VISIBLE);
			ratingText.setText(String.valueOf(nativeAppInstallAd.getStarRating()));
			((RatingBar)adView.getStarRatingView()).setRating(nativeAppInstallAd.getStarRating().floatValue());
		}
		
		// Called last, after every asset is registered and filled.
		adView.setNativeAd(nativeAppInstallAd);
	}

	/**
	 * Populates a {@link NativeContentAdView} object with data from a given
	 * {@link NativeContentAd}.
	 *
	 * @param nativeContentAd the object containing the ad's assets
	 */
	private void populateContentAd(NativeContentAd nativeContentAd) {
		NativeContentAdView adView = new NativeContentAdView(getContext());
		
		addView(adView);
		adView.addView(rootView);
		adView.addView(LayoutInflater.from(getContext()).inflate(R.layout.ad_text, adView, false));
		
		adView.setHeadlineView(titleView);
		adView.setImageView(mediaView);
		adView.setBodyView(descView);
		adView.setCallToActionView(installButton);
		adView.setLogoView(iconView);
		// For content ads the same bar is registered as the advertiser view instead of the store
		// view.
		adView.setAdvertiserView(ctaBar);
		
		// Content ads are given no star rating here, so the block is hidden.
		ratingContainer.setVisibility(View.GONE);

		((TextView)adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
		
		if(descView != null)
			((TextView)adView.getBodyView()).setText(nativeContentAd.getBody());
		
		((TextView)adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
		// Mirrors the app-install bar: call-to-action on the left, chevron icon on the right.
		bottomLeftText.setText(nativeContentAd.getCallToAction());
		
		Drawable drawable = getResources().getDrawable(R.drawable.ic_hevron);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		bottomRightText.setCompoundDrawables(drawable, null, null, null);
		
		List<NativeAd.Image> images = nativeContentAd.getImages();
		
		if (images.size() > 0) {
			((ImageView) adView.getImageView()).setImageDrawable(
			        images.get(0).getDrawable());
		}
		
		NativeAd.Image logoImage = nativeContentAd.getLogo();
		
		// Without a logo the icon view keeps its layout image.
		if (iconView!=null && logoImage != null) {
		    ((ImageView) adView.getLogoView()).setImageDrawable(
		            logoImage.getDrawable());
		}

		adView.setNativeAd(nativeContentAd);
	}
	
	/**
	 * Inflated with this as parent only for its layout params; stays detached until a populate
	 * method runs.
	 */
	private View rootView;
	
	private ImageView mediaView;
	private TextView titleView;
	private TextView descView;
	private TextView ratingText;
	private ImageView iconView;
	private TextView installButton;
	
	private RatingBar ratingBar;
	private View ratingContainer;
	private View ctaBar;
	
	private TextView bottomLeftText;
	private TextView bottomRightText;
}
