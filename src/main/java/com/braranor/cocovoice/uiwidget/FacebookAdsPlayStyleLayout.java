/*
 * Relative layout that inflates a store-style native ad card into itself and binds a NativeAd to
 * it. The constructor looks up the views once. bingNativeAd fills the title, body, icon and
 * call-to-action text, rebuilds the ad-choices badge, and registers a list of clickable views with
 * the ad.
 */
package com.braranor.cocovoice.uiwidget;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.braranor.baba.R;

import java.util.ArrayList;
import java.util.List;

@TargetApi(11)
public class FacebookAdsPlayStyleLayout extends RelativeLayout {
    private TextView titleView;
    private MediaView mediaView;
    private TextView descView;
    private ImageView iconView;
    private TextView ctaButton;

    private TextView installView;
    private View likeButton;
    private View ctaBar;

    public FacebookAdsPlayStyleLayout(Context context) {
        super(context);


        // Inflating with this as the root puts the layout's views directly under this layout, so
        // the findViewById calls below find them.
        inflate(context, R.layout.fd_ads_playstyle, this);
        likeButton = findViewById(R.id.btn_like);
        mediaView = (MediaView) findViewById(R.id.ads_mediaView);
        titleView = (TextView) findViewById(R.id.ads_title);
        descView = (TextView) findViewById(R.id.ads_desc);
        iconView = (ImageView) findViewById(R.id.ads_icon);
        installView = (TextView) findViewById(R.id.btn_install);
        ctaButton = (TextView) findViewById(R.id.cta_button2);
        ctaBar = findViewById(R.id.cta_bar);

    }

    public void bingNativeAd(NativeAd nativeAd) {
        mediaView.setNativeAd(nativeAd);
        titleView.setText(nativeAd.getAdTitle());

        if (descView != null)
            descView.setText(nativeAd.getAdBody());

        NativeAd.Image adIcon = nativeAd.getAdIcon();
        if (iconView != null)
            NativeAd.downloadAndDisplayImage(adIcon, iconView);

        installView.setText(nativeAd.getAdCallToAction());
        // The same call-to-action text goes on both the install view and the second call-to-action
        // button.
        ctaButton.setText(nativeAd.getAdCallToAction());

        //设置adchoices
        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
        // Clearing first keeps repeated binds from stacking several AdChoices views.
        adChoicesContainer.removeAllViews();
        AdChoicesView adChoicesView = new AdChoicesView(getContext(), nativeAd, true);
        adChoicesContainer.addView(adChoicesView);

        // Only these seven views are registered as clickable, while the layout itself is passed as
        // the registered view.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(iconView);
        clickableViews.add(mediaView);
        clickableViews.add(titleView);
        clickableViews.add(descView);
        clickableViews.add(installView);
        clickableViews.add(likeButton);
        clickableViews.add(ctaBar);
        nativeAd.registerViewForInteraction(this, clickableViews);
    }


}
