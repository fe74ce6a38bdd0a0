/*
 * A small pop-up row with like and comment buttons that opens by scaling its width out from one
 * edge and closes by scaling back into the same edge. Its child views are bound after inflation,
 * and taps on either row go to the PopupActionListener set with setOnPopupViewClickCallBack.
 * Before every measure both labels are hidden if either would wrap, which leaves icon-only
 * buttons. setLikeText switches the like row between its like and cancel forms.
 */
package com.braranor.cocovoice.uiwidget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.activity.social.friendcircle.item.FriendCircleTopicItem;

public class ExpandPopupView extends LinearLayout {
    private static final String TAG = "ExpandPopupView";
    private FriendCircleTopicItem.PopupActionListener clickCallBack;
    /**
     * Length in milliseconds of both the open and the close animation.
     */
    private int animationDuration = 300;
	private TextView likeText;
	private TextView commentText;
	private ImageView likeIcon;
	private LinearLayout likeLayout;
	private LinearLayout commentLayout;
	/**
	 * Returned by onInterceptTouchEvent; it starts false, which lets taps reach the like and
	 * comment rows.
	 */
	private boolean interceptTouch;
	private float scale = 1.0f;
	private int state = 0;

	public ExpandPopupView(Context context) {
	    super(context);
	}
	
	public ExpandPopupView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	@TargetApi(11)
	public ExpandPopupView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
	
	/**
	 * Both directions scale only the width, between 0 and 1, pivoting at mid height. The pivot is
	 * the right edge for left-to-right languages and the left edge for right-to-left ones.
	 */
	public void animateExpand(boolean expand, final View anchor) {
		if (expand) {
			ScaleAnimation scaleAnimation ;
			if(LanguageManager.isRtl()){
				scaleAnimation= new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
			}else{
			scaleAnimation = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.5f);}
			scaleAnimation.setDuration(animationDuration);
			// Cancels an open or close that is still running before the new one starts.
			clearAnimation();
			startAnimation(scaleAnimation);
			scaleAnimation.setAnimationListener(new Animation.AnimationListener(){

				public void onAnimationStart(Animation animation) {
					// The view becomes visible when the scale starts, not before.
					setVisibility(View.VISIBLE);
				}

				public void onAnimationRepeat(Animation animation) {
					setVisibility(View.INVISIBLE);
				}

				public void onAnimationEnd(Animation animation) {
					
				}
				
			});
		} else {
			ScaleAnimation animation;
			if(LanguageManager.isRtl()){
				animation = new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
			}else{
			animation = new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.5f);}
			// fillAfter keeps the zero-width end state drawn. At the end the view becomes INVISIBLE,
			// so it stays in the layout but no longer takes touches.
			animation.setFillAfter(true);
			animation.setDuration(animationDuration);
			clearAnimation();
			startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener(){
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
					setVisibility(View.INVISIBLE);
				}
				// clearAnimation drops the kept zero-width frame, since INVISIBLE now hides the
				// view instead.
				public void onAnimationEnd(Animation animation) {
					setVisibility(View.INVISIBLE);
					clearAnimation();
				}
			});
		}
	}
	
	@Override
	protected void onFinishInflate() {
		bindViews();
	}

	/**
	 * Looks children up by id, so it needs the inflated layout. Without a registered listener,
	 * taps on either row do nothing.
	 */
	private void bindViews() {
		likeLayout = (LinearLayout) findViewById(R.id.friend_circle_topic_like_layout);
		commentLayout = (LinearLayout) findViewById(R.id.friend_circle_topic_comment_layout);
		likeText = (TextView) findViewById(R.id.friend_circle_topic_like_text);
		commentText = (TextView) findViewById(R.id.friend_circle_topic_comment_text);
		likeIcon = (ImageView) findViewById(R.id.friend_circle_topic_like_img);
		commentText.setText(R.string.moments_comment);

		likeLayout.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if (clickCallBack != null) {
					clickCallBack.onLikeClick();
				}
			}
		});
		commentLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(clickCallBack != null) {
					clickCallBack.onCommentClick();
				}

			}
		});
	}
	
	/**
	 * Example: if a translated like or comment label needs two lines, both labels are hidden
	 * together so the two rows match. Before the first layout each count is 0, so the labels stay
	 * visible.
	 */
	public void updateTextVisibility() {
		if (likeText.getLineCount() > 1 || commentText.getLineCount() > 1) {
			likeText.setVisibility(View.GONE);
			commentText.setVisibility(View.GONE);
		} else {
			likeText.setVisibility(View.VISIBLE);
			commentText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * isLike true means the item is already liked, so the row offers the Cancel label with the
	 * liked icon. The comment label is reset each time too.
	 */
	public void setLikeText(boolean isLike) {
		if (isLike) {
			likeText.setText(R.string.Cancel);
			likeIcon.setBackgroundResource(R.drawable.ic_like_16px);
		} else {
			likeText.setText(R.string.winks_like);
			likeIcon.setBackgroundResource(R.drawable.ic_unlike_16px);
		}
		commentText.setText(R.string.moments_comment);
	}

	public void setOnPopupViewClickCallBack(FriendCircleTopicItem.PopupActionListener listener) {
		clickCallBack = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return interceptTouch;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Runs first so that a label hidden here is left out of this same measure pass.
		updateTextVisibility();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
