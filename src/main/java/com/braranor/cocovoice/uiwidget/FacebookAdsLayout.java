/*
 * Full-size overlay that shows a native ad on a translucent black backdrop. One of three
 * constructors builds it: the first wraps an ad view that is already built, the second inflates a
 * full-screen or dialog-sized ad card, and the third inflates a call-end card with the caller's
 * avatar and the call duration. For the last two, bingNativeAd then fills the card's views from a
 * NativeAd and registers the card, which is the overlay's first child, for ad interaction. When
 * the backdrop is clickable, a tap on it reaches the HideListener through onClick.
 */
package com.braranor.cocovoice.uiwidget;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.device.ScreenTool;

@TargetApi(11)
public class FacebookAdsLayout extends VerticalHideLayout implements View.OnClickListener {
    private TextView titleView;
    private MediaView mediaView;
    private TextView descView;
    private ImageView iconView;
    private Button installButton;

    private NativeAd nativeAd;

    private boolean fullScreen;

    /**
     * Registered on the overlay itself, so it runs for taps on the backdrop; it only calls onHide
     * and does not remove the view.
     */
    @Override
    public void onClick(View v) {
        if (mHideListener != null) {
            mHideListener.onHide();
        }
    }

    /**
     * The given view is centered and fills the overlay; no ad fields are set here, so
     * bingNativeAd, which uses mediaView and titleView without a null check, needs one of the
     * other constructors.
     */
    public FacebookAdsLayout(Context context, View adsView, HideListener listener) {
        super(context);
        this.mHideListener = listener;

        setCanMove(true);
        this.setOnClickListener(this);
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(getResources().getColor(R.color.translucent_black_cc));

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        adsView.setLayoutParams(lp);

        this.addView(adsView);
    }

    public FacebookAdsLayout(Context context, boolean fullScreen, HideListener listener) {
        super(context);
        this.fullScreen = fullScreen;
        this.mHideListener = listener;

        // In full-screen mode no click listener is set, so backdrop taps do nothing.
        if (!fullScreen) {
            setCanMove(true);
            this.setOnClickListener(this);
        } else {
            setCanMove(false);
        }
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(getResources().getColor(R.color.translucent_black_cc));

        FrameLayout layout;
        if (fullScreen) {
            layout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.fd_ads_fullscreen_layout, this, false);
        } else {
            layout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.fd_ads_layout, this, false);
        }

        if (fullScreen) {
            // White replaces the translucent backdrop in full-screen mode.
            setBackgroundColor(getResources().getColor(R.color.white));
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.gravity = Gravity.TOP | Gravity.START;
            layoutParams.height = LayoutParams.MATCH_PARENT;
            layout.setLayoutParams(layoutParams);

            ViewGroup adsViewContain = (ViewGroup)layout.findViewById(R.id.ads_view_contain);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adsViewContain.getLayoutParams();
            // The media container is 196 times the scaled density tall, for example 588 px at
            // density 3.
            params.height = (int) (196 * ScreenTool.getScaledDensity());
            adsViewContain.setLayoutParams(params);

            setBackgroundColor(getResources().getColor(R.color.white));

            ViewGroup mediaBottomLayout = (ViewGroup)layout.findViewById(R.id.media_bottom_layout);
            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) mediaBottomLayout.getLayoutParams();
            // The bar below the media starts 30 density units above the container's bottom, so the
            // two overlap: at density 3, 588 - 90 = 498 px.
            params1.topMargin = (int) (params.height - 30*ScreenTool.getScaledDensity());
            mediaBottomLayout.setLayoutParams(params1);

        } else {
            FrameLayout.LayoutParams roundParams = (FrameLayout.LayoutParams) layout.getLayoutParams();
            // The dialog-style card is 280/360 of the screen width and as tall as its content,
            // with 2 density units of padding inside its background.
            roundParams.width = getDialogWidth();
            roundParams.height = LayoutParams.WRAP_CONTENT;

            layout.setLayoutParams(roundParams);
            layout.setBackgroundResource(R.drawable.ads_bg);
            int padding = (int) (2 * ScreenTool.getScaledDensity());
            layout.setPadding(padding, padding, padding, padding);
        }

        mediaView = (MediaView) layout.findViewById(R.id.ads_mediaView);
        titleView = (TextView) layout.findViewById(R.id.ads_title);
        descView = (TextView) layout.findViewById(R.id.ads_desc);
        iconView = (ImageView) layout.findViewById(R.id.ads_icon);
        installButton = (Button) layout.findViewById(R.id.btn_install);

        addView(layout);
    }

    public FacebookAdsLayout(Context context, HideListener listener, String duration, long uid) {
        // R.layout.fd_ads_callend
        super(context);
        this.mHideListener = listener;

        setCanMove(true);
        this.setOnClickListener(this);
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(getResources().getColor(R.color.translucent_black_cc));

        FrameLayout mainlayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.fd_ads_callend, this, false);
        FrameLayout.LayoutParams roundParams = (FrameLayout.LayoutParams) mainlayout.getLayoutParams();
        roundParams.width = getDialogWidth();
        roundParams.height = LayoutParams.WRAP_CONTENT;

        mainlayout.setLayoutParams(roundParams);

        // fd_ads_callend
        mediaView = (MediaView) mainlayout.findViewById(R.id.ads_mediaView);
        // The call-end card has no description view, so descView stays null and bingNativeAd skips
        // it.
        titleView = (TextView) mainlayout.findViewById(R.id.ads_title);
        iconView = (ImageView) mainlayout.findViewById(R.id.ads_icon);
        installButton = (Button) mainlayout.findViewById(R.id.btn_install);

        // The avatar is loaded only when a user model exists for uid, with default_avatar passed
        // along with the preview URL.
        UserModel userModel = UserHelper.getUserModel(uid);
        if (userModel != null) {
            ImageViewEx callAvatar = (ImageViewEx) mainlayout.findViewById(R.id.call_avatar);
            callAvatar.loadImage(userModel.getAvatarPrevUrl(), context.getResources().getDrawable(R.drawable.default_avatar));
        }

        TextView voip_duration = (TextView) mainlayout.findViewById(R.id.voip_duration);
        String durationStr = context.getString(R.string.chat_call_duration, duration);
        SpannableString sps = new SpannableString(durationStr);
        // Colors the first occurrence of duration inside the formatted string; for a duration of
        // "03:15" the span covers those 5 characters.
        int index = durationStr.indexOf(duration);
        sps.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_0099CC)), index, index + duration.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        voip_duration.setText(sps);

        addView(mainlayout);
    }

    /**
     * Needs the views found by the second or third constructor; only descView and iconView are
     * null-checked.
     */
    public void bingNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        mediaView.setNativeAd(nativeAd);
        titleView.setText(nativeAd.getAdTitle());

        if (descView != null)
            descView.setText(nativeAd.getAdBody());

        NativeAd.Image adIcon = nativeAd.getAdIcon();
        if (iconView != null)
            NativeAd.downloadAndDisplayImage(adIcon, iconView);

        installButton.setText(nativeAd.getAdCallToAction());

        // Child 0 is the inflated card, the only view these constructors add, so the whole card is
        // registered with the ad.
        nativeAd.registerViewForInteraction(this.getChildAt(0));
    }

    public static int getDialogWidth() {
        // Example: a 1080 px wide screen gives 280 / 360 * 1080 = 840 px.
        return (int) ((double) 280 / 360 * ScreenTool.getScreenWidth());
    }

    public static int getDialogHeight() {
        // 387 units scaled by the density, for example 1161 px at density 3.
        return (int) (387.0 * ScreenTool.getScaledDensity());
    }
}
