/*
 * Shows a full-screen overlay window holding the viewer content, with an animated image view drawn
 * on top of it. openPhoto adds the window and animates a thumbnail from its on-screen position,
 * scale and clipping into a centred fit, while the black background and content fade in.
 * closePhoto runs the reverse, or slides and fades the image away, and removes the window when
 * done. Both fill the animValues array handed to the image view in init, animate its
 * "animationProgress" from 0 to 1, and store their completion step in the shared endAction field.
 * A back key on the container either removes the window or asks the fragment to close, depending
 * on photoOpen.
 */
package com.braranor.cocovoice.activity.chat.pictureViewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.chat.PictureViewerFragment;
import com.braranor.cocovoice.uiwidget.photoview.PhotoView;
import com.braranor.cocovoice.utils.HelperFunc;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.braranor.cocovoice.activity.chat.imagezoom.ZoomImageView;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * One instance serves one fragment; init must run before openPhoto, closePhoto, removeWindow or
 * hideAnimView, since they dereference container and animImageView.
 */
public class PicViewerAnimControl{

	private PictureViewerFragment fragment;
	private WindowManager.LayoutParams windowParams;
	private BackKeyFrameLayout container;
	private View contentView;
	private ZoomImageView animImageView;
	/**
	 * Set in openPhoto; removeWindow uses it only while the container is attached, which first
	 * happens through openPhoto.
	 */
	private WindowManager windowManager;
	/**
	 * Set true by openPhoto and closePhoto, cleared when a close animation ends or hideAnimView
	 * runs; the back key uses it to choose between removing the window and asking the fragment to
	 * close.
	 */
	private boolean photoOpen;

	public PicViewerAnimControl(PictureViewerFragment fragment){
		this.fragment = fragment;
	}
	// row 0: start values, row 1: end values
	// (scaleX, scaleY, translationX, translationY, clip horizontal, clip top, clip bottom, radius)
	private float[][] animValues = new float[2][8];
	/**
	 * Completion step of the most recently started animation; listeners run it and then null it,
	 * so it executes at most once even when a cancel leads on to an end callback.
	 */
	private Runnable endAction = null;
	/**
	 * closePhoto starts its image at the centred fit scaled by scaleFactor and shifted by these
	 * offsets; with the defaults 0, 0 and 1 it starts exactly at the fit.
	 */
	private float offsetX = 0;
	private float offsetY = 0;
	private float scaleFactor = 1;
	/**
	 * Black window background whose alpha is animated; it also runs a one-shot action on its first
	 * visible draw.
	 */
	private RunOnDrawColorDrawable backgroundDrawable= new RunOnDrawColorDrawable(Color.BLACK);

	public void init(Context context, View contentView){
			container = new BackKeyFrameLayout(context);
			container.setBackgroundDrawable(backgroundDrawable);
			container.setFocusable(false);
			this.contentView = contentView;
			this.contentView.setFocusable(false);

			FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,Gravity.TOP | Gravity.LEFT);
			// contentView is added first and animImageView second, so the animated copy draws on
			// top of the content.
			container.addView(this.contentView, layoutParams2);

