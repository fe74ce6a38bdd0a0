/*
 * Shows one native ad as a card inside this frame. The constructor inflates the card layout
 * without attaching it and keeps references to its child views. bingNativeAd must be called
 * afterwards: it moves the ad's container view into this frame, places the card and an ad label
 * inside that container, then fills title, description, images, bottom bar and rating from the ad
 * data.
 */
package com.braranor.cocovoice.uiwidget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build.VERSION_CODES;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elvirio.ad.nativead.NativeAdView;
import com.elvirio.bean.AdInfo;
import com.elvirio.bean.Img;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.TimAdObjects;

import java.util.List;

@TargetApi(/* 11 */VERSION_CODES.HONEYCOMB)
public class TimAdsPlayStyleLayout extends FrameLayout {

    private View rootView;

    private SimpleDraweeView mediaView;

    private TextView titleView;

    private TextView descView;

    private TextView ratingText;

    private SimpleDraweeView iconView;

    private TextView installButton;
    private RatingBar starsBar;
    private View ratingContainer;

    private View ctaBar;
    private TextView bottomBarLeft;
    private TextView bottomBarRight;

    public TimAdsPlayStyleLayout(Context context) {
        super(context);

        // Makes the frame fill its parent in both directions.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Passing false keeps rootView out of this frame, so bingNativeAd can add it inside the
        // native ad container instead.
        rootView = LayoutInflater.from(context).inflate(R.layout.tim_ads_playstyle, this, false);

        mediaView = (SimpleDraweeView) rootView.findViewById(R.id.ads_mediaView);
        titleView = (TextView) rootView.findViewById(R.id.ads_title);
        descView = (TextView) rootView.findViewById(R.id.ads_desc);
        ratingText = (TextView) rootView.findViewById(R.id.rating_text);
        iconView = (SimpleDraweeView) rootView.findViewById(R.id.ads_icon);
        installButton = (TextView) rootView.findViewById(R.id.btn_install);

        starsBar = (RatingBar) rootView.findViewById(R.id.appinstall_stars);
        ratingContainer = rootView.findViewById(R.id.rating_container);
        ctaBar = rootView.findViewById(R.id.cta_bar);
        bottomBarLeft = (TextView) rootView.findViewById(R.id.ad_bottombar_left);
        bottomBarRight = (TextView) rootView.findViewById(R.id.ad_bottombar_right);


    }



    public void bingNativeAd(TimAdObjects timAdObjects) {
        NativeAdView nativeAdView = timAdObjects.nativeAdView;

        // A view can have only one parent, and addView throws if it already has one, so the ad
        // container is first detached from wherever it was shown before.
        if (nativeAdView!=null&&nativeAdView.getParent() != null) {
            ViewGroup viewGroup = (ViewGroup) nativeAdView.getParent();
            viewGroup.removeView(nativeAdView);
        }

        // With no container there is nowhere to put the card, so nothing is bound and rootView
        // stays unattached.
        if (nativeAdView == null) {
            return;
        }

        addView(nativeAdView);

        nativeAdView.addView(rootView);
        // The parent is passed only so the label's layout parameters are resolved; it is attached
        // by the next addView.
        View adTextView = LayoutInflater.from(getContext()).inflate(R.layout.ad_text, nativeAdView, false);
        nativeAdView.addView(adTextView);


        AdInfo adInfo = timAdObjects.adInfo;

        titleView.setText(adInfo.getTitle());
        descView.setText(adInfo.getDesc());
        installButton.setText(adInfo.getCallToActionText());


        iconView.setImageURI(adInfo.getIconUrl());

        List<Img> imageUrls = adInfo.getImgs();
        // Only the first image is shown; with an empty list the media view keeps whatever it
        // displayed before.
        if (imageUrls.size() > 0) {
            Img imgBean = imageUrls.get(0);
            mediaView.setImageURI(imgBean.getUrl());
        }

        // Type 2: action text on the left, chevron on the right; otherwise download icon on the left
        if (adInfo.getType() == 2) {
            bottomBarLeft.setText(adInfo.getCallToActionText());
            Drawable drawable = getResources().getDrawable((R.drawable.ic_hevron));
            // setCompoundDrawables draws nothing unless bounds are set, so the drawable is sized
            // to its minimum width and height.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            bottomBarRight.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable((R.drawable.ic_download_android));
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            bottomBarLeft.setCompoundDrawables(drawable, null, null, null);
            bottomBarRight.setText(adInfo.getCallToActionText());
        }

        // Hide the rating when it is below 4 stars
        if (adInfo.getStarRating() < 4.0) {
            ratingContainer.setVisibility(GONE);
        } else {
            ratingContainer.setVisibility(VISIBLE);
            ratingText.setText(String.valueOf(adInfo.getStarRating()));
            starsBar.setRating((float) adInfo.getStarRating());
        }

    }



}
