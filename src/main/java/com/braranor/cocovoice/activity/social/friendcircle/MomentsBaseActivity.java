/*
 * Abstract base screen for a moments feed: a pull-to-refresh list plus a comment input bar with an
 * emoji panel, with layout, adapter, toolbar and data loading left to subclasses. createView
 * builds the views first, then the adapter, thumbnail size and data, and it may reuse a list and
 * adapter left in static fields by an earlier instance. List items report taps through onProgress,
 * which saves any open draft, loads the draft for the new topic and target, shows the keyboard and
 * binds the send button. onRectChanged reads keyboard show and hide from layout size changes,
 * stores the keyboard height and scrolls the tapped row above the input bar in steps through
 * handler4. Delete and report menus, draft saving on touch, back and refresh, and cover photo
 * upload share the pendingTopicId and pendingCommentId state.
 */
package com.braranor.cocovoice.activity.social.friendcircle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.SnsHelper;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.avatar.AvatarUploader;
import com.braranor.cocovoice.bizlogicservice.impl.SnsRequestManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.GifModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.sns.SnsDraftMsgModel;
import com.braranor.cocovoice.uiwidget.LinearLayoutPreIme;
import com.braranor.cocovoice.uiwidget.OnRectChangedListener;
import com.braranor.cocovoice.uiwidget.Refreshable;
import com.braranor.cocovoice.uiwidget.ResizeRelativeLayout;
import com.braranor.cocovoice.uiwidget.ShareCallback;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheetFactory;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.uiwidget.pulltorefreshnew.PullToRefreshListViewForFriendCircle;
import com.braranor.cocovoice.uiwidget.pulltorefreshnew.ScrollListView;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.ChatMediaListener;
import com.braranor.cocovoice.utils.PictureHelper;
import com.braranor.cocovoice.utils.SdkHelper;
import com.braranor.cocovoice.utils.device.ScreenUtil;
import com.braranor.cocovoice.utils.emoji.EmojiManager;
import com.braranor.cocovoice.utils.emoji.EmojiPanel;
import com.braranor.cocovoice.utils.emoji.EmojiPanelListener;
import com.braranor.cocovoice.activity.social.friendcircle.item.CommentViewPool;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * Implements the list, layout, share, emoji and media callbacks itself, so list items, the
 * resizing layout, the emoji panel and the picture helper all report back to this screen.
 */
