/*
 * Shows one native ad full-screen after a call, filled from an AdHolder. The constructor inflates
 * the ad layout without attaching it, finds its child views and uses the remote config key
 * "ads.call.more.leading" to choose how the delay text appears. bindAd then fills title,
 * description and button text, wraps the inflated layout in an SDK NativeAdView that is told which
 * child shows each ad field, and adds that wrapper to this frame. The layout only becomes visible
 * once bindAd runs.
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

import com.norlanex.mdt.sdk.ad.nativead.AdIconView;
import com.norlanex.mdt.sdk.ad.nativead.MediaView;
import com.norlanex.mdt.sdk.ad.nativead.NativeAdView;
import com.norlanex.mdt.sdk.bean.AdInfo;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.AdHolder;
import com.braranor.cocovoice.dao.SomaConfigManager;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FullScreenCallEndAdView extends FrameLayout {


    private ViewGroup container;
    private MediaView mediaView;
    private TextView titleView;
    private TextView descView;
    private AdIconView iconView;
    private Button installButton;
    private TextView delayText;
    private View cancelButton;

    public FullScreenCallEndAdView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(getResources().getColor(R.color.translucent_black_cc));

        // Passing this as parent with attachToRoot false makes the inflater build
        // FrameLayout.LayoutParams from the XML without adding the view, which is why the cast to
        // LayoutParams below works and why the layout can later go inside the NativeAdView
        // instead.
        container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.tim_ads_fullscreencallend_layout, this, false);
        setBackgroundColor(getResources().getColor(R.color.white));
        LayoutParams layoutParams = (LayoutParams) container.getLayoutParams();
        // Pinning to the top-left and filling the height makes the ad layout cover the whole
        // frame.
        layoutParams.gravity = Gravity.START|Gravity.TOP;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        container.setLayoutParams(layoutParams);

        mediaView = (MediaView) container.findViewById(R.id.ads_mediaView);
        titleView = (TextView)container.findViewById(R.id.ads_title);
        descView = (TextView)container.findViewById(R.id.ads_desc);
        iconView = (AdIconView) container.findViewById(R.id.ads_icon);
        installButton = (Button)container.findViewById(R.id.btn_install);
        delayText = (TextView)container.findViewById(R.id.delay_tv);
        cancelButton = container.findViewById(R.id.btn_cancel);

        // The config value picks the delay text mode: 0 hides it, 1 shows the layout's own text, 2
        // shows it with common_app_rec_desc. Any other value leaves the visibility set in the XML.
        int type = SomaConfigManager.getInstance().getIntValue("ads.call.more.leading");
        if (type == 0) {
            delayText.setVisibility(GONE);
        } else if (type == 1) {
            delayText.setVisibility(VISIBLE);
        }else if (type == 2){
            delayText.setVisibility(VISIBLE);
            delayText.setText(R.string.common_app_rec_desc);
        }
    }

    public void bindAd(AdHolder holder) {
        AdInfo adInfo = holder.adInfo;

        titleView.setText(adInfo.getTitle());
        // Only the description is null-checked, so the layout must provide every other looked-up
        // id or the calls below throw.
        if (descView != null) {
            descView.setText(adInfo.getDesc());
        }
        installButton.setText(adInfo.getCallToActionText());
        // Cancel closes the hosting screen, so this view must be created with an Activity as its
        // context or the cast throws ClassCastException.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)getContext()).finish();
            }
        });

        // The inflated layout gains the NativeAdView as its parent here. Android rejects adding a
        // child that already has a parent, so bindAd works only once per instance.
        NativeAdView nativeAdView = new NativeAdView(getContext());
        nativeAdView.addView(container);

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(mediaView);
        clickableViews.add(titleView);
        clickableViews.add(descView);
        clickableViews.add(iconView);
        clickableViews.add(installButton);


        // Each call tells the SDK which child view shows which ad field before the ad itself is
        // handed over from the holder.
        nativeAdView.setTitleView(titleView);
        nativeAdView.setMediaView(mediaView);
        nativeAdView.setAdIconView(iconView);
        nativeAdView.setDescView(descView);
        nativeAdView.setCallToActionView(installButton);
        nativeAdView.setNativeAd(holder.nativeAd);

        if(nativeAdView.getParent()!=null){
            ((ViewGroup)nativeAdView.getParent()).removeView(nativeAdView);
        }
        addView(nativeAdView);
    }
}
