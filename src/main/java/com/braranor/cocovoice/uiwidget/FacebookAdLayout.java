/*
 * Builds the ad overlay's view tree in one of two constructors and fills it later in bindAd, which
 * relies on the title, button, media and icon views the constructor looked up. The card is
 * inflated without attaching, sized through its FrameLayout parameters and only then added as a
 * child. Card width in the floating and call-end modes comes from getDialogWidth. The close
 * callback and the drag flag are the inherited hideListener and setCanMove.
 */
package com.braranor.cocovoice.uiwidget;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.DisplayUtils;

/**
 * Full-parent overlay holding one Facebook native ad card. In the floating mode it has a
 * translucent backdrop and can be dragged, and a tap on it calls closeAd. In the
 * fullscreen mode it has a white backdrop and stays fixed. The call-end constructor adds the
 * caller's avatar and the call duration.
 */
@TargetApi(11)
public class FacebookAdLayout extends VerticalHideLayout implements View.OnClickListener {

    /**
     * Holds the last ad passed to bindAd.
     */
    private NativeAd nativeAd;
    private MediaView mediaView;
    private TextView titleView;
    private TextView descView;
    private AdIconView iconView;
    private Button installButton;
    private boolean fullScreen;
    /**
     * Tap on the backdrop. It is wired up only in the floating and call-end constructors, and it
     * does nothing while hideListener is null.
     */
    @Override
    public void onClick(View v) {
        if(hideListener != null){
            hideListener.closeAd();
        }
    }

    public FacebookAdLayout(Context context, boolean fullScreen, OnHideListener hideListener) {
        super(context);
        this.fullScreen = fullScreen;
        this.hideListener = hideListener;
        if(!fullScreen) {
            setCanMove(true);
            setOnClickListener(this);
        } else {
            setCanMove(false);
        }
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
        // Default backdrop; the fullscreen branch below replaces it with white.
        setBackgroundColor(getResources().getColor(R.color.translucent_black_cc));

        FrameLayout adContainer;
        if(fullScreen) {
            // Inflating against this layout with attachToRoot false yields
            // FrameLayout.LayoutParams from the XML root, which the casts below rely on, without
            // adding the card yet.
            adContainer = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.fd_ads_fullscreen_layout, this,false);
        } else {
            adContainer = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.fd_ads_layout, this,false);
        }

        if(fullScreen) {
            setBackgroundColor(getResources().getColor(R.color.white));
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adContainer.getLayoutParams();
            params.gravity = Gravity.START | Gravity.TOP;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            adContainer.setLayoutParams(params);
            ViewGroup adsContainer1 = adContainer.findViewById(R.id.ads_view_contain);
            FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) adsContainer1.getLayoutParams();
            // 196 dp in pixels; at density 3.0 the media container becomes 588 px tall.
            containerParams.height = (int) (196 * DisplayUtils.ScreenUtil.getScreenDensity());
            adsContainer1.setLayoutParams(containerParams);
            setBackgroundColor(getResources().getColor(R.color.white));
            ViewGroup mediaBottomLayout = adContainer.findViewById(R.id.media_bottom_layout);
            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) mediaBottomLayout.getLayoutParams();
            // Places the bottom strip 30 dp above the container's bottom edge: at density 3.0, 588
            // - 90 = 498 px.
            params1.topMargin = (int) (containerParams.height - 30 * DisplayUtils.ScreenUtil.getScreenDensity());
            mediaBottomLayout.setLayoutParams(params1);
        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adContainer.getLayoutParams();
            params.width = getDialogWidth();
            params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            adContainer.setLayoutParams(params);
            adContainer.setBackgroundResource(R.drawable.ads_bg);
            // 2 dp of padding inside the ads_bg background on every side, which is 6 px at density
            // 3.0.
            int padding = (int) (2 * DisplayUtils.ScreenUtil.getScreenDensity());
            adContainer.setPadding(padding, padding, padding, padding);
        }
        // descView stays null if the inflated layout has no ads_desc view; bindAd checks for that.
        mediaView = adContainer.findViewById(R.id.ads_mediaView);
        titleView = adContainer.findViewById(R.id.ads_title);
        descView = adContainer.findViewById(R.id.ads_desc);
        iconView = adContainer.findViewById(R.id.ads_icon);
        installButton = adContainer.findViewById(R.id.btn_install);
        addView(adContainer);
    }

    /**
     * Call-end variant: always draggable and closes on tap. It never looks up a description view,
     * so descView remains null and bindAd skips the body text.
     */
    public FacebookAdLayout(Context context, OnHideListener hideListener, String duration, long fromUid) {
        super(context);
        this.hideListener = hideListener;
        setCanMove(true);
        setOnClickListener(this);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
        setBackgroundColor(getResources().getColor(R.color.translucent_black_cc));

        FrameLayout adContainer = (FrameLayout)LayoutInflater.from(context).inflate(R.layout.fd_ads_callend, this,false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adContainer.getLayoutParams();
        params.width = getDialogWidth();
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        adContainer.setLayoutParams(params);
        mediaView = adContainer.findViewById(R.id.ads_mediaView);
        titleView = adContainer.findViewById(R.id.ads_title);
        iconView = adContainer.findViewById(R.id.ads_icon);
        installButton = adContainer.findViewById(R.id.btn_install);

        // The avatar is loaded only when the caller is known; otherwise the avatar view is left as
        // inflated.
        UserModel userModel = UserDataManager.getUser(fromUid);
        if (userModel != null) {
            ImageViewEx imgAvatar = adContainer.findViewById(R.id.call_avatar);
            imgAvatar.loadImage(userModel.getAvatarPrevUrl(), context.getResources().getDrawable(R.drawable.default_avatar));
        }
        TextView durationView = adContainer.findViewById(R.id.voip_duration);
        String duringtime = context.getString(R.string.chat_call_duration, duration);
        SpannableString ss = new SpannableString(duringtime);
        // Colors the first occurrence of the duration inside the formatted text. For example, if
        // the formatted text were "Duration 05:12" with duration "05:12", start is 9 and the span
        // covers indexes 9 to 14.
        int start = duringtime.indexOf(duration);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_0099CC)),start,start + duration.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        durationView.setText(ss);
        addView(adContainer);
    }

    /**
     * Must follow construction, which sets the views used here. Any earlier registration of this
     * ad is dropped first. Then this layout's first child is registered for interaction together
     * with the media and icon views.
     */
    public void bindAd(NativeAd nativeAd){
        this.nativeAd = nativeAd;
        titleView.setText(this.nativeAd.getAdvertiserName());
        if(descView != null) {
            descView.setText(this.nativeAd.getAdBodyText());
        }
        installButton.setText(this.nativeAd.getAdCallToAction());
        this.nativeAd.unregisterView();
        this.nativeAd.registerViewForInteraction(getChildAt(0), mediaView, iconView);
    }

    /**
     * Seven ninths of the screen width: a 1080 px wide screen gives 840 px.
     */
    public static int getDialogWidth(){
        return (int)(DisplayUtils.ScreenUtil.getScreenWidth() * (7d / 9));
    }

    /**
     * 387 dp in pixels, cut to an int: at density 2.75 it is 1064.25, so 1064.
     */
    public static int getDialogHeight(){
        return (int) (387d * DisplayUtils.ScreenUtil.getScreenDensity());
    }
}