public abstract class MomentsBaseActivity extends ActionBarBaseFragment
		implements Refreshable, OnRectChangedListener, ShareCallback,
		EmojiPanelListener, ChatMediaListener {
	/**
	 * Static hand-off between instances: read by initViews only when useCachedViews returns true,
	 * and nulled at the end of every createView, so it survives at most until the next view is
	 * built.
	 */
	public static PullToRefreshListViewForFriendCircle cachedListView = null;
	public static MultiTypeListAdapter cachedAdapter = null;
	private static final String TAG = "MomentsBaseActivity";
	/**
	 * Layout height changes smaller than 50dp are treated as noise, not as the keyboard opening or
	 * closing.
	 */
	private static final int minKeyboardHeight = AppUtils.dpToPx(50);
	/**
	 * Static, so a height measured on one screen is reused by the next; it stays 0 until a
	 * keyboard opening has been measured, and emojiPanel.toggle receives that 0 in the meantime.
	 */
	private static int keyboardHeight = 0;

	/**
	 * Selected item ids, locked on the set itself; any list touch or keyboard change empties it
	 * and redraws the rows once if it was not already empty.
	 */
	public static Set<Long> selectedItemIds = new HashSet<Long>(1);

	protected ResizeRelativeLayout resizeLayout;
	protected LinearLayoutPreIme chatActionContainer;
	protected LinearLayout sendTextLayout;
	protected EditText editText;
	protected ImageView sendButton;
	protected ImageView emojiButton;
	protected EmojiPanel emojiPanel;
	protected PullToRefreshListViewForFriendCircle pullListView;
	protected ScrollListView listView;
	/**
	 * Thumbnail edge in dp, set by computeImageSize after the views exist.
	 */
	int imageSize;
	private int gridSpacing = 4;
	private int thumbnailDp = 76;
	public MultiTypeListAdapter adapter = null;

	/**
	 * Drops both cached views, FriendCircleFragment's static list state and the comment view pool,
	 * so the next screen starts with nothing reused and marks its first load as pending.
	 */
	public static void resetCache() {
		cachedListView = null;
		cachedAdapter = null;
		FriendCircleFragment.footerView = null;
		FriendCircleFragment.firstLoadPending = true;
		FriendCircleFragment.cachedData = null;

		CommentViewPool.clear();
	}

	protected boolean hasCachedList() {
		return cachedListView != null;
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns no view once the host is destroyed, so none of the setup below runs.
		if (isDestroyed()) {
			return null;
		}
		View rootView = super.createView(inflater, container, savedInstanceState);
		SnsHelper.initToolbar(getToolbar());
		initViews();
		setupAdapter();
		computeImageSize();
		loadData();

		// Tests the cache before it is nulled a few lines down; onFirstLayout is posted so that it
		// runs after the reused list has been laid out.
		if (hasCachedList()) {
			post(new Runnable() {
				@Override
				public void run() {
					onFirstLayout();
				}
			});
		}

		// Cleared even when it was never used, so a later instance cannot attach the same list
		// view a second time.
		cachedAdapter = null;
		cachedListView = null;
		SnsHelper.clearTopicCache();
		return rootView;
	}

	protected abstract boolean shouldShowInput();

	protected abstract void onInputReady();

	protected abstract void setupAdapter();

	protected abstract int getLayoutId2();

	protected abstract void setupToolbar();

	protected abstract void loadData();

	protected void onFirstLayout() {
	}

	/**
	 * Defaults to false; a subclass returns true to take over cachedListView and cachedAdapter.
	 */
	protected boolean useCachedViews() {
		return false;
	}

	/**
	 * Must run before setupAdapter and loadData, because it creates pullListView, listView,
	 * editText and the picture helper that those steps and the callbacks use.
	 */
	private void initViews() {
		resizeLayout = (ResizeRelativeLayout) addCustomView(getLayoutId2());
		resizeLayout.setCallback(this);

		setupToolbar();

		LinearLayout parent = (LinearLayout) resizeLayout
				.findViewById(R.id.friend_circle_pull_listviewc);

		// A View can have only one parent, so the cached list is detached from its old container
		// before addView below; otherwise addView throws.
		if (useCachedViews()) {
			pullListView = cachedListView;
			adapter = cachedAdapter;
			if (pullListView != null) {
				ViewParent p = pullListView.getParent();
				if (p != null) {
					((ViewGroup) p).removeView(pullListView);
				}
			}
		}

		// A new list is built with the application context whenever caching is off or nothing was
		// cached.
		if (pullListView == null) {
			pullListView = new PullToRefreshListViewForFriendCircle(
					BabaApplication.getAppContext());
		}

		// Both -1 values are MATCH_PARENT, so the list fills the placeholder container.
		parent.addView(pullListView, new LinearLayout.LayoutParams(-1, -1));

		listView = pullListView.getParallaxScollListView();
		listView.setDivider(null);
		// A list near the top, with first visible row 0 or 1, is snapped fully to the top; a
		// deeper reused list keeps its scroll position.
		if (listView.getFirstVisiblePosition() < 2) {
			listView.setSelection(0);
		}

		chatActionContainer = (LinearLayoutPreIme) resizeLayout
				.findViewById(R.id.chatTextActionContainer);
		chatActionContainer.setPreImeCallBack(this);
		sendTextLayout = (LinearLayout) resizeLayout
				.findViewById(R.id.friend_circle_sendtext_layout);
		sendButton = (ImageView) resizeLayout.findViewById(R.id.sendTextBtn);
		editText = (EditText) resizeLayout.findViewById(R.id.textMsgEditText);

		// Screens with a permanent input bar show it at once; replyTargetId is -1 here, so the
		// generic comment hint is set.
		if (shouldShowInput()) {
			chatActionContainer.setVisibility(View.VISIBLE);
			updateSendButton();
			setReplyTarget(replyTargetId);
			onInputReady();
		}

		editText.addTextChangedListener(textWatcher);
		editText.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				resetEmojiButton();
			}
		});

		emojiPanel = new EmojiPanel(activity, resizeLayout, this, true);
		emojiButton = (ImageView) resizeLayout.findViewById(R.id.showEmojiBtn);
		emojiButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				toggleEmojiPanel();

			}
		});

		// Any touch on the list closes the input and emoji panel, saves the open draft and clears
		// the selection; it returns false so the list still scrolls and receives clicks.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event == null || v == null) {
					return false;
				}
				if (isImeShowing) {
					AZusLog.d(TAG, "hide ime onTouch");
					isImeShowing = false;
					hideInputPanel();
				}
				hideInputPanel();
				sendPendingDraft();
				synchronized (selectedItemIds) {

					if (!selectedItemIds.isEmpty()) {
						selectedItemIds.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}

				return false;
			}

		});

		// Recycled rows have the bitmaps of their single image and of each image child in the
		// multi-image layout set to null, so scrapped rows no longer hold the images they showed.
		listView.setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				if (view != null) {
					RelativeLayout relativeLayout = (RelativeLayout) view
							.findViewById(R.id.friend_circle_topic_multiImageViewLayout);
					if (relativeLayout != null) {
						int imgChildCount = relativeLayout.getChildCount();
						for (int i = 0; i < imgChildCount; i++) {
							View child = relativeLayout.getChildAt(i);
							if (child != null && child instanceof ImageView) {
								((ImageView) child)
										.setImageBitmap(null);
							}
						}
					}
					View picImgV = view
							.findViewById(R.id.friend_circle_topic_singleImageView);
					if (picImgV != null && picImgV instanceof ImageView) {
						((ImageView) picImgV).setImageBitmap(null);
					}

				}

			}
		});
		mediaPicker = new PictureHelper(activity, this, this);
	}

	/**
	 * Example: a 600px screen at density 2 gives 600-244=356px, minus two 8px gaps =340, /3
	 * =113px, about 56dp, below the 76dp cap, so imageSize is about 56; on wider screens the 76dp
	 * cap applies.
	 */
	private void computeImageSize() {
		int width = (int) (ScreenUtil.getScreenWidth() - AppUtils
				.dpToPxFloat(122.0F));
		int imgVWidth = (int) ((width - AppUtils.dpToPxFloat((float) gridSpacing) * 2.0F) / 3.0F);
		imageSize = thumbnailDp <= AppUtils.pxToDp(imgVWidth) ? thumbnailDp
				: (int) AppUtils.pxToDp(imgVWidth);
	}

	/**
	 * Text is left in place, so a following sendPendingDraft still saves it; the bar is hidden
	 * only on screens where shouldShowInput is false.
	 */
	protected void hideInputPanel() {
		resetEmojiButton();
		CocoBaseActivity.clearFocusAndHideIME(editText);

		if (!shouldShowInput()) {
			chatActionContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * If the panel is already open, the keyboard is requested before the toggle closes it, so
	 * input switches straight back to typing; the stored keyboard height is passed as the panel
	 * size.
	 */
	private void toggleEmojiPanel() {
		if (emojiButton != null) {
			emojiButton.setImageResource(R.drawable.chatting_btn_keypad);
		}

		if (emojiPanel != null) {
			if (emojiPanel.isVisible()) {
				showKeyboard();
			}

			emojiPanel.toggle(editText, keyboardHeight);
		}
	}

	protected void showKeyboard() {
		CocoBaseActivity.showIME(editText);
	}

	private void resetEmojiButton() {
		if (emojiButton != null) {
			emojiButton.setImageResource(R.drawable.chatting_btn_emoticon);
		}

		if (emojiPanel != null) {
			emojiPanel.hide();
		}
	}

	/**
	 * Enabled only if the text has a non-whitespace character: "  " disables it, " a" enables it.
	 */
	protected void updateSendButton() {
		boolean hasText = editText.getText().length() > 0
				&& !TextUtils.isEmpty(editText.getText().toString().trim());
		sendButton.setEnabled(hasText);
		sendButton.setImageResource(hasText ? R.drawable.chatting_btn_send
				: R.drawable.chatting_btn_send_d);
	}

	/**
	 * Redraws the rows from the adapter's current data.
	 */
	protected void refreshList() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * A uid of -1 sets the generic hint; a known user gives an "@ name" hint; an unknown uid
	 * leaves the current hint unchanged. The cursor always moves to the end.
	 */
	public void setReplyTarget(long uid) {
		editText.setFocusable(true);
		editText.setSelection(editText.getText().length());
		if (uid != -1) {
			UserModel user = UserDataManager.getUser(uid);
			if (user != null) {
				EmojiManager.setEmojiHint(editText, "@ " + user.getDisplayName());
			}
		} else {
			editText.setHint(R.string.moments_comment);
		}
	}

	@Override
	protected boolean isHeightFixed() {
		return false;
	}

	@Override
	public void onResume2() {
		super.onResume2();

	}

	/**
	 * Set by onRectChanged and reset by the list touch listener; onRefresh reads it to choose how
	 * to close the input.
	 */
	private boolean isImeShowing;

	/**
	 * h and y are compared as old and new heights. Example at density 3 (50dp = 150px): h=1800,
	 * y=1000 stores keyboardHeight 800, marks the keyboard shown and scrolls; h=1000, y=1800 keeps
	 * 800 but marks it hidden; a 100px change returns early.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onRectChanged(int x, int y, int w, int h) {
		if (!isActive()) {
			return;
		}

		AZusLog.d(TAG, "oldh==" + h + "  h ==" + y);
		AZusLog.d(TAG, "SOFTKEYPAD_MIN_HEIGHT==" + minKeyboardHeight);

		if (Math.abs(h - y) < minKeyboardHeight) {
			AZusLog.d(TAG, "两者之差小于最小键盘高度");
			return;
		}

		if (h > 0 && y > 0 && h > y) {
			keyboardHeight = h - y;
		}

		isImeShowing = (h - y) > minKeyboardHeight;
		if (isImeShowing) {
			AZusLog.d(TAG, "ime on ime on");

			resetEmojiButton();

			scrollToCommentPosition();

		} else {
			AZusLog.d(TAG, "ime off ime off");

		}

		synchronized (selectedItemIds) {
			if (!selectedItemIds.isEmpty()) {
				selectedItemIds.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

	}

	/**
	 * Screen y of the row tapped in onProgress; -1 means no scroll is pending, and it is reset
	 * after one use.
	 */
	int pendingTouchY = -1;

	/**
	 * Posted so it runs after the keyboard layout pass. Example: screen 1920, keyboard 800, bar
	 * 150 gives posY 970; a tap at 1400 sends 430 to handler4, and a tap above 970 sends a
	 * negative distance that scrolls in one step.
	 */
	private void scrollToCommentPosition() {
		listView.post(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				if (pendingTouchY == -1) {
					return;
				}
				AZusLog.d(TAG, "输入框的高度 ==" + sendTextLayout.getHeight());
				AZusLog.d(TAG, "m_keyboardHeight ==" + keyboardHeight);
				int posY = ScreenUtil.getScreenHeight() - keyboardHeight
						- sendTextLayout.getHeight();

				handler4.sendEmptyMessage(pendingTouchY - posY);

				AZusLog.d(TAG, "posY ==" + posY);
				AZusLog.d(TAG, "移动距离posY - y ==" + (pendingTouchY - posY));
				pendingTouchY = -1;
			}
		});

	}

	/**
	 * From API 19 the public scrollListBy is used; older versions call trackMotionScroll with the
	 * negated distance as both arguments.
	 */
	public void scrollBy(int dy) {
		if (Build.VERSION.SDK_INT >= 19) {
			listView.scrollListBy(dy);
		} else {
			int y = -dy;
			invokeTrackMotionScroll(y, y);
		}
	}

	// Before API 19 the list is scrolled through the hidden AbsListView.trackMotionScroll
	private void invokeTrackMotionScroll(int newTop, int top) {

		// Any reflection failure is rethrown unchecked, so it ends the call instead of silently
		// skipping the scroll.
		try {
			Method method = AbsListView.class.getDeclaredMethod(
					"trackMotionScroll", int.class, int.class);
			method.setAccessible(true);
			method.invoke(listView, newTop, top);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// Scrolls the list by msg.what pixels, at most 100 pixels per step
	private Handler handler4 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int data = msg.what;
			// Example: 430 scrolls 100 now and re-posts 330 after 10 ms, then 230 and 130, and
			// finally 30 in a single step.
			if (data <= 100) {
				scrollBy(data);
			} else {
				scrollBy(100);
				handler4.sendEmptyMessageDelayed(data - 100, 10);
			}

		};
	};

	private PictureHelper mediaPicker;

	/**
	 * Results for request code 8023 reach the picture helper after 50 ms; all others go at once.
	 * Nothing happens before initViews has created the helper.
	 */
	@Override
	public void onActivityResult2(final int requestCode, final int resultCode,
			final Intent data) {
		if (mediaPicker != null) {
			if (requestCode == 8023) {
				postDelayed2(new Runnable() {
					@Override
					public void run() {
						mediaPicker.handleActivityResult(requestCode,
								resultCode, data);

					}
				}, 50);

			} else {
				mediaPicker.handleActivityResult(requestCode, resultCode, data);
			}

		}
	}

	protected long pendingTopicId = -1;
	protected long pendingCommentId = -1;

	/**
	 * Unlisted progress values are ignored. Codes 2 and 4 save the current draft before the
	 * pending ids are replaced, then load the draft for the new topic and user, record the tap y
	 * for the scroll on keyboard open, and bind send; 3 opens the menu, 5 removes the topic and 6
	 * asks to delete it.
	 */
	@Override
	public void onProgress(long userId, long topicId, int progress, int y,
			long commentId) {
		switch (progress) {
		case 2:
		case 4:

			sendPendingDraft();
			pendingTopicId = topicId;
			pendingCommentId = userId;
			loadDraft(pendingTopicId, pendingCommentId);

			chatActionContainer.setVisibility(View.VISIBLE);
			showKeyboard();
			setReplyTarget(userId);
			AZusLog.d(TAG, "点击的y坐标 ==" + y);
			pendingTouchY = y;

			bindSendButton(topicId, userId);

			break;
		case 3:
			showMessageMenu(userId, topicId, commentId);

			break;
		case 5:
			SnsHelper.removeTopic(topicId);
			break;

		case 6:
			showDeleteMomentConfirm(R.string.moments_delete_moment, topicId,
					commentId);
			break;
		}
	}

	/**
	 * With no saved draft the box is emptied, so text typed for another target does not carry
	 * over.
	 */
	public void loadDraft(long topicId, long commentTo) {
		SnsDraftMsgModel draft = SnsHelper.getDraft(topicId, commentTo);
		if (draft != null) {
			editText.setText(draft.getContent());
			editText.setSelection(draft.getContent().length());
		} else {
			editText.setText("");
		}
		updateSendButton();
	}

	/**
	 * Each click sends to the captured pair, deletes that draft and resets the pending ids, so a
	 * later sendPendingDraft cannot save the emptied text again; it then rebinds to the same topic
	 * with a target of -1.
	 */
	protected void bindSendButton(final long topicId, final long commentTo) {
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SnsHelper.sendComment(topicId, editText.getText().toString(),
						commentTo);
				editText.setText("");
				hideInputPanel();
				SnsHelper.deleteDraft(topicId, commentTo);

				pendingTopicId = -1;
				pendingCommentId = -1;
				replyTargetId = -1;
				setReplyTarget(replyTargetId);
				bindSendButton(topicId, replyTargetId);
			}
		});
	}

	/**
	 * Delete leads to the moment-deletion confirmation and report to a separate confirmation
	 * dialog.
	 */
	private void showMessageMenu(long mid, final long topicId,
			final long commentId) {
		ActionSheet actionSheet = ActionSheetFactory.create(getContext());
		actionSheet.addItem(1, R.string.moments_delete_moment);
		actionSheet.addItem(2, R.string.moments_report_moment);
		actionSheet.setListener(new ActionSheet.ActionSheetListener() {
			@Override
			public void onItemClick(Context context, int whichClicked) {
				switch (whichClicked) {
				case 1:
					showDeleteMomentConfirm(R.string.moments_delete_moment,
							topicId, commentId);
					break;
				case 2:
					showConfirmDialog(R.string.moments_report_moment, topicId);
					break;
				default:
				}
			}
		});
		actionSheet.show();
	}

	/**
	 * The delete request is sent only when Yes is pressed; Cancel just closes the dialog.
	 */
	private void showDeleteMomentConfirm(int contentId, final long topicId,
			final long commentId) {
		AlertDialogBuilder.with(getContext()).setTitle(R.string.confirm_tag)
				.setMessage(contentId)
				.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ServiceLocator.getSnsDraftService().deleteMoment(topicId,
								commentId);
					}
				})
				.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

	}

	/**
	 * onReport passes its commentTo as toUserId here; commitHost runs before the delete request is
	 * sent.
	 */
	private void showDeleteCommentConfirm(int contentId, final long topicId,
			final long toUserId, final long commentId) {
		AlertDialogBuilder.with(getContext()).setTitle(R.string.confirm_tag)
				.setMessage(contentId)
				.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MomentsBaseActivity.this.commitHost();
						ServiceLocator.getSnsDraftService().deleteComment(topicId,
								commentId, toUserId);
					}
				})
				.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

	}

	private void showConfirmDialog(int contentId, final long mid) {
		AlertDialogBuilder.with(getContext()).setTitle(R.string.confirm_tag)
				.setMessage(contentId)
				.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

	}

	/**
	 * Calls onReport with -1 for every id; which items the sheet offers still depends on
	 * resultCode and the current user's id.
	 */
	@Override
	public void onResult(int resultCode, final String content) {
		onReport(resultCode, content, -1, -1, -1, -1);
	}

	/**
	 * Copy is offered for result codes 0 and 2; Delete only for code 2 when the logged-in user's
	 * id equals toUserId. With any other code the sheet has no items.
	 */
	@Override
	public void onReport(int resultCode, final String content,
			final long topicId, final long commentId, final long toUserId,
			final long commentTo) {
		AZusLog.e(TAG, "topicId == " + topicId + " commentId == " + commentId
				+ "  userId == " + toUserId);
		ActionSheet actionSheet = ActionSheetFactory.create(getContext());
		if (resultCode == 0 || resultCode == 2) {
			actionSheet.addItem(1, R.string.copy);
		}

		CurrentUser cu = LoginedUserManager.getCurrentUser();
		if (cu != null && cu.getUserId() == toUserId && resultCode == 2) {
			actionSheet.addItem(2, R.string.Delete);
		}

		actionSheet.setListener(new ActionSheet.ActionSheetListener() {
			@Override
			public void onItemClick(Context context, int whichClicked) {
				switch (whichClicked) {
				case 1:
					CallUtil.copyToClipboard(content);
					break;
				case 2:
					showDeleteCommentConfirm(R.string.moments_delete_comment,
							topicId, commentTo, commentId);
					break;
				default:
				}
			}
		});
		actionSheet.show();
	}

	@Override
	public void onGifClicked(GifModel gif) {
	}

	@Override
	public void onGifLongClicked(GifModel gif) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.emojiPanel != null) {
			this.emojiPanel.release();
		}
	}

	@Override
	public Context getContext2() {
		return getContext();
	}

	@Override
	public MultiTypeListAdapter getAdapter() {
		return adapter;
	}

	/**
	 * With a permanent bar and no keyboard, the draft is saved and the container collapsed;
	 * otherwise the input is hidden first, which keeps the text, and the draft is saved.
	 */
	@Override
	public void onRefresh() {
		if (shouldShowInput() && !isImeShowing) {
			sendPendingDraft();
			collapseContainer();
		} else {
			hideInputPanel();
			sendPendingDraft();
		}
	}

	/**
	 * Remembers where the last edit landed so that only that range gets emoji spans, unless the
	 * text is longer than 200 characters.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		private boolean truncating;
		private int changeStart = 0;
		private int changeCount = 0;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			changeStart = start;
			changeCount = count;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			updateSendButton();

			String content = editText.getText().toString();
			if (content.length() <= 0) {
				return;
			}

			// setText calls afterTextChanged again; the truncating flag makes that nested call
			// only reset the flag, so the call cannot recurse. Example: at 201 characters the
			// outer call sets the flag, and the nested call finds it set and clears it.
			if (content.length() > 200) {
				if (!truncating) {
					truncating = true;
					int selIndex = editText.getSelectionStart();
					editText.setText(EmojiManager.toEmojiSpannable(content,
							editText));

					// A selection outside the old text moves the cursor to the end, so
					// setSelection is never given an out-of-range index.
					if (selIndex < 0 || selIndex >= content.length()) {
						editText.setSelection(content.length());
					} else {
						editText.setSelection(selIndex);
					}
				} else {
					truncating = false;
				}
			} else {
				truncating = false;

				EmojiManager.addEmojiSpansInRange(editText, changeStart,
						changeStart + changeCount);

			}

		}

	};

	@Override
	public void onEmojiClicked(com.rockerhieu.emojicon.emoji.Emojicon emojicon) {
		EmojiPanel.insertEmoji(editText, emojicon);
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiPanel.deleteCharacter(editText);
	}

	@Override
	public void onStickerSelected(long gridId, long packId) {
	}

	/**
	 * Saves only while a topic or target id above 0 is pending, then resets both, so each open
	 * input is saved once. It runs before a new input opens and on touch, refresh and back.
	 */
	public void sendPendingDraft() {
		if (pendingTopicId > 0 || pendingCommentId > 0) {
			SnsHelper.saveDraft(pendingTopicId, pendingCommentId, editText
					.getText().toString(), 0);
			pendingTopicId = -1;
			pendingCommentId = -1;
		}

	}

	/**
	 * Saves the open draft and returns false, so the back press is not consumed here.
	 */
	@Override
	public boolean handlesBackPress() {
		sendPendingDraft();
		return false;
	}

	/**
	 * -1 means no reply target; setReplyTarget then shows the generic comment hint.
	 */
	protected long replyTargetId = -1; // comment to target

	@Override
	public void onUrlReady(String url, ChatMessageModel chatMessageModel) {
	}

	@Override
	public ChatMessageModel getChatMessage() {
		return null;
	}

	/**
	 * Set by showPhotoMenu: true on the immediate path. Only when false does onFileReady upload
	 * the file and getVideoSize report 640 by 640.
	 */
	boolean isPhotoPending = false;

	@Override
	public void onFileReady(File f, ChatMessageModel msg) {
		if (isPhotoPending) {
		} else {
			if (f == null) {
				AZusLog.e(TAG, "setPicture f==null");
				return;
			}
			commitHost();

			String sourceFilePath2 = f.getAbsolutePath();
			new AvatarUploader(3, sourceFilePath2,
					imageCallback).startUpload();
		}

	}

	@Override
	public Integer[] getVideoSize(File f) {
		if (isPhotoPending) {
		} else {
			return new Integer[] { 640, 640 };
		}
		return new Integer[] {};
	}

	String sourceFilePath;
	String uploadedUrl;
	/**
	 * Failures show a toast posted to the UI thread; on finish the path and URL are stored and any
	 * non-null URL is sent through modifyUserCover.
	 */
	AvatarUploader.UploadCallback imageCallback = new AvatarUploader.UploadCallback() {

		@Override
		public void onUploadFailed(final int errCode) {
			post(new Runnable() {

				@Override
				public void run() {
					showShortToast(R.string.network_error);
				}
			});
		}

		@Override
		public void onUploadProgress(long fileSize, long sendSize) {
		}

		@Override
		public void onUploadFinished(boolean uploadResultOk, final String sourceFilePath, String url,
                               String picNoOrientation) {
			AZusLog.d(TAG, "processResult url = " + url);
			AZusLog.d(TAG, "processResult prevUrl = " + picNoOrientation);
			AZusLog.d(TAG, "processResult sourceFilePath = " + sourceFilePath);
			MomentsBaseActivity.this.sourceFilePath = sourceFilePath;
			MomentsBaseActivity.this.uploadedUrl = url;

			if (uploadedUrl != null) {

				SnsRequestManager.getInstance()
						.modifyUserCover(uploadedUrl);
			}
		}
	};

	/**
	 * Take Photo on the immediate path uses request code 8041 if SdkHelper is ready, otherwise
	 * 8023, whose result onActivityResult2 delays; the other path calls takePhoto. Choose Photo
	 * uses pickSinglePicture or pickPictureBlackToolbar.
	 */
	protected void showPhotoMenu(final boolean immediate) {
		ActionSheet sheet = ActionSheetFactory.create(getContext());

		sheet.addItem(3, R.string.take_photo);
		sheet.addItem(4, R.string.choose_photo);
		sheet.setListener(new ActionSheet.ActionSheetListener() {

			@Override
			public void onItemClick(Context context, int menu) {
				switch (menu) {
				case 3:
					if (immediate) {
						isPhotoPending = true;
						if (SdkHelper.isReady()) {
							mediaPicker.requestPhoto(8041);
						} else {
							mediaPicker.requestPhoto(8023);
						}
					} else {
						isPhotoPending = false;
						mediaPicker.takePhoto();
					}

					break;
				case 4:
					if (immediate) {
						isPhotoPending = true;
						mediaPicker.pickSinglePicture();
					} else {
						isPhotoPending = false;
                        mediaPicker.pickPictureBlackToolbar();

					}

					break;
				default:

				}

			}
		});

		sheet.show();
	}

}
