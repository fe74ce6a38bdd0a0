/*
 * Shows one native Google ad as an overlay in one of three arrangements: a movable dimmed dialog,
 * a fixed white full-screen page, or a call-end card that also shows the peer's avatar and a
 * highlighted call duration. A constructor picks the arrangement, inflates its layout into
 * rootView without attaching it and looks up the asset views. bingNativeAd then hands the ad to a
 * populate method for its type, which wraps rootView, or part of it, in the matching native ad
 * view, attaches everything to this layout, fills the assets and registers the ad. Until that
 * happens no ad content is attached.
 */
package com.braranor.cocovoice.uiwidget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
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

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.device.ScreenTool;

import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GoogleAdsLayout extends VerticalHideLayout implements View.OnClickListener{
	
	/**
	 * Dialog mode can be dragged, and a tap on it hides it; full-screen mode is fixed and gets no
	 * click listener here. The casts to FrameLayout.LayoutParams rely on rootView being inflated
	 * with this layout as parent, so its params come from this layout.
	 */
	public GoogleAdsLayout(Context context, boolean fullScreen, HideListener listener){
		super(context);
		
		this.fullScreen = fullScreen;
		
		mHideListener = listener;
		
		if(!fullScreen){
			this.setCanMove(true);
			
			this.setOnClickListener(this);
		}else{
			this.setCanMove(false);
		}
		
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.setBackgroundColor(getResources().getColor(R.color.translucent_black_cc));
		
		if(fullScreen){
			// The parent only supplies layout params here; the populate methods attach rootView
			// later.
			rootView = LayoutInflater.from(context).inflate(R.layout.google_ads_fullscreen_layout, this, false);
		}else{
			rootView = LayoutInflater.from(context).inflate(R.layout.google_ads_layout, this, false);
		}
		
		if(fullScreen){
			// Full screen replaces the translucent backdrop with white and pins rootView to the
			// top-left at full height.
			this.setBackgroundColor(getResources().getColor(R.color.white));
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)rootView.getLayoutParams();
			
			params.gravity = Gravity.START | Gravity.TOP;
			params.height = FrameLayout.LayoutParams.MATCH_PARENT;
			
			rootView.setLayoutParams(params);
			
			ViewGroup adsview = (ViewGroup)rootView.findViewById(R.id.ads_view_contain);
			FrameLayout.LayoutParams adsparams = (FrameLayout.LayoutParams)adsview.getLayoutParams();
			
			// The ad block is 196 scaled units tall; at a scaled density of 3.0 that is 588 px.
			adsparams.height = (int)(196 * ScreenTool.getScaledDensity());
			
			adsview.setLayoutParams(adsparams);
			
			setBackgroundColor(getResources().getColor(R.color.white));
			
			ViewGroup view = (ViewGroup)rootView.findViewById(R.id.media_bottom_layout);
			params = (FrameLayout.LayoutParams)view.getLayoutParams();
			
			// Puts the bottom section 30 units above the ad block's lower edge so the two overlap;
			// at density 3.0 the margin is 588 - 90 = 498 px.
			params.topMargin = (int)(adsparams.height - 30 * ScreenTool.getScaledDensity());
			
			view.setLayoutParams(params);
		}else{
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)rootView.getLayoutParams();
			params.width = getDialogWidth();
			params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
			rootView.setLayoutParams(params);
		}
		
		mediaView = (ImageView)rootView.findViewById(R.id.ads_mediaView);
		titleView = (TextView)rootView.findViewById(R.id.ads_title);
		descView = (TextView)rootView.findViewById(R.id.ads_desc);
		iconView = (ImageView)rootView.findViewById(R.id.ads_icon);
		installButton = (Button)rootView.findViewById(R.id.btn_install);
	}
	
	/**
	 * Call-end arrangement: movable and hidden on tap like dialog mode, with fullScreen left
	 * false. Its layout lookup skips the description, so descView stays null and the populate
	 * methods leave out the body text.
	 */
	public GoogleAdsLayout(Context context, HideListener listener, String duration, long peerUid){
		super(context);
		
		mHideListener = listener;
		
		callEndMode = true;
		
		setCanMove(true);
		
		setOnClickListener(this);
		
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.setBackgroundColor(getResources().getColor(R.color.translucent_black_cc));
		
		rootView = LayoutInflater.from(context).inflate(R.layout.google_ads_callend, this, false);
		
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)rootView.getLayoutParams();
		params.width = getDialogWidth();
		params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		rootView.setLayoutParams(params);
		
		mediaView = (ImageView)rootView.findViewById(R.id.ads_mediaView);
		titleView = (TextView)rootView.findViewById(R.id.ads_title);
		iconView = (ImageView)rootView.findViewById(R.id.ads_icon);
		installButton = (Button)rootView.findViewById(R.id.btn_install);
		
		// Without a user model for peerUid the avatar keeps what the layout gives it; otherwise
		// the preview URL is loaded with the default avatar as placeholder.
		UserModel model = UserHelper.getUserModel(peerUid);
		
		if(model != null){
			ImageViewEx header = (ImageViewEx)rootView.findViewById(R.id.call_avatar);
			
			header.loadImage(model.getAvatarPrevUrl(), context.getResources().getDrawable(
	                R.drawable.default_avatar));
		}
		
		TextView durationText = (TextView)rootView.findViewById(R.id.voip_duration);
		String formatString = context.getString(R.string.chat_call_duration, duration);
		SpannableString sp = new SpannableString(formatString);
		// Colours only the first occurrence of duration in the formatted text. If the text were
		// "Duration: 05:12", index is 10 and the span covers 10 to 15. duration must appear in the
		// text, since an index of -1 is not a valid span start.
		int index = formatString.indexOf(duration);
		sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_0099CC)), 
				index, 
				index + duration.length(), 
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		durationText.setText(sp);
	}
	
	@Override
	public void onClick(View v) {
		// Reached from taps in dialog and call-end modes; with no listener a tap does nothing.
		if(mHideListener != null)
			mHideListener.onHide();
	}
	
	/**
	 * Any NativeAd type other than these two is ignored and leaves the layout without ad content.
	 * Call once per instance: a second call would add rootView again while it already has a
	 * parent, which addView rejects.
	 */
	public void bingNativeAd(NativeAd nativeAd){
		if (nativeAd instanceof NativeAppInstallAd) {
		    populateAppInstallAd((NativeAppInstallAd) nativeAd);
		} else if (nativeAd instanceof NativeContentAd) {
		    populateContentAd((NativeContentAd) nativeAd);
		}
	}

	/**
	 * Populates a {@link NativeAppInstallAdView} object with data from a given
	 * {@link NativeAppInstallAd}.
	 *
	 * @param nativeAppInstallAd the object containing the ad's assets
	 */
	private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd) {
		NativeAppInstallAdView adView = new NativeAppInstallAdView(getContext());
		
		// Call-end mode attaches rootView directly, then moves only its ad_content section into
		// adView. rootView must be attached first so findViewById on this can reach ad_content.
		// adView is appended to the section's old parent rather than put back at the section's old
		// index.
		if(callEndMode){
			addView(rootView);
			View view = findViewById(R.id.ad_content);
			
			ViewGroup parent = (ViewGroup)view.getParent();
			parent.removeView(view);
			parent.addView(adView);
			adView.addView(view);
			adView.addView(LayoutInflater.from(getContext()).inflate(R.layout.ad_text, adView, false));
		}else if(!fullScreen){
			// Dialog mode wraps adView in a centred frame with the ad background, and the 2-unit
			// padding (6 px at density 3.0) shows as a border.
			FrameLayout layout = new FrameLayout(getContext());
			layout.setBackgroundResource(R.drawable.ads_bg);
			int padding = (int)(2 * ScreenTool.getScaledDensity());
			layout.setPadding(padding, padding, padding, padding);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			layout.setLayoutParams(params);
		
			
			params = new FrameLayout.LayoutParams(getDialogWidth(), FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			adView.setLayoutParams(params);
			
			layout.addView(adView);
			addView(layout);
			adView.addView(rootView);
			// ad_text is added after rootView, so it is drawn above it inside adView.
			adView.addView(LayoutInflater.from(getContext()).inflate(R.layout.ad_text, adView, false));
		}else{
			addView(adView);
			adView.addView(rootView);
			adView.addView(LayoutInflater.from(getContext()).inflate(R.layout.ad_text, adView, false));
		}
		
		// Registers the asset views with the ad view; in call-end mode the body view registered is
		// null.
		adView.setHeadlineView(titleView);
		adView.setImageView(mediaView);
		adView.setBodyView(descView);
		adView.setCallToActionView(installButton);
		adView.setIconView(iconView);

		((TextView)adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
		
		if(descView != null)
			((TextView)adView.getBodyView()).setText(nativeAppInstallAd.getBody());
		
		((Button)adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
		
		if(adView.getIconView() != null)
			((ImageView)adView.getIconView()).setImageDrawable(
			        nativeAppInstallAd.getIcon().getDrawable());

		// Only the first image is shown; an empty list leaves the media view as the layout set it.
		List<NativeAd.Image> images = nativeAppInstallAd.getImages();
		
		if (images.size() > 0) {
		    ((ImageView) adView.getImageView()).setImageDrawable(
		            images.get(0).getDrawable());
		}
		
		// Called last, after every asset view is registered and filled.
		adView.setNativeAd(nativeAppInstallAd);
	}

	/**
	 * Populates a {@link NativeContentAdView} object with data from a given
	 * {@link NativeContentAd}.
	 *
	 * @param nativeContentAd the object containing the ad's assets
	 */
	private void populateContentAd(NativeContentAd nativeContentAd) {
		// Same three placements as the app-install case, except that dialog mode only sizes and
		// centres adView, with no bordered wrapper.
		NativeContentAdView adView = new NativeContentAdView(getContext());
		
		if(callEndMode){
			addView(rootView);

			View view = findViewById(R.id.ad_content);
			ViewGroup parent = (ViewGroup)view.getParent();
			parent.removeView(view);
			parent.addView(adView);
			adView.addView(view);
			adView.addView(LayoutInflater.from(getContext()).inflate(R.layout.ad_text, adView, false));
		}else{
			if(!fullScreen){
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getDialogWidth(), FrameLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				adView.setLayoutParams(params);
			}
			
			addView(adView);
			adView.addView(rootView);
			adView.addView(LayoutInflater.from(getContext()).inflate(R.layout.ad_text, adView, false));
		}
		
		adView.setHeadlineView(titleView);
		adView.setImageView(mediaView);
		adView.setBodyView(descView);
		adView.setCallToActionView(installButton);
		// The icon view serves as the logo view, since content ads supply a logo rather than an
		// app icon.
		adView.setLogoView(iconView);

		((TextView)adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
		
		if(descView != null)
			((TextView)adView.getBodyView()).setText(nativeContentAd.getBody());
		
		((TextView)adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

		List<NativeAd.Image> images = nativeContentAd.getImages();
		
		if (images.size() > 0) {
			((ImageView) adView.getImageView()).setImageDrawable(
			        images.get(0).getDrawable());
		}
		
		NativeAd.Image logoImage = nativeContentAd.getLogo();
		
		// A missing logo leaves the icon view unchanged.
		if (iconView!=null && logoImage != null) {
		    ((ImageView) adView.getLogoView()).setImageDrawable(
		            logoImage.getDrawable());
		}

		adView.setNativeAd(nativeContentAd);
	}
	
	public static int getDialogWidth(){
		// Dialog width is 7/9 of the screen width, truncated; a 1080 px screen gives 840 px.
		return (int)(ScreenTool.getScreenWidth() * 0.7777777777777778);
	}
	
	public static int getDialogHeight(){
		// 387 scaled units; at density 2.0 that is 774 px.
		return (int)(387 * ScreenTool.getScaledDensity());
	}
	
	private View rootView;
	
	private ImageView mediaView;
	private TextView titleView;
	private TextView descView;
	private ImageView iconView;
	private Button installButton;
	
	private boolean fullScreen;
	/**
	 * callEndMode wins over fullScreen in both populate methods.
	 */
	private boolean callEndMode;
}
