/*
 * Shows an AdMob native ad, either app-install or content, as an embeddable view with no cancel
 * button or delay text. The constructor inflates the layout and finds the asset views without
 * attaching it. bindAd checks the ad type, and the matching private method wraps the whole layout
 * in the SDK's ad view, adds that to this frame, fills the assets and hands over the ad. The
 * layout joins the first ad view created, so bindAd should be called once per instance.
 */
package com.braranor.cocovoice.activity.ad.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AdmobAdView extends FrameLayout {

    /**
     * Layout root, detached until a bind method puts it inside the SDK ad view.
     */
    private View container;

    private ImageView mediaView;

    private TextView headlineView;

    private TextView bodyView;

    private ImageView iconView;

    private Button ctaButton;

    public AdmobAdView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The later white background replaces this color.
        setBackgroundColor(getResources().getColor(R.color.translucent_black_cc));
        // Inflated against this frame so its params are FrameLayout params, and kept detached by
        // passing false.
        container = LayoutInflater.from(context).inflate(
                R.layout.item_calling_ad_admob, this, false);
        setBackgroundColor(getResources().getColor(R.color.white));
        LayoutParams params = (LayoutParams) container.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.START;
        params.height = LayoutParams.MATCH_PARENT;
        container.setLayoutParams(params);
        mediaView = (ImageView) container.findViewById(R.id.ads_mediaView);
        headlineView = (TextView) container.findViewById(R.id.ads_title);
        bodyView = (TextView) container.findViewById(R.id.ads_desc);
        iconView = (ImageView) container.findViewById(R.id.ads_icon);
        ctaButton = (Button) container.findViewById(R.id.btn_install);
    }

    /**
     * An ad of neither type is ignored, and nothing is attached.
     */
    public void bindAd(NativeAd nativeAd) {
        if (nativeAd instanceof NativeAppInstallAd) {
            bindInstallAd((NativeAppInstallAd) nativeAd);
        } else if (nativeAd instanceof NativeContentAd) {
            bindContentAd((NativeContentAd) nativeAd);
        }
    }

    private void bindInstallAd(NativeAppInstallAd nativeAd) {
        NativeAppInstallAdView adView = new NativeAppInstallAdView(getContext());
        // The entire layout goes inside the ad view, unlike the call-end variant, which wraps only
        // ads_wrapper. A second call fails here because container already has a parent.
        adView.addView(container);
        addView(adView);
        // The ad_text layout is added after the content layout, so it draws on top inside the ad
        // view.
        View violation = LayoutInflater.from(getContext()).inflate(R.layout.ad_text, adView, false);
        adView.addView(violation);
        adView.setHeadlineView(headlineView);
        adView.setImageView(mediaView);
        adView.setBodyView(bodyView);
        adView.setCallToActionView(ctaButton);
        adView.setIconView(iconView);

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // The body view may be missing from the layout. Headline and call-to-action are cast
        // unchecked and must exist.
        if (bodyView != null) {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        if (adView.getIconView() != null) {
            NativeAd.Image icon = nativeAd.getIcon();
            if (icon != null) {
                ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            }
        }
        // Only the first image is used. An empty list leaves mediaView as inflated.
        List<NativeAd.Image> images = nativeAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Set after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }

    private void bindContentAd(NativeContentAd nativeAd) {
        NativeContentAdView adView = new NativeContentAdView(getContext());
        adView.addView(container);
        addView(adView);
        View violation = LayoutInflater.from(getContext()).inflate(R.layout.ad_text, adView, false);
        adView.addView(violation);
        adView.setHeadlineView(headlineView);
        adView.setImageView(mediaView);
        adView.setBodyView(bodyView);
        adView.setCallToActionView(ctaButton);
        // Content ads expose a logo, so iconView serves as the logo view.
        adView.setLogoView(iconView);

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        if (bodyView != null) {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        List<NativeAd.Image> images = nativeAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        // Filled only when both the view and the ad's logo exist.
        NativeAd.Image logo = nativeAd.getLogo();
        if (iconView != null && logo != null) {
            ((ImageView) adView.getLogoView()).setImageDrawable(logo.getDrawable());
        }

        adView.setNativeAd(nativeAd);
    }
}
