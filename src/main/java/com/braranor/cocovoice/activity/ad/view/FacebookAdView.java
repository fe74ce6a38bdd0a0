/*
 * Shows a Facebook Audience Network native ad as a plain embeddable view. The constructor inflates
 * and attaches the layout and finds the asset views. bindAd fills the advertiser name, body and
 * call-to-action, then registers the whole frame with the SDK so taps on any asset reach the ad.
 * Unlike the call-end variant, there is no cancel button or delay text.
 */
package com.braranor.cocovoice.activity.ad.view;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

public class FacebookAdView extends FrameLayout {

    private NativeAd nativeAd;

    private MediaView mediaView;

    private TextView titleView;

    private TextView descView;

    private AdIconView iconView;

    private Button installButton;

    public FacebookAdView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Replaced by the white background set a few lines later.
        setBackgroundColor(getResources().getColor(R.color.translucent_black_cc));
        ViewGroup owner = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.item_calling_ad_fb, this, false);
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
        addView(owner);
    }

    public void bindAd(com.facebook.ads.NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        // Clears an earlier registration of the ad before it is registered to this view.
        this.nativeAd.unregisterView();
        titleView.setText(this.nativeAd.getAdvertiserName());
        if (descView != null) {
            descView.setText(this.nativeAd.getAdBodyText());
        }
        installButton.setText(this.nativeAd.getAdCallToAction());

        // Each asset view in this list forwards taps to the ad.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(iconView);
        clickableViews.add(mediaView);
        clickableViews.add(titleView);
        clickableViews.add(descView);
        clickableViews.add(installButton);
        // This frame is the registered container. mediaView and iconView are passed as the SDK's
        // media and icon targets.
        this.nativeAd.registerViewForInteraction(this, mediaView, iconView, clickableViews);
    }
}
