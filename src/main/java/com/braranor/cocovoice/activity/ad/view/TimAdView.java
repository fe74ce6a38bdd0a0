/*
 * Shows a native ad from the imported native ad SDK. Texts come from the holder's AdInfo, and the
 * ad object comes from its nativeAd field. The constructor inflates the layout and finds the asset
 * views without attaching it. Each bindAd call fills the texts, builds a new NativeAdView, moves
 * the layout into it, registers the asset views and adds the wrapper to this frame. Unlike the
 * other views, bindAd can be called again, because the previous wrapper is detached and removed
 * first.
 */
package com.braranor.cocovoice.activity.ad.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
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
public class TimAdView extends FrameLayout {

    /**
     * Layout root. Its parent is the wrapper from the last bind, or null before the first bind.
     */
    private ViewGroup container;

    private MediaView mediaView;

    private TextView titleView;

    private TextView descView;

    private AdIconView iconView;

    private Button ctaButton;

    public TimAdView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The white background set after inflation replaces this color.
        setBackgroundColor(getResources().getColor(R.color.translucent_black_cc));
        container = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.item_calling_ad_tim, this, false);
        setBackgroundColor(getResources().getColor(R.color.white));
        LayoutParams params = (LayoutParams) container.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.START;
        params.height = LayoutParams.MATCH_PARENT;
        container.setLayoutParams(params);
        mediaView = (MediaView) container.findViewById(R.id.ads_mediaView);
        titleView = (TextView) container.findViewById(R.id.ads_title);
        descView = (TextView) container.findViewById(R.id.ads_desc);
        iconView = (AdIconView) container.findViewById(R.id.ads_icon);
        ctaButton = (Button) container.findViewById(R.id.btn_install);
    }

    public void bindAd(AdHolder adHolder) {
        AdInfo adInfo = adHolder.adInfo;
        // Texts come from AdInfo, while the NativeAdView below receives adHolder.nativeAd. The
        // body view is optional in the layout.
        titleView.setText(adInfo.getTitle());
        if (descView != null) {
            descView.setText(adInfo.getDesc());
        }
        ctaButton.setText(adInfo.getCallToActionText());

        NativeAdView nativeAdView = new NativeAdView(getContext());
        // On a rebind, container still sits in the previous NativeAdView, which is a child of this
        // frame. Both are removed before the new wrapper takes container.
        ViewGroup oldWrapper = (ViewGroup) container.getParent();
        if (oldWrapper != null) { // move out of the previous wrapper.
            oldWrapper.removeView(container);
            removeView(oldWrapper);
        }
        nativeAdView.addView(container);
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(mediaView);
        clickableViews.add(titleView);
        clickableViews.add(descView);
        clickableViews.add(iconView);
        clickableViews.add(ctaButton);
        // Asset views are registered first, and the ad is set last.
        nativeAdView.setTitleView(titleView);
        nativeAdView.setMediaView(mediaView);
        nativeAdView.setAdIconView(iconView);
        nativeAdView.setDescView(descView);
        nativeAdView.setCallToActionView(ctaButton);
        nativeAdView.setNativeAd(adHolder.nativeAd);

        // addView requires a child without a parent, so the wrapper is detached if it already has
        // one.
        if (nativeAdView.getParent() != null) { // move into other layout.
            ((ViewGroup) nativeAdView.getParent()).removeView(nativeAdView);
        }
        addView(nativeAdView);
    }
}