			animImageView = new ZoomImageView(context);
			animImageView.setAnimationValues(animValues);
			FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,Gravity.TOP | Gravity.LEFT	);

			container.addView(animImageView, layoutParams3);

			windowParams = new WindowManager.LayoutParams();
			windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			windowParams.format = PixelFormat.TRANSLUCENT;
			windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			windowParams.gravity = Gravity.TOP;

			// Only this flag is set, so the window stays focusable and receives key events such as
			// back, while behaving as if it does not need the input method.
			windowParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;


			WindowManager wm = (WindowManager) BabaApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		}

	/**
	 * With data, animates from the thumbnail into a centred fit; with null data, it shows
	 * background and content at full opacity at once and tells the fragment the start is done.
	 */
	public void openPhoto(final PictureItemData data, Context context){
		photoOpen = true;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// A container still attached from an earlier open is removed first, because adding a view
		// that already belongs to a window throws; removal failures are ignored.
		if (container.attached) {
			try {	
				windowManager.removeView(container);
				} catch (Exception e) {
				}
			}
		try {
			windowParams.softInputMode= WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
			container.setFocusable(false);
			contentView.setFocusable(false);
			windowManager.addView(container, windowParams);
		} catch (Exception e) {
			// If the window cannot be added, nothing is animated and the fragment gets no
			// callback, though photoOpen is already true.
			return;
			}

		if (data != null) {
			int dx = 0;
			int dy = 0;

			ViewGroup.LayoutParams layoutParams = animImageView.getLayoutParams();
			// The view is sized to the thumbnail box stretched along the larger-scale axis; e.g.
			// width 100, height 100, wScale 2, hScale 1 gives 200x100 and dx = 50, so translating
			// by data.x - 50 keeps it centred on the thumbnail.
			if (data.wScale > data.hScale) {
				layoutParams.width = (int) (data.width * data.wScale / data.hScale);
				layoutParams.height = data.height;
				dx = (layoutParams.width - data.width) / 2;
				} else {
				layoutParams.height = (int) (data.height * data.hScale / data.wScale);
				layoutParams.width = data.width;
				dy = (layoutParams.height - data.height) / 2;
				}
			animImageView.setVisibility(View.VISIBLE);
			animImageView.setImageDrawable(data.imgDrawable);
			ViewHelper.setAlpha(animImageView, 1.0f);
			// Pivot at the top-left makes translation the position of the scaled image's corner,
			// which the end values assume.
			ViewHelper.setPivotX(animImageView, 0.0f);
			ViewHelper.setPivotY(animImageView, 0.0f);
			ViewHelper.setScaleX(animImageView, data.scale);
			ViewHelper.setScaleY(animImageView, data.scale);
			ViewHelper.setTranslationX(animImageView, data.x - dx);
			ViewHelper.setTranslationY(animImageView,data.y - dy);
			animImageView.setLayoutParams(layoutParams);
			float width = layoutParams.width;
			float height = layoutParams.height;
			// The fit scale is the smaller of width-fit and height-fit, below the status bar; e.g.
			// 200x100 on a 1080x1920 display with a 60 status bar gives 5.4 and 18.6, so 5.4.
			float scale1 = HelperFunc.displaySize.x / width;
			float scale2 = (HelperFunc.displaySize.y - HelperFunc.statusBarHeight) / height;
			if (scale1 > scale2) {
				scale1 = scale2;
			}
			float width2 = width * scale1;
			float height2 = height * scale1;
			// Centres the scaled image: with the numbers above, width2 = 1080 and x = 0; height2 =
			// 540 and y = (1920 - 60 - 540) / 2 = 660.
			float x = (HelperFunc.displaySize.x - width2) / 2;
			float y = (HelperFunc.displaySize.y - HelperFunc.statusBarHeight - height2) / 2;


			// Horizontal and vertical clip are half the absolute difference between the thumbnail
			// box and the image size at minScale.
			int clipHorizontal = Math.abs(data.width - (int) (data.imgWidth * data.minScale)) / 2;
			int clipVertical = Math.abs(data.height - (int) (data.imgHeight * data.minScale)) / 2;
			// clipTop and clipBottom are each clamped at 0, then raised to at least clipVertical.
			int clipTop = data.imgHeight - data.y - data.height + HelperFunc.getToolbarHeight();

			if (clipTop < 0) {
				clipTop = 0;
				}
			int clipBottom = data.imgHeight - (HelperFunc.displaySize.y - data.y);
			if (clipBottom < 0) {
				clipBottom = 0;
				}
			clipTop = Math.max(clipTop, clipVertical);
			clipBottom = Math.max(clipBottom, clipVertical);
			// Start values are read back from the view just set up; clips are multiplied by
			// data.scale to match the scaled thumbnail, and the radius is what the view reports
			// now.
			animValues[0][0] = ViewHelper.getScaleX(animImageView);
			animValues[0][1] = ViewHelper.getScaleY(animImageView);
			animValues[0][2] = ViewHelper.getTranslationX(animImageView);
			animValues[0][3] = ViewHelper.getTranslationY(animImageView);
			animValues[0][4] = clipHorizontal * data.scale;
			animValues[0][5] = clipTop * data.scale;
			animValues[0][6] = clipBottom * data.scale;
			animValues[0][7] = animImageView.getRadius();

			// End state: fit scale, centred position, no clipping and zero radius.
			animValues[1][0] = scale1;
			animValues[1][1] = scale1;
			animValues[1][2] = x;
			animValues[1][3] = y;
			animValues[1][4] = 0;
			animValues[1][5] = 0;
			animValues[1][6] = 0;
			animValues[1][7] = 0;

			// Progress 0 with transparent background and content makes the first frame match the
			// thumbnail before the set starts.
			animImageView.setAnimationProgress(0);
			backgroundDrawable.setAlpha(0);
			ViewHelper.setAlpha(contentView, 0.0f);

			final AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.playTogether(
				ObjectAnimator.ofFloat(animImageView, "animationProgress", new float[]{0, 1}),
				ObjectAnimator.ofInt(backgroundDrawable, "alpha", new int[]{0, 255}),
				ObjectAnimator.ofFloat(contentView, "alpha", new float[]{0, 1})
				);

			// Restores the normal layer, lets the fragment finish its start, and shows the
			// thumbnail view again after the pending action hid it.
			endAction = new Runnable(){
				@Override
				public void run(){
					if (contentView != null) {
						if (Build.VERSION.SDK_INT >= 18) {
							contentView.setLayerType(View.LAYER_TYPE_NONE, null);
						}
						contentView.invalidate();
						fragment.onStartAnimEnd();
						data.view.setVisibility(View.VISIBLE);
					}
					}
				};

			animatorSet.setDuration(PictureViewerFragment.ANIMATION_DURATION);
			animatorSet.addListener(new AnimatorListenerAdapter(){
				@Override
				public void onAnimationEnd(Animator animator){
					// The end step is posted to the UI thread before it touches views and the
					// fragment.
					HelperFunc.runOnUIThread(new Runnable() {
						@Override
					public void run() {
					if (endAction != null) {
							endAction.run();
							endAction = null;
						}
					}
				});
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					onAnimationEnd(animation);
					}
				});

			// Hides the thumbnail on the first background draw with non-zero alpha, so it
			// disappears only once the overlay has begun to draw over it.
			backgroundDrawable.pendingAction = new Runnable() {
				@Override
				public void run() {
					data.view.setVisibility(View.INVISIBLE);
				}
			};
			HelperFunc.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					animatorSet.start();
				}
			});

			// The hardware layer is requested here; when openPhoto runs on the UI thread this
			// happens before the posted start runs.
			if (Build.VERSION.SDK_INT >= 18) {
				contentView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				}
			} else {
			backgroundDrawable.setAlpha(255);
			ViewHelper.setAlpha(contentView, 1.0f);
			fragment.onStartAnimEnd();
			}
		}

	/**
	 * Sets photoOpen true until the close ends. With animation and data it returns to the
	 * thumbnail; with animation but no data it fades the image out while sliding it one screen
	 * height away; without animation the content shrinks and fades. Every path's end step removes
	 * the window.
	 */
	public void closePhoto(boolean animated, final PictureItemData data, PhotoView photoview, boolean backToTop) {
		photoOpen = true;
	    if (animated) {
            container.setVisibility(View.VISIBLE);
            animImageView.setVisibility(View.VISIBLE);
			contentView.invalidate();

            final AnimatorSet animatorSet = new AnimatorSet();

            int dx = 0;
            int dy = 0;

            ViewGroup.LayoutParams layoutParams = animImageView.getLayoutParams();
            if (data != null) {
	            if(data.wScale > data.hScale){
					layoutParams.width = (int)(data.width * data.wScale / data.hScale);
					layoutParams.height = data.height;
					dx = (layoutParams.width - data.width) / 2;
				    }else{
					layoutParams.height = (int)(data.height * data.hScale / data.wScale);
					layoutParams.width = data.width;
					dy = (layoutParams.height - data.height) / 2;
	                }
					animImageView.setImageDrawable(data.imgDrawable);
	            } else {
					// With no data the image comes from photoview at its intrinsic size, so
					// photoview must be non-null and hold a drawable here.
					Drawable drawable = photoview.getDrawable();
					layoutParams.width = drawable.getIntrinsicWidth();
					layoutParams.height = drawable.getIntrinsicHeight();
					animImageView.setImageDrawable(drawable);
	            }
			animImageView.setLayoutParams(layoutParams);

			float width = layoutParams.width;
			float height = layoutParams.height;
			float scale1 = HelperFunc.displaySize.x / width;
			float scale2 = (HelperFunc.displaySize.y - HelperFunc.statusBarHeight) / height;
			if (scale1 > scale2) {
				scale1 = scale2;
	        }
			float width2 = width * scaleFactor * scale1;
			float height2 = height * scaleFactor * scale1;
			float x = (HelperFunc.displaySize.x - width2) / 2;
			float y = (HelperFunc.displaySize.y - HelperFunc.statusBarHeight - height2) / 2;

			ViewHelper.setTranslationX(animImageView, x + offsetX);
			ViewHelper.setTranslationY(animImageView, y + offsetY);
			ViewHelper.setScaleX(animImageView, scale1 * scaleFactor);
			ViewHelper.setScaleY(animImageView, scale1 * scaleFactor);
			if (data != null) {

				// The thumbnail stays hidden while its animated copy flies back; endAction shows
				// it again.
				data.view.setVisibility(View.INVISIBLE);
				int clipHorizontal = Math.abs(data.width - (int) (data.imgWidth * data.minScale)) / 2;
				int clipVertical = Math.abs(data.height - (int) (data.imgHeight * data.minScale)) / 2;
				int clipTop = data.imgHeight - data.y - data.height + HelperFunc.getToolbarHeight();
				if (clipTop < 0) {
					clipTop = 0;
				}
				int clipBottom = data.imgHeight - (HelperFunc.displaySize.y - data.y);
				if (clipBottom < 0) {
					clipBottom = 0;
				}
				clipTop = Math.max(clipTop, clipVertical);
				clipBottom = Math.max(clipBottom, clipVertical);
				// The start is the current fit with no clipping and zero radius; the end is the
				// thumbnail's position, scale and clipping.
				animValues[0][0] = ViewHelper.getScaleX(animImageView);
				animValues[0][1] = ViewHelper.getScaleY(animImageView);
				animValues[0][2] = ViewHelper.getTranslationX(animImageView);
				animValues[0][3] = ViewHelper.getTranslationY(animImageView);
				animValues[0][4] = 0;
				animValues[0][5] = 0;
				animValues[0][6] = 0;
				animValues[0][7] = 0;

				animValues[1][0] = data.scale;
				animValues[1][1] = data.scale;
				animValues[1][2] = data.x - dx ;
				animValues[1][3] = data.y - dy;
				animValues[1][4] = clipHorizontal * data.scale;
				animValues[1][5] = clipTop * data.scale;
				animValues[1][6] = clipBottom * data.scale;
				// Single-value animators start from the property's current value, so background
				// and content fade from wherever they are now down to 0.
				animatorSet.playTogether(
						ObjectAnimator.ofFloat(animImageView, "animationProgress", new float[]{0, 1}),
						ObjectAnimator.ofInt(backgroundDrawable, "alpha", new int[]{0}),
						ObjectAnimator.ofFloat(contentView, "alpha", new float[]{0.0f}));
			} else {
				animatorSet.playTogether(
						ObjectAnimator.ofInt(backgroundDrawable, "alpha", new int[]{0}),
						ObjectAnimator.ofFloat(animImageView, "alpha", new float[]{ 0.0f }),
						ObjectAnimator.ofFloat(animImageView,	"translationY",new float[] { backToTop ? -HelperFunc.displaySize.y : HelperFunc.displaySize.y }),
						ObjectAnimator.ofFloat(contentView, "alpha", new float[]{ 0.0f }));
			}

			// Shows the thumbnail again, drops the hardware layer, removes the window and clears
			// photoOpen.
			endAction = new Runnable() {
				@Override
				public void run() {
					if (data != null) {
						data.view.setVisibility(View.VISIBLE);
					}
					if (Build.VERSION.SDK_INT >= 18) {
						contentView.setLayerType(View.LAYER_TYPE_NONE, null);
					}
					removeWindow();
					photoOpen = false;
				}
			};

			animatorSet.setDuration(PictureViewerFragment.ANIMATION_DURATION);
			animatorSet.addListener(new  AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animator) {
					// As in openPhoto, cancel is routed to the end handler, and the shared end
					// step is posted to the UI thread.
					HelperFunc.runOnUIThread(new Runnable() {
						@Override
						public void run() {
							if(endAction != null) {
								endAction.run();
								endAction = null;
							}
						}
					});
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					onAnimationEnd(animation);
				}
			});

			if (Build.VERSION.SDK_INT >= 18) {
				contentView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			}
			animatorSet.start();
		}else{
			// Without the thumbnail animation, the content still shrinks to 0.9 and fades with the
			// background over the same duration.
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.playTogether(
				ObjectAnimator.ofFloat(contentView, "scaleX", 	new float[] { 0.9f }),
				ObjectAnimator.ofFloat(contentView, "scaleY", 	new float[] { 0.9f }),
				ObjectAnimator.ofInt(backgroundDrawable, "alpha", new int[] { 0 }),
				ObjectAnimator.ofFloat(contentView, "alpha", 	new float[] { 0.0f }));
	
			// Scale is reset to 1 so the content is at normal size the next time the window is
			// shown.
			endAction = new Runnable(){
				@Override
				public void run() {
					if(contentView != null) {
						if (Build.VERSION.SDK_INT >= 18) {
							contentView.setLayerType(View.LAYER_TYPE_NONE, null);
						}
						ViewHelper.setScaleX(contentView, 1.0f);
						ViewHelper.setScaleY(contentView, 1.0f);
						contentView.clearAnimation();
						removeWindow();
						photoOpen= false;
					}
				}
			};
			
			animatorSet.setDuration(PictureViewerFragment.ANIMATION_DURATION);
			// This listener runs the end step directly instead of posting it, and has no cancel
			// override.
			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animator) {
					if (endAction != null) {
						endAction.run();
						endAction = null;
					}
				}
			});
				
			if (Build.VERSION.SDK_INT >= 18) {
				contentView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			}
			animatorSet.start();
		}
	}

	/**
	 * Removal happens only while attached, tracked by the container's own attach and detach
	 * callbacks; failures are swallowed and photoOpen is left as is.
	 */
	public void removeWindow() {
		if (container.attached) {
			try {
				windowManager.removeView(container);
			} catch (Exception e) {
			}
		}
    }

	 /**
	  * Hides the animated copy and marks the photo as no longer open, so a later back key goes to
	  * the fragment.
	  */
	 public void hideAnimView()
	 {
		 animImageView.setVisibility(View.GONE);
		 photoOpen=false;
	 }

	/**
	 * Container that records whether it is attached to a window and turns a back key release into
	 * closing.
	 */
	private class BackKeyFrameLayout extends	FrameLayout {

		private boolean attached;

		public BackKeyFrameLayout(Context context) {
			super(context);
		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			attached = true;
		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			attached = false;
		}

		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			// KEYCODE_BACK with ACTION_UP: while photoOpen only the window is removed, otherwise
			// the fragment closes the image; the release is consumed either way, while the
			// key-down goes to super.
			if (event.getKeyCode() == 4 && event.getAction() == 1) {
				if (photoOpen) {
					removeWindow();
				} else {
					fragment.closeImage();		
			}
		   return true;
			}
            if (event.getKeyCode() == 3 || event.getKeyCode() == 82 ) {
                return super.dispatchKeyEvent(event);
                }
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Color drawable that runs a one-shot action on the first draw after becoming visible.
	 */
	private class RunOnDrawColorDrawable extends ColorDrawable {

		private Runnable pendingAction;

		public RunOnDrawColorDrawable(int color) {
			super(color);
		}

		@Override
		public void setAlpha(int alpha) {
			super.setAlpha(alpha);
		}

		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);
			// Draws at alpha 0 leave the action pending; the first draw with non-zero alpha runs
			// it once and clears it.
			if (getAlpha() != 0 && pendingAction != null) {
				pendingAction.run();
				pendingAction = null;
			}
		}
	}

}
