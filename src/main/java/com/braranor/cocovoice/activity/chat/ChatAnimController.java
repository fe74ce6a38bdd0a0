/*
 * Plays one full-screen chat effect at a time inside a given FrameLayout: either a Lottie
 * animation from assets or an emoji rain. playAnimation looks up a greeting resource id in
 * animationMap; GreetingText entries set style and go to playLottie, GreetingItem entries go to
 * playRain. Both players post to the container's queue, call stopAnimations to cancel and remove
 * the current child, then add a cached view made on first use. style is shared with the Lottie
 * view's setFrame override and picks how the drawable is placed.
 */
package com.braranor.cocovoice.activity.chat;

import android.annotation.TargetApi;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.greeting.GreetingBase;
import com.braranor.cocovoice.activity.chat.greeting.GreetingItem;
import com.braranor.cocovoice.activity.chat.greeting.GreetingText;
import com.braranor.cocovoice.uiwidget.emojirain.EmojiRainLayout;

import java.util.HashMap;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ChatAnimController{

	/**
	 * 1 selects the bottom-anchored crop in setFrame; any other value scales to the view width
	 * from the top-left corner.
	 */
	private int style = 0;
	private FrameLayout container;
	private LottieAnimationView animationView;
	private EmojiRainLayout rainLayout;
	private Map<Integer, GreetingBase> animationMap;
	
	public ChatAnimController(FrameLayout container) {
		// Fails at once because every other method posts to or edits this container.
		if (container == null) {
			throw new RuntimeException("ChatAnimController container could not be null");
		}
		this.container = container;
		clearContainer();
	}

	/**
	 *  清空容器
	 */
	private void clearContainer() {
		container.removeAllViews();
		// Besides clearing, this rebuilds the map from greeting ids to effects.
		initAnimationMap();
	}

	private void initAnimationMap() {
		animationMap = new HashMap<Integer, GreetingBase>();
		// Keys are string-array resource ids; GreetingItem entries carry a drawable for the rain,
		// and the single GreetingText entry names a Lottie file.
		animationMap.put(R.array.happy_birthday, new GreetingItem(R.array.happy_birthday, R.drawable.emoji_1f382));
		animationMap.put(R.array.miss_u, new GreetingItem(R.array.miss_u, R.drawable.emoji_2728));
		animationMap.put(R.array.love_u, new GreetingItem(R.array.love_u, R.drawable.emoji_1f618));
		animationMap.put(R.array.good_morning, new GreetingItem(R.array.good_morning, R.drawable.emoji_2615));
		animationMap.put(R.array.happy_jumma, new GreetingItem(R.array.happy_jumma, R.drawable.fall_dua));
		animationMap.put(R.array.good_night, new GreetingItem(R.array.good_night, R.drawable.emoji_1f31f));
		animationMap.put(R.array.welcome_welcome, new GreetingItem(R.array.welcome_welcome, R.drawable.emoji_1f44f));
		animationMap.put(R.array.laugh_outloud, new GreetingItem(R.array.laugh_outloud, R.drawable.emoji_1f602));
		animationMap.put(R.array.merry_xmas, new GreetingItem(R.array.merry_xmas, R.drawable.emoji_1f384));
		animationMap.put(R.array.new_year, new GreetingItem(R.array.new_year, R.drawable.emoji_1f389));
		animationMap.put(R.array.happy_adha, new GreetingText(R.array.happy_adha, 1, "sheep_jump.json"));
	}

	public void setStyle(int style) {
		// Read at the Lottie view's next layout, so it must be set before playLottie's posted work
		// runs.
		this.style = style;
	}

	/**
	 * 播放动画
	 * @param animationPath assets的Lottie文件
	 * @param subPath  lottie json file with some local images link, put them in animationPath relative folder
	 */
	public void playLottie(final String animationPath, final String subPath) {
		if (container == null) {
			return;
		}
		final FrameLayout mContainer = container;
		// The work runs later on the container's UI thread.
		container.post(new Runnable() {
			@Override
			public void run() {
				try {
					stopAnimations();
					if (animationView == null) {
						// Created once and reused across plays; the subclass sets the image matrix
						// on each layout.
						animationView = new LottieAnimationView(mContainer.getContext()) {
							float pivotX = 0, pivotY = 0;
							@Override
							protected boolean setFrame(int left, int top, int right, int bottom) {
								if (getDrawable() != null) {
									// Maps the bottom-left viewWidth/scale by viewHeight/scale
									// region of the drawable onto the view. E.g. a 100x200 drawable in a
									// 300x300 view gives scale 3, and rows 100..200 fill the view,
									// so the picture is anchored to the bottom edge.
									if (style == 1) {
										Matrix matrix = getImageMatrix();
										float scale;
										int viewWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
										int viewHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
										int drawableWidth = getDrawable().getIntrinsicWidth();
										int drawableHeight = getDrawable().getIntrinsicHeight();
										// Scale to fit height
										if (drawableWidth * viewHeight > viewWidth * drawableHeight) {
											scale = (float) viewHeight / (float) drawableHeight;
										} else {
											scale = (float) viewWidth / (float) drawableWidth;
										}
										matrix.setRectToRect(new RectF(0, (float)drawableHeight - (float)viewHeight / scale, (float)viewWidth / scale, (float)drawableHeight), new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.FILL);
										setImageMatrix(matrix);
									} else {
										Matrix matrix = getImageMatrix();
										float scale;
										// Width-only scale pivoted at the top-left, so the height
										// is not fitted to the view.
										scale = (float) getWidth() / (float) getDrawable().getIntrinsicWidth();
										matrix.setScale(scale, scale, 0, 0);
										setImageMatrix(matrix);
									}
								}
								return super.setFrame(left, top, right, bottom);
							}

							@Override
							protected void onDetachedFromWindow() {
								super.onDetachedFromWindow();
								// Detached before the animation finished
								float progress = getProgress();
								// Only a run caught mid-way is cancelled; one at 0 or 1 is left as
								// it is.
								if (progress > 0f && progress < 1f) {
									cancelAnimation();
								}
							}
						};
					}
					ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					// The cached view has no parent here because stopAnimations removed all
					// children, so addView does not throw on reuse.
					mContainer.addView(animationView, params);
					animationView.setAnimation(animationPath);
					// MATRIX makes the view use the matrix set in setFrame instead of its own
					// scaling.
					animationView.setScaleType(ImageView.ScaleType.MATRIX);
					animationView.loop(false);
					if (subPath != null) {
						animationView.setImageAssetsFolder(subPath);
					}
					// Rewinds to the first frame so a reused view starts over; loop(false) plays
					// it once.
					animationView.setProgress(0);
					animationView.playAnimation();
				} catch (Exception e) {
					// Failures are only printed, and the container may be left empty.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 播放Emoji雨动画
	 * @param rainType
	 */
	public void playRain(final int rainType) {
		if (container == null) {
			return;
		}
		final FrameLayout mContainer = container;
		container.post(new Runnable() {
			@Override
			public void run() {
				try {
					stopAnimations();

					if (rainLayout == null) {
						rainLayout = new EmojiRainLayout(mContainer.getContext());
					}
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					mContainer.addView(rainLayout, params);

					// Stops any leftover dropping on the reused layout before the new settings
					// apply.
					rainLayout.stopDropping();
					rainLayout.addEmoji(rainType);
					rainLayout.setPer(3);
					rainLayout.setDuration(6000);
					rainLayout.setDropDuration(2800);
					rainLayout.setDropFrequency(300);
					rainLayout.startDropping();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 结束动画
	 */
	public void stopAnimations() {
		// Nothing to stop when the container is empty.
		if (container == null || container.getChildCount() == 0) {
			return;
		}
		// Only the first child is inspected, since the play methods add one view after clearing.
		View child = container.getChildAt(0);
		if (child instanceof LottieAnimationView) {
			// Re-caches the found view so the next play reuses it.
			animationView = (LottieAnimationView) child;
			animationView.cancelAnimation();
			animationView.setProgress(0);
		} else if (child instanceof EmojiRainLayout) {
			rainLayout = (EmojiRainLayout) child;
			rainLayout.stopDropping();
			rainLayout.clearEmojis();
		}
		// Clears the container whatever the child type.
		container.removeAllViews();
	}

	/**
	 * 播放动画
	 * @param id
	 */
	public void playAnimation(int id) {
		// An unknown id yields null, which matches neither branch, so nothing plays.
		GreetingBase item = animationMap.get(id);
		if (item instanceof GreetingText) {
			GreetingText itemText = (GreetingText) item;
			// The entry's count becomes the style, so the adha entry with count 1 uses the
			// bottom-anchored layout.
			setStyle(itemText.getCount());
			// The sub text is passed as the image-assets folder, which is skipped when null.
			playLottie(itemText.getText(), itemText.getSubText());
		} else if (item instanceof GreetingItem){
			GreetingItem itemRain = (GreetingItem) item;
			playRain(itemRain.getIndex());
		}
	}

	/**
	 * Prefixes the lottie assets folder, e.g. "sheep_jump.json" becomes "lottie/sheep_jump.json";
	 * null gives just "lottie/".
	 */
	public static String toLottiePath(String fileName) {
		if (fileName == null) {
			return "lottie/";
		}
		return "lottie/" + fileName;
	}
}
