/*
 * Builds a full-screen view that shows one Google native ad, either an app-install ad or a content
 * ad. The constructor inflates the layout, keeps references to its child views and sets the delay
 * text from a remote config value. bingNativeAd then picks a renderer by ad type; the renderer
 * attaches the layout, wraps the ad content in the SDK's native ad view and fills it with the ad's
 * assets. The close control finishes the hosting Activity, and two static helpers give a dialog
 * width and height.
 */
package com.braranor.cocovoice.activity.ad.callend;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.braranor.baba.R;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.utils.device.ScreenTool;

import java.util.List;

@TargetApi(11)
public class GoogleCallendView extends FrameLayout {

    /**
     * Inflated layout; it is attached to this view only when an ad is rendered, not in the
     * constructor.
     */
    private View rootView;

    private ImageView mediaImageView;

    private TextView titleView;

    private TextView descView;

    private ImageView iconView;

    private Button installButton;

    private TextView delayView;

    private View wrapperView;

    private View cancelView;

    public GoogleCallendView(Context context) {
        super(context);
        this.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(getResources().getColor(R.color.translucent_black_cc));
        // Inflated without attaching, so it gets FrameLayout params from this parent but is not
        // shown yet; the cast to FrameLayout.LayoutParams below relies on this parent.
        rootView = LayoutInflater.from(context).inflate(R.layout.google_ads_fullscreencallend_layout, this, false);
        setBackgroundColor(getResources().getColor(R.color.white));

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        rootView.setLayoutParams(layoutParams);
        this.mediaImageView = (ImageView) rootView.findViewById(R.id.ads_mediaView);
        this.titleView = (TextView) rootView.findViewById(R.id.ads_title);
        this.descView = (TextView) rootView.findViewById(R.id.ads_desc);
        this.iconView = (ImageView) rootView.findViewById(R.id.ads_icon);
        this.installButton = (Button) rootView.findViewById(R.id.btn_install);
        this.delayView = (TextView) rootView.findViewById(R.id.delay_tv);
        this.wrapperView = rootView.findViewById(R.id.ads_wrapper);
        this.cancelView = rootView.findViewById(R.id.btn_cancel);
        // Closing casts the context to Activity, so this view must be created with an Activity
        // context or the click throws ClassCastException.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });

        // The config value picks the delay text: 0 hides it, 1 shows the layout's own text, and 2
        // shows it with the recommendation string; any other value leaves the visibility set in
        // the layout.
        int value = SomaConfigMgr.getInstance().getIntValue("ads.call.more.leading");
        if (value == 0) {
            delayView.setVisibility(GONE);
        } else if (value == 1) {
            delayView.setVisibility(VISIBLE);
        } else if (value == 2) {
            delayView.setVisibility(VISIBLE);
            delayView.setText(R.string.common_app_rec_desc);
        }
    }

    /**
     * Dispatches on the ad's concrete type; any other NativeAd subtype renders nothing, so
     * rootView is never attached and only the background shows. Call this at most once per
     * instance, because each render adds rootView to this view again.
     */
    public void bingNativeAd(NativeAd ad) {
        if (ad instanceof NativeAppInstallAd) {
            renderAppInstallAd((NativeAppInstallAd) ad);
        } else if (ad instanceof NativeContentAd) {
            renderContentAd((NativeContentAd) ad);
        }
    }

    private void renderAppInstallAd(NativeAppInstallAd ad) {
        NativeAppInstallAdView adView = new NativeAppInstallAdView(getContext());

        // Attaching here means the layout only appears once there is an ad to fill it.
        addView(rootView);

        // Wrap the ad content in the native ad view at the wrapper's place.
        ViewGroup view = ((ViewGroup) wrapperView.getParent());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The wrapper is detached first because a view can have only one parent; the ad view is
        // appended to the same parent and the wrapper is then moved inside it, so the SDK ad view
        // encloses every asset view.
        view.removeView(wrapperView);
        view.addView(adView, params);

        adView.addView(wrapperView, params);
        // Adds the ad label layout over the wrapped content.
        adView.addView(LayoutInflater.from(getContext()).inflate(R.layout.ad_text, adView, false));
        // Register the view used for each individual asset.
        adView.setHeadlineView(titleView);
        adView.setImageView(mediaImageView);
        adView.setBodyView(descView);
        adView.setCallToActionView(installButton);
        adView.setIconView(iconView);
        // Populate the Native App Install Ad view with the native ad assets.
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        // findViewById returns null when the layout lacks the id, so the body text is set only if
        // the view exists.
        if (descView != null) {
            ((TextView) adView.getBodyView()).setText(ad.getBody());
        }
        ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());

        if (adView.getIconView() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
        }

        // Only the first image is shown; an empty list leaves the media view with whatever the
        // layout gave it.
        List<NativeAd.Image> images = ad.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Bound after all asset views are registered, so the SDK can track clicks and impressions
        // on them.
        adView.setNativeAd(ad);
    }

    private void renderContentAd(NativeContentAd ad) {
        NativeContentAdView adView = new NativeContentAdView(getContext());

        addView(rootView);

        // Wrap the ad content in the native ad view at the wrapper's place.
        ViewGroup view = ((ViewGroup) wrapperView.getParent());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.removeView(wrapperView);
        view.addView(adView, params);

        adView.addView(wrapperView, params);
        adView.addView(LayoutInflater.from(getContext()).inflate(R.layout.ad_text, adView, false));
        // Register the view used for each individual asset.
        adView.setHeadlineView(titleView);
        adView.setImageView(mediaImageView);
        adView.setBodyView(descView);
        adView.setCallToActionView(installButton);
        // Content ads carry a logo rather than an icon, so the icon view is registered as the logo
        // view.
        adView.setLogoView(iconView);

        // Populate the Native Content Ad view with the native ad assets.
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        if (descView != null) {
            ((TextView) adView.getBodyView()).setText(ad.getBody());
        }
        ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());

        List<NativeAd.Image> images = ad.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // The logo may be missing.
        NativeAd.Image logoImage = ad.getLogo();
        if (iconView != null && logoImage != null) {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
        }

        adView.setNativeAd(ad);
    }

    public static int getDialogWidth() {
        // A fixed fraction of the screen width, truncated to int; for a screen 1080 px wide this
        // gives 840 px.
        return (int)(ScreenTool.getScreenWidth() * 0.7777777777777778);
    }

    public static int getDialogHeight() {
        // 387 scaled by the screen's scaled density and truncated; with a density of 2.0 this
        // gives 774 px.
        return (int)(ScreenTool.getScaledDensity() * 387);
    }
}
