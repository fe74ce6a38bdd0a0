/*
 * Shows an AdMob native ad, either app-install or content, in an overlay with a floating,
 * fullscreen or call-end mode. Each constructor inflates the ad card into adView without attaching
 * it and looks up its parts. bindAd then picks the wrapper class by ad type, places adView and the
 * wrapper into this layout according to callEnd and fullScreen, appends the ad_text label, assigns
 * the asset views and fills them. Because bindAd attaches adView, it is meant to run once per
 * instance: adding adView again while it already has a parent throws.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.DisplayUtils;

import java.util.List;

@TargetApi(11)
public class GoogleAdLayout extends VerticalHideLayout implements View.OnClickListener {

    /**
     * Inflated card; it is not a child of this layout until bindAd runs.
     */
    private View adView;
    private ImageView mediaView;
    private TextView titleView;
    private TextView descView;
    private ImageView iconView;
    private Button installButton;
    /**
     * Set only by the call-end constructor; it selects the first branch in both bind methods.
     */
    private boolean callEnd;
    private boolean fullScreen;

    /**
     * Wired up only in the floating and call-end constructors; a null hideListener makes the tap
     * do nothing.
     */
    @Override
    public void onClick(View v) {
        if(hideListener != null){
            hideListener.closeAd();
        }
    }

    public GoogleAdLayout(Context context, boolean fullScreen,OnHideListener hideListener) {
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
        // Fullscreen replaces this backdrop with white below.
        setBackgroundColor(getResources().getColor(R.color.translucent_black_cc));
        if(fullScreen) {
            // With attachToRoot false, adView gets FrameLayout.LayoutParams from this layout
            // without being added; bindAd adds it later.
            adView = LayoutInflater.from(context).inflate(R.layout.google_ads_fullscreen_layout, this,false);
        } else {
            adView = LayoutInflater.from(context).inflate(R.layout.google_ads_layout, this,false);
        }

        if(fullScreen) {
            setBackgroundColor(getResources().getColor(R.color.white));
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adView.getLayoutParams();
            params.gravity = Gravity.START | Gravity.TOP;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            adView.setLayoutParams(params);
            ViewGroup adsContainer1 = adView.findViewById(R.id.ads_view_contain);
            FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) adsContainer1.getLayoutParams();
            // 196 dp in pixels; at density 3.0 that is 588 px.
            containerParams.height = (int) (196 * DisplayUtils.ScreenUtil.getScreenDensity());
            adsContainer1.setLayoutParams(containerParams);
            setBackgroundColor(getResources().getColor(R.color.white));
            ViewGroup mediaBottomLayout = adView.findViewById(R.id.media_bottom_layout);
            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) mediaBottomLayout.getLayoutParams();
            // The bottom strip starts 30 dp above the container's bottom: 588 - 90 = 498 px at
            // density 3.0.
            params1.topMargin = (int) (containerParams.height - 30 * DisplayUtils.ScreenUtil.getScreenDensity());
            mediaBottomLayout.setLayoutParams(params1);
        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adView.getLayoutParams();
            params.width = getDialogWidth();
            params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            adView.setLayoutParams(params);
        }
        mediaView = adView.findViewById(R.id.ads_mediaView);
        titleView = adView.findViewById(R.id.ads_title);
        // findViewById gives null when the layout has no ads_desc view; the bind methods check
        // descView before writing the body.
        descView = adView.findViewById(R.id.ads_desc);
        iconView = adView.findViewById(R.id.ads_icon);
        installButton = adView.findViewById(R.id.btn_install);
    }

    /**
     * Call-end variant: draggable, closes on tap and sets callEnd. It never looks up descView,
     * which therefore stays null. adView is not added here; the callEnd branch of the bind methods
     * adds it.
     */
    public GoogleAdLayout(Context context, OnHideListener hideListener, String duration, long fromUid) {
        super(context);
        this.hideListener = hideListener;
        this.callEnd = true;
        setCanMove(true);
        setOnClickListener(this);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
        setBackgroundColor(getResources().getColor(R.color.translucent_black_cc));

        adView = LayoutInflater.from(context).inflate(R.layout.google_ads_callend, this,false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adView.getLayoutParams();
        params.width = getDialogWidth();
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        adView.setLayoutParams(params);
        mediaView = adView.findViewById(R.id.ads_mediaView);
        titleView = adView.findViewById(R.id.ads_title);
        iconView = adView.findViewById(R.id.ads_icon);
        installButton = adView.findViewById(R.id.btn_install);

        // The avatar is loaded only for a known user; otherwise the view stays as inflated.
        UserModel userModel = UserDataManager.getUser(fromUid);
        if(userModel != null){
            ImageViewEx imgAvatar = (ImageViewEx)adView.findViewById(R.id.call_avatar);
            imgAvatar.loadImage(userModel.getAvatarPrevUrl(), context.getResources().getDrawable(R.drawable.default_avatar));
        }
        TextView durationView = (TextView)adView.findViewById(R.id.voip_duration);
        String duringtime = context.getString(R.string.chat_call_duration, duration);
        SpannableString ss = new SpannableString(duringtime);
        // The span starts at the first place the duration appears. With formatted text "Duration
        // 05:12" and duration "05:12", it covers indexes 9 to 14.
        int start = duringtime.indexOf(duration);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_0099CC)),start,start + duration.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        durationView.setText(ss);
    }

    /**
     * Ads of any other NativeAd subtype are ignored, and nothing is attached.
     */
    public void bindAd(NativeAd nativeAd){
        if(nativeAd instanceof NativeAppInstallAd){
            bindAppInstallAd((NativeAppInstallAd)nativeAd);
        } else if(nativeAd instanceof NativeContentAd){
            bindContentAd((NativeContentAd)nativeAd);
        }
    }

    private void bindAppInstallAd(NativeAppInstallAd appInstallAd){
        NativeAppInstallAdView appInstallAdView = new NativeAppInstallAdView(getContext());
        // Call-end: adView goes straight into this layout, and the ad_content view inside it is
        // moved into the wrapper. The wrapper is appended as the last child of ad_content's former
        // parent rather than at its old index. findViewById searches this layout's whole tree, so
        // it runs only after adView is added.
        if(callEnd) {
            addView(adView);
            View mediaViewCopy = findViewById(R.id.ad_content);
            ViewGroup mediaParent = (ViewGroup)mediaViewCopy.getParent();
            mediaParent.removeView(mediaViewCopy);
            mediaParent.addView(appInstallAdView);
            appInstallAdView.addView(mediaViewCopy);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.ad_text, appInstallAdView, false);
            appInstallAdView.addView(view);
        } else if(!fullScreen) {
            // Floating: a centered frame with the ads_bg background and 2 dp padding holds the
            // wrapper, which is sized to the dialog width and also centered.
            FrameLayout parent = new FrameLayout(getContext());
            parent.setBackgroundResource(R.drawable.ads_bg);
            int padding = (int) (2 * DisplayUtils.ScreenUtil.getScreenDensity());
            parent.setPadding(padding, padding, padding, padding);
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params1.gravity = Gravity.CENTER;
            parent.setLayoutParams(params1);
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(GoogleAdLayout.getDialogWidth(), FrameLayout.LayoutParams.WRAP_CONTENT);
            params2.gravity = Gravity.CENTER;
            appInstallAdView.setLayoutParams(params2);
            parent.addView(appInstallAdView);
            addView(parent);
            appInstallAdView.addView(adView);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.ad_text, appInstallAdView, false);
            appInstallAdView.addView(view);
        } else {
            // Fullscreen: the wrapper is added without parameters, so FrameLayout's default of
            // match_parent in both directions applies.
            addView(appInstallAdView);
            appInstallAdView.addView(adView);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.ad_text, appInstallAdView, false);
            appInstallAdView.addView(view);
        }

        // Assets are registered on the wrapper before they are filled, and the getters below
        // return these same views.
        appInstallAdView.setHeadlineView(titleView);
        appInstallAdView.setImageView(mediaView);
        appInstallAdView.setBodyView(descView);
        appInstallAdView.setCallToActionView(installButton);
        appInstallAdView.setIconView(iconView);

        ((TextView)appInstallAdView.getHeadlineView()).setText(appInstallAd.getHeadline());
        if(descView != null) {
            ((TextView) appInstallAdView.getBodyView()).setText(appInstallAd.getBody());
        }
        ((Button)appInstallAdView.getCallToActionView()).setText(appInstallAd.getCallToAction());
        // The icon is shown only when the view exists and the ad supplies one.
        if(appInstallAdView.getIconView() != null) {
            NativeAd.Image icon = appInstallAd.getIcon();
            if (icon != null) {
                ((ImageView) appInstallAdView.getIconView()).setImageDrawable(icon.getDrawable());
            }
        }
        List<NativeAd.Image> images = appInstallAd.getImages();
        // Only the first image is shown; an empty list leaves the media view unchanged.
        if(images.size() > 0){
            ((ImageView)appInstallAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        // Called last, after every asset view is set and filled.
        appInstallAdView.setNativeAd(appInstallAd);
    }

    private void bindContentAd(NativeContentAd contentAd){
        NativeContentAdView contentAdView = new NativeContentAdView(getContext());
        // Same relocation of ad_content as in bindAppInstallAd.
        if(callEnd) {
            addView(adView);
            View mediaViewCopy = findViewById(R.id.ad_content);
            ViewGroup mediaParent = (ViewGroup)mediaViewCopy.getParent();
            mediaParent.removeView(mediaViewCopy);
            mediaParent.addView(contentAdView);
            contentAdView.addView(mediaViewCopy);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.ad_text, contentAdView, false);
            contentAdView.addView(view);
        } else {
            // Floating: centered at dialog width, with no ads_bg frame around it, unlike
            // app-install ads. Fullscreen keeps the defaults.
            if(!fullScreen) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(GoogleAdLayout.getDialogWidth(), FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                contentAdView.setLayoutParams(params);
            }
            addView(contentAdView);
            contentAdView.addView(adView);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.ad_text, contentAdView, false);
            contentAdView.addView(view);
        }

        contentAdView.setHeadlineView(titleView);
        contentAdView.setImageView(mediaView);
        contentAdView.setBodyView(descView);
        contentAdView.setCallToActionView(installButton);
        // For content ads the icon view takes the advertiser logo rather than an app icon.
        contentAdView.setLogoView(iconView);

        ((TextView)contentAdView.getHeadlineView()).setText(contentAd.getHeadline());
        if(descView != null) {
            ((TextView) contentAdView.getBodyView()).setText(contentAd.getBody());
        }
        ((TextView)contentAdView.getCallToActionView()).setText(contentAd.getCallToAction());
        List<NativeAd.Image> images = contentAd.getImages();
        if(images.size() > 0){
            ((ImageView)contentAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        NativeAd.Image logo = contentAd.getLogo();
        // The logo is set only when both the view and the ad's logo exist.
        if(iconView != null && logo != null){
            ((ImageView) contentAdView.getLogoView()).setImageDrawable(logo.getDrawable());
        }

        // Called after all assets are set and filled.
        contentAdView.setNativeAd(contentAd);
    }

    /**
     * Seven ninths of the screen width: a 1080 px wide screen gives 840 px.
     */
    public static int getDialogWidth(){
        return (int)(DisplayUtils.ScreenUtil.getScreenWidth() * (7d / 9));
    }

    public static int getDialogHeight(){
        // 387 dp truncated to pixels, for example 1064 at density 2.75.
        return (int) (387d * DisplayUtils.ScreenUtil.getScreenDensity());
    }


}
