/*
 * Shows one native ad inside this FrameLayout. The constructor inflates the ad layout once and
 * caches its child views. Each bindAd call fills those views from the holder's AdInfo, then wraps
 * the same inflated view in a new NativeAdView. It registers the title, media, icon, description
 * and call-to-action views with the wrapper, hands it the holder's native ad, and adds the wrapper
 * as this layout's child. Because the inflated view is reused, a later bindAd first detaches it
 * from the previous wrapper and drops that wrapper, so binds can repeat on one instance.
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
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norlanex.mdt.sdk.ad.nativead.AdIconView;
import com.norlanex.mdt.sdk.ad.nativead.MediaView;
import com.norlanex.mdt.sdk.ad.nativead.NativeAdView;
import com.norlanex.mdt.sdk.bean.AdInfo;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.AdHolder;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NativeAdLayout extends FrameLayout {
	private View adView;

	private MediaView mediaView;

	private TextView titleText;

	private TextView descText;

	private TextView ratingText;

	private AdIconView iconView;

	private TextView installButton;

	private RatingBar ratingBar;

	private View ratingContainer;

	private View likeButton;

	private View ctaBar;

	private TextView bottomLeftText;

	private TextView bottomRightText;

	public NativeAdLayout(Context context) {
		super(context);
		// Inflated with a null root, so it is not attached here and the XML root's layout params
		// are not applied; it only gets a parent when bindAd adds it to a NativeAdView.
		adView = LayoutInflater.from(context).inflate(R.layout.tim_ads_playstyle, null);

		mediaView = (MediaView) adView.findViewById(R.id.ads_mediaView);
		titleText = (TextView) adView.findViewById(R.id.ads_title);
		descText = (TextView) adView.findViewById(R.id.ads_desc);
		ratingText = (TextView) adView.findViewById(R.id.rating_text);
		iconView = (AdIconView) adView.findViewById(R.id.ads_icon);
		installButton = (TextView) adView.findViewById(R.id.btn_install);
		ratingBar = (RatingBar) adView.findViewById(R.id.appinstall_stars);
		ratingContainer = adView.findViewById(R.id.rating_container);
		likeButton = adView.findViewById(R.id.btn_like);
		ctaBar = adView.findViewById(R.id.cta_bar);
		bottomLeftText = (TextView) adView.findViewById(R.id.ad_bottombar_left);
		bottomRightText = (TextView) adView.findViewById(R.id.ad_bottombar_right);
	}

	public void bindAd(AdHolder holder) {
		AdInfo info = holder.adInfo;

		titleText.setText(info.getTitle());
		descText.setText(info.getDesc());
		installButton.setText(info.getCallToActionText());

		// Type 2 puts the call-to-action text on the left and a chevron icon on the right; any
		// other type puts a download icon on the left and the text on the right.
		if (info.getType() == 2) {
			bottomLeftText.setText(info.getCallToActionText());
			Drawable d = getResources().getDrawable(R.drawable.ic_hevron);
			// setCompoundDrawables draws nothing unless the drawable already has bounds, so its
			// minimum size is applied first.
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			bottomRightText.setCompoundDrawables(d, null, null, null);
		} else {
			Drawable d = getResources().getDrawable(R.drawable.ic_download_android);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			bottomLeftText.setCompoundDrawables(d, null, null, null);
			bottomRightText.setText(info.getCallToActionText());
		}
		bottomRightText.setVisibility(GONE);

		// Ratings under 4 hide the whole rating row: 3 hides it, while 4 shows the number as text
		// and fills 4 stars.
		if (info.getStarRating() < 4) {
			ratingContainer.setVisibility(GONE);
		} else {
			ratingContainer.setVisibility(VISIBLE);
			ratingText.setText(String.valueOf(info.getStarRating()));
			ratingBar.setRating((float) info.getStarRating());
		}

		// The container is emptied before adding, so repeated binds keep a single ad-choices
		// label.
		View adchoiceText = LayoutInflater.from(getContext()).inflate(R.layout.ad_text, null);
		LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
		adChoicesContainer.removeAllViews();
		adChoicesContainer.addView(adchoiceText);

		NativeAdView naView = new NativeAdView(getContext());
		// A view may have only one parent, and adding adView to the new wrapper would throw while
		// it still sat in the wrapper from an earlier bind; that old wrapper is also removed from
		// this layout so only the new one remains.
		if (adView.getParent() != null) {
			ViewGroup oldWrapper = (ViewGroup) adView.getParent();
			oldWrapper.removeView(adView);
			removeView(oldWrapper);
		}
		naView.addView(adView);

		List<View> clickableViews = new ArrayList<>();
		clickableViews.add(titleText);
		clickableViews.add(descText);
		clickableViews.add(installButton);
		clickableViews.add(iconView);
		clickableViews.add(mediaView);
		clickableViews.add(likeButton);
		clickableViews.add(ctaBar);


		naView.setTitleView(titleText);
		naView.setMediaView(mediaView);
		naView.setAdIconView(iconView);
		naView.setDescView(descText);
		naView.setCallToActionView(installButton);
		naView.setNativeAd(holder.nativeAd);

		if (naView.getParent() != null) {
			((ViewGroup)naView.getParent()).removeView(naView);
		}

		addView(naView);
	}
}
