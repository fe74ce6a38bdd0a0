/*
 * Lets the user write a text-and-emoji comment on the moments topic passed in under EXTRA_DATA,
 * and send it from the toolbar. The send item is enabled only while the text is not blank. Sending
 * passes the topic id and text to SnsHelper.sendComment and closes the screen. The root layout
 * reports size changes to onRectChanged, which uses them to tell when the soft keyboard is up and
 * to record its height. That height is then used to size the emoji panel. The screen also closes
 * when an ACTION_SNS_PUBLISHACTION_END broadcast arrives.
 */
package com.braranor.cocovoice.activity.social.friendcircle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.SnsHelper;
import com.braranor.cocovoice.dao.model.sns.SnsTopicModel;
import com.braranor.cocovoice.uiwidget.OnRectChangedListener;
import com.braranor.cocovoice.uiwidget.ResizeRelativeLayout;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.emoji.EmojiManager;
import com.braranor.cocovoice.utils.emoji.EmojiPanel;

public class SnsPicViewAddCommentActivity extends BaseActivity implements OnRectChangedListener{

	private static final String TAG = "SnsPicViewAddCommentActivity";
	
	/**
	 * A change in layout height smaller than this many pixels is not treated as the keyboard
	 * opening or closing.
	 */
	private static final int keyboardThreshold = AppUtils.dpToPxInt(50);
	public static String EXTRA_DATA = "extras_data";
	private ResizeRelativeLayout rootLayout;
	private boolean keyboardVisible;
	/**
	 * This is static, so a height measured on one screen instance is kept for later ones. It stays
	 * 0 until the first time the keyboard is seen opening.
	 */
	private static int keyboardHeight;
	
	private ScrollView scrollView;
	private EditText editText;
	protected EmojiPanel emojiKeyboard;
	private View emojiContainer;
	private ImageView emojiButton;
	
	/**
	 * The id of the send menu item, used with both putMenuItem and findMenuItem.
	 */
	private int menuId = 1;
	private SnsTopicModel topic = null;
	
	DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button dismisses the dialog and closes the screen. Any other
            // button leaves both as they are.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                dialog.dismiss();
                finish();
            }
        }
    };
    
	@Override
	protected void registerExtraActions(IntentFilter ifilter) {
		ifilter.addAction("ACTION_SNS_PUBLISHACTION_END");
	}
	
	@Override
	protected void onLocalBroadcast(Context context, Intent intent) {
		if ("ACTION_SNS_PUBLISHACTION_END".equals(intent.getAction())) {
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Portrait is forced here and again in onResume.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		inflateAndAddView(R.layout.sns_pic_view_add_comment_activity);
		
		showToolbar();
		SnsHelper.initToolbar(getToolbar());
		setBackNavigation(true);
		
		findViews();
		setupListeners();
		// findMenuItem only works after setupListeners has added the item, so send starts out
		// disabled.
		findMenuItem(menuId).setEnabled(false);
		
		// Without a topic, the activity finishes before the emoji panel is created.
		if (!loadTopic()) {
			finish();
			return;
		}
		
		initEmojiKeyboard();
	}
	
	private void initEmojiKeyboard() {
		emojiKeyboard = new EmojiPanel(this, editText, true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// The focus request is delayed by one second rather than run at once.
		postDelayedSafely(new Runnable() {
			@Override
			public void run() {
				editText.requestFocus();
			}
		}, 1000L);
	}
	
	@Override
	protected void onCleanup() {
		if (emojiKeyboard != null) emojiKeyboard.release();
		super.onCleanup();
	}
	
	
	private void findViews() {
		editText = (EditText) findViewById(R.id.sns_edit);
		emojiContainer = findViewById(R.id.emoji_btn_contain);
		emojiButton = (ImageView) findViewById(R.id.showEmojiBtn);
		rootLayout = (ResizeRelativeLayout) findViewById(R.id.sns_upload_content);
		rootLayout.setCallback(this);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
	}
	
	private void setupListeners() {
		
		// The send action uses the text as typed, with -1 as the last argument, and then closes
		// the screen without waiting for a result.
		putMenuItem(menuId, new ActionItem(menuId, R.string.send, -1, 0, new ActionCallback() {
			@Override
			public void onAction() {
				SnsHelper.sendComment(topic.getTopicid(), editText.getText().toString(), -1l);
				finish();
			}

		}));
		refreshMenu();

		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() != R.id.sns_edit) return false;
				
				// While a finger is on the field, the parent is stopped from taking over the
				// touch, so the field's own scrolling works. This is undone on ACTION_UP.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: {

					if (emojiKeyboard.isVisible()) {
						onKeyboardShown();
						// The emoji panel hides 250ms after the tap rather than right away.
						postDelayedSafely(new Runnable() {
							@Override
							public void run() {
								emojiKeyboard.hide();
							}
						}, 250L);
					}

				}
				break;
				case MotionEvent.ACTION_UP:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				return false;

			}
		});
		
		editText.addTextChangedListener(commentWatcher);
		emojiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleEmoji();
			}
		});
		
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction() & MotionEvent.ACTION_MASK;
				// A tap outside the field closes the emoji panel and restores resize mode if the
				// panel is open. Otherwise it clears focus and hides the IME. The method returns
				// false, so the scroll view still scrolls.
				if (action == MotionEvent.ACTION_DOWN) {
					if (emojiKeyboard.isVisible()) {
						emojiContainer.setVisibility(View.INVISIBLE);
						emojiKeyboard.hide();
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					} else {
						CocoBaseActivity.clearFocusAndHideIME(editText);
					}
				}
				return false;
			}
		});
	}

	private boolean loadTopic() {
		topic = (SnsTopicModel) getIntent().getSerializableExtra(EXTRA_DATA);
		
		return topic != null;
	}
	
	@Override
	public void handleBack() {
		// Back closes the emoji panel first. Only a back press with the panel closed finishes the
		// screen.
		if(emojiKeyboard.isVisible()) {
			emojiContainer.setVisibility(View.INVISIBLE);
			emojiKeyboard.hide();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else {
			finish();
		}
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onRectChanged(int top, int bottom, int oldTop, int oldBottom) {
		if (! isActiveState())
			return;
		
		// The value is positive when the layout shrinks. For example, a bottom edge moving from
		// 1800 to 1000 gives 800 and marks the keyboard as shown. The reverse gives -800 and marks
		// it as hidden.
		int nh = oldBottom - bottom;
		if (Math.abs(nh) < keyboardThreshold)
			return;
		
		if (oldBottom > 0 && bottom > 0 && oldBottom > bottom) {
			// The height is recorded only when both bottom edges are positive and the layout
			// shrank.
			keyboardHeight = nh;
		}
		
		keyboardVisible = nh > keyboardThreshold;

		if (keyboardVisible) {
			onKeyboardShown();
		} else {
			AZusLog.e(TAG, "ime off ime off");
			// When the IME closes while the emoji panel is open, the emoji container is kept
			// visible.
			if (!emojiKeyboard.isVisible()) {
				hideEmojiContainer();
			}
		}
	}
	
	
	/**
	 * onTextChanged stores the start and length of each edit, so that afterTextChanged can add
	 * emoji spans to just that range.
	 */
	private TextWatcher commentWatcher = new TextWatcher() {
		
		private int previousStart = 0;
		private int previousCount = 0;
		private boolean ignoreChange = false;
		private int maxLength = 500;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			previousStart = start;
			previousCount = count;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = editText.getText().toString();
			if (text.length() > 0 && (!TextUtils.isEmpty(text.trim()))) {
				findMenuItem(menuId).setEnabled(true);
				// Up to 200 characters, only the changed range gets emoji spans. Longer text is
				// rebuilt whole.
				if (text.length() <= 200) {
					ignoreChange = false;
					EmojiManager.addEmojiSpansInRange(editText, previousStart, previousStart + previousCount);
				} else {
					// setText starts this watcher again. The flag makes that nested call skip the
					// rebuild and reset the flag, which prevents a loop.
					if (!ignoreChange) {
						ignoreChange = true;
						int selectionStart = editText.getSelectionStart();
						editText.setText(EmojiManager.toEmojiSpannable(text, editText));
						// The old cursor is kept if it lies inside the text. Otherwise the cursor
						// moves to the end.
						if (selectionStart >= 0 && selectionStart < text.length()) {
							editText.setSelection(selectionStart);
						} else {
							editText.setSelection(text.length());
						}
					} else {
						ignoreChange = false;
					}
				}
			}
			else {
				findMenuItem(menuId).setEnabled(false);
			}
			
			
		}
	};
	

	private void toggleEmoji() {
		if(emojiButton != null){
			// The icon is chosen from the state before the toggle: it shows the emoticon icon when
			// the panel is about to close, and the keypad icon when it is about to open.
			if(emojiKeyboard.isVisible()){
				emojiButton.setImageResource(R.drawable.chatting_btn_emoticon);
			}else{
				emojiButton.setImageResource(R.drawable.chatting_btn_keypad);
			}
		}
		if (emojiKeyboard != null) {

			if (!emojiKeyboard.isVisible()) {
				// The panel opens at the last measured keyboard height.
				emojiKeyboard.toggle(editText, keyboardHeight);
			} else {
				
				// The IME is shown first, and the panel hides 250ms later.
				showIME(editText);
				postDelayedSafely(new Runnable() {
					@Override
					public void run() {
						emojiKeyboard.hide();
					}
				}, 250L);
			}
		}
	}

	private void hideEmojiContainer() {
		// The container is hidden 180ms after the keyboard closes, not right away.
		postDelayedSafely(new Runnable() {

			@Override
			public void run() {
				emojiContainer.setVisibility(View.INVISIBLE);
			}
		}, 180L);
	}
	
	
	private void onKeyboardShown() {
		
	}
	
}
