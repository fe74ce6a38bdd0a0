/*
 * Shows a Facebook native ad as a card inflated straight into this RelativeLayout. The constructor
 * caches the card's parts, and bindAd fills the advertiser name, body and call-to-action text,
 * rebuilds the AdChoices badge and registers the card. The install button and the second
 * call-to-action button get the same text.
 */
package com.braranor.cocovoice.uiwidget;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.braranor.baba.R;

import java.util.ArrayList;
import java.util.List;

@TargetApi(11)
public class FacebookPlayStyleAdView extends RelativeLayout {

    private View likeButton;
    private MediaView mediaView;
    private TextView titleView;
    private TextView descView;
    private AdIconView iconView;
    private TextView installButton;
    private TextView ctaButton;
    private View ctaBar;

    public FacebookPlayStyleAdView(Context context) {
        super(context);
        inflate(context, R.layout.fd_ads_playstyle, this);
        likeButton = findViewById(R.id.btn_like);
        mediaView = findViewById(R.id.ads_mediaView);
        titleView = findViewById(R.id.ads_title);
        descView = findViewById(R.id.ads_desc);
        iconView = findViewById(R.id.ads_icon);
        installButton = findViewById(R.id.btn_install);
        ctaButton = findViewById(R.id.cta_button2);
        ctaBar = findViewById(R.id.cta_bar);
    }

    /**
     * descView is null if the layout lacks ads_desc, and the body text is then skipped.
     */
    public void bindAd(NativeAd nativeAd){
        titleView.setText(nativeAd.getAdvertiserName());
        if(descView != null) {
            descView.setText(nativeAd.getAdBodyText());
        }
        installButton.setText(nativeAd.getAdCallToAction());
        ctaButton.setText(nativeAd.getAdCallToAction());
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        // Cleared first so that binding again replaces the badge rather than adding a second one.
        adChoicesContainer.removeAllViews();
        AdChoicesView adChoicesView = new AdChoicesView(getContext(), nativeAd, true);
        adChoicesContainer.addView(adChoicesView);
        // Clicks are taken only from these seven views, not from the whole card.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(iconView);
        clickableViews.add(mediaView);
        clickableViews.add(titleView);
        clickableViews.add(descView);
        clickableViews.add(installButton);
        clickableViews.add(likeButton);
        clickableViews.add(ctaBar);
        // Drops this ad's earlier registration before attaching it to this card.
        nativeAd.unregisterView();
        nativeAd.registerViewForInteraction(this, mediaView, iconView, clickableViews);
    }
}
