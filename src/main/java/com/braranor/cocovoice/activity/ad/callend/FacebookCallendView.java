/*
 * Shows a Facebook Audience Network native ad as a full-screen call-end page with a cancel button
 * and an optional delay text. The constructor inflates and attaches the layout, finds the asset
 * views and sets the delay text from remote config. bindAd then fills the texts and registers this
 * whole frame with the SDK for interaction. The cancel listener is set only in bindAd, so the
 * button does nothing before an ad is bound.
 */
package com.braranor.cocovoice.activity.ad.callend;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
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
import com.braranor.cocovoice.dao.SomaConfigManager;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FacebookCallendView extends FrameLayout {

    /**
     * Ad from the last bindAd call, held by the view after that call returns.
     */
    private NativeAd nativeAd;

    private MediaView mediaView;

    private TextView titleView;

    private TextView descView;

    private AdIconView iconView;

    private Button installButton;

    private TextView delayText;

    private View cancelButton;


    public FacebookCallendView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The white background set after inflation replaces this color.
        setBackgroundColor(getResources().getColor(R.color.translucent_black_cc));
        // Inflating against this frame gives FrameLayout params, which makes the cast below valid.
        // The layout is attached explicitly at the end of the constructor.
        ViewGroup owner = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.fd_ads_fullscreencallend_layout, this, false);
        setBackgroundColor(getResources().getColor(R.color.white));
        LayoutParams params = (LayoutParams) owner.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.START;
        params.height = LayoutParams.MATCH_PARENT;
        owner.setLayoutParams(params);
        mediaView = (MediaView) owner.findViewById(R.id.ads_mediaView);
        titleView = (TextView) owner.findViewById(R.id.ads_title);
        descView = (TextView) owner.findViewById(R.id.ads_desc);
        iconView = (AdIconView) owner.findViewById(R.id.ads_icon);
        installButton = (Button) owner.findViewById(R.id.btn_install);
        delayText = (TextView) owner.findViewById(R.id.delay_tv);
        cancelButton = owner.findViewById(R.id.btn_cancel);
        // Same mapping as the AdMob call-end view: 0 hides the text, 1 shows the layout text, 2
        // shows common_app_rec_desc, and other values change nothing.
        int flag = SomaConfigManager.getInstance().getIntValue(
                "ads.call.more.leading");
        if (flag == 0) {
            delayText.setVisibility(GONE);
        } else if (flag == 1) {
            delayText.setVisibility(VISIBLE);
        } else if (flag == 2) {
            delayText.setVisibility(VISIBLE);
            delayText.setText(R.string.common_app_rec_desc);
        }
        // Attached here in the constructor, unlike the AdMob call-end view, which waits for
        // binding.
        addView(owner);
    }

    public void bindAd(com.facebook.ads.NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        // Clears any earlier registration of this ad before it is registered to this view again.
        this.nativeAd.unregisterView();
        titleView.setText(this.nativeAd.getAdvertiserName());
        if (descView != null) {
            descView.setText(this.nativeAd.getAdBodyText());
        }
        installButton.setText(this.nativeAd.getAdCallToAction());

        // Taps on the icon, media, title, body and button are forwarded to the ad.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(iconView);
        clickableViews.add(mediaView);
        clickableViews.add(titleView);
        clickableViews.add(descView);
        clickableViews.add(installButton);
        // This whole frame is the registered ad view. mediaView and iconView are passed as the
        // SDK's media and icon targets.
        this.nativeAd.registerViewForInteraction(this, mediaView, iconView, clickableViews);

        // Finishing requires an Activity context. Each bindAd call replaces the previous listener.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
    }
}
