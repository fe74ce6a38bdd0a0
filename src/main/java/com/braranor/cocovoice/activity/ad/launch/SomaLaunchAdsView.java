/*
 * Shows a launch ad as a full-width media image. App ads also get an install strip with icon,
 * title and button. The constructor inflates the layout and keeps its child views. bingAds then
 * points the Fresco view at the local cached file for the ad's media URL and attaches a listener
 * that resizes the view once the image loads. Which listener is used depends on whether the model
 * is a LinkAdsModel or an APPAdsModel.
 */
package com.braranor.cocovoice.activity.ad.launch;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrilia.android.util.FileCacheStore;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.braranor.baba.R;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.device.ScreenTool;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SomaLaunchAdsView extends FrameLayout {

	private static final String TAG = SomaLaunchAdsView.class.getSimpleName();

	private SimpleDraweeView mediaView;
	private TextView titleView;
	private ImageViewEx iconView;
	private TextView installButton;

	public SomaLaunchAdsView(Context context) {
		super(context);
		
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		// Inflating with this view as root but attachToRoot false gives FrameLayout layout params,
		// which the cast below relies on, and lets them be changed before addView.
		ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_launchad_soma, this, false);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
		params.gravity = Gravity.START | Gravity.TOP;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		view.setLayoutParams(params);

		mediaView = (SimpleDraweeView) view.findViewById(R.id.ads_mediaView);
		titleView = (TextView) view.findViewById(R.id.ads_title);
		iconView = (ImageViewEx) view.findViewById(R.id.ads_icon);
		installButton = (TextView) view.findViewById(R.id.btn_install);

		addView(view);
	}

	public void bingAds(final BaseSomaAdsModel model) {

		// The image is loaded from the file cache path for the media URL, not from the network.
		final Uri uriMedia = Uri.parse("file://" + FileCacheStore.getCacheFilePathByUrl(model.getMediaUrl()));
		// Stays null for any other model type, so the controller is built with no listener and the
		// media view keeps its layout size.
		BaseControllerListener listener = null;

		if (model instanceof LinkAdsModel) {
			listener = new BaseControllerListener<ImageInfo>() {

				@Override
				public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
					adjustMediaSize(id, imageInfo, anim);
				}

				public void adjustMediaSize(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {

					if (imageInfo != null) {

						ViewGroup.LayoutParams prams = mediaView.getLayoutParams();
						prams.width = ScreenTool.getScreenWidth();

						if (imageInfo.getWidth() != 0) {
							// The height keeps the image's aspect ratio at screen width, e.g. a
							// 1080-wide screen and a 600x300 image give 1080*300/600 = 540. A zero
							// image width skips this to avoid dividing by zero and leaves the old
							// height.
							prams.height = ScreenTool.getScreenWidth() * imageInfo.getHeight() / imageInfo.getWidth();
						}

						mediaView.setLayoutParams(prams);
					}
				}
			};

			// Link ads have no app to install, so the install strip is hidden at once.
			findViewById(R.id.ads_install_include).setVisibility(View.GONE);

		} else if (model instanceof APPAdsModel) {
			listener = new BaseControllerListener<ImageInfo>() {

				@Override
				public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
					adjustMediaSize(id, imageInfo, anim);
				}

				public void adjustMediaSize(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {

					if (imageInfo != null) {

						ViewGroup.LayoutParams prams = mediaView.getLayoutParams();
						prams.width = ScreenTool.getScreenWidth();
						if (imageInfo.getWidth() != 0) {
							prams.height = ScreenTool.getScreenWidth() * imageInfo.getHeight() / imageInfo.getWidth();
						}

						mediaView.setLayoutParams(prams);
						
						
						// The strip is shown only when the app ad has both an icon URL and a
						// title, and it is decided only after the media image has loaded, inside
						// this callback.
						if((TextUtils.isEmpty(((APPAdsModel) model).getIconUrl())) ||
								TextUtils.isEmpty(((APPAdsModel) model).getTitle())){
							findViewById(R.id.ads_install_include).setVisibility(View.GONE);
						}else{
							titleView.setText(((APPAdsModel) model).getTitle());
							iconView.loadImage(((APPAdsModel) model).getIconUrl());
							installButton.setText((getResources()).getString(R.string.baba_common_install).toUpperCase());
							findViewById(R.id.ads_install_include).setVisibility(View.VISIBLE);
						}
					}
				}
			};
		}

		AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uriMedia).setControllerListener(listener).setAutoPlayAnimations(true).build();
		mediaView.setController(controller);
	}
}
