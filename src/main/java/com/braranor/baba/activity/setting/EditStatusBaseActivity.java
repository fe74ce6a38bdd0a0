/*
 * Activity for editing a short status text, with a remaining-character counter, an emoji panel and
 * a save action. The save action's icon switches between enabled and disabled as the text changes.
 * The emoji panel and the soft keyboard take turns. onRectChanged measures the keyboard height
 * from layout changes and keeps it in a static field, so later panels open at that size.
 */
package com.braranor.baba.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.GifModel;
import com.braranor.cocovoice.uiwidget.OnRectChangedListener;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.emoji.EmojiManager;
import com.braranor.cocovoice.utils.emoji.EmojiPanel;
import com.braranor.cocovoice.utils.emoji.EmojiPanelListener;

/**
 * Base for status editing screens. Subclasses supply initData, onSave and setPageTitle. onSave runs
 * only for non-blank text, after loading is shown, and "action_updatestatus_end" closes the
 * screen.
 */
public abstract class EditStatusBaseActivity extends BaseActivity implements OnRectChangedListener, EmojiPanelListener{

	private final static String TAG = SettingEditStausActivity.class.getSimpleName();
	
	protected EditText editText;
	protected TextView countText;
	private ImageButton emojiButton;
	private TextView cancelText;
	protected TextView okText;
	private EmojiPanel emojiPanel;
	private LinearLayout bottomLayout;
	
	/**
	 * Shared by all instances and kept from the last measured keyboard. It stays 0 until
	 * onRectChanged first records a height, and emoji panels are sized from it.
	 */
	private static int keyboardHeight = 0;
	/**
	 * Layout changes smaller than 50dp are not treated as the keyboard opening or closing.
	 */
	private static final int keyboardThreshold = AppUtils.dpToPx(50);
	private boolean keyboardVisible;
	public CurrentUser currentUser;
	/**
	 * Subclasses may change this. The counter shows maxLength minus the current length.
	 */
	protected int maxLength = 140;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateAndAddView(R.layout.activity_baba_editstatus);
		// initViews runs before initData so subclasses can fill editText. The text watcher is
		// added afterward in bindListeners, so text set in initData does not update the counter or
		// the save icon.
		initViews();
		initData();
		bindListeners();
	}
	
	protected void initViews(){
		setPageTitle();
		setBackNavigation(true);
		editText = (EditText) findViewById(R.id.status_editText);
		countText = (TextView) findViewById(R.id.status_count_tv);
		emojiButton = (ImageButton) findViewById(R.id.status_showEmojiBtn);
		cancelText = (TextView) findViewById(R.id.status_cancel_tv);
		okText = (TextView)findViewById(R.id.status_ok_tv);

		emojiPanel =  new EmojiPanel(this, null, this, true);
		bottomLayout = (LinearLayout) findViewById(R.id.status_bottom_layout);
		showKeyboard();
		bottomLayout.setVisibility(View.GONE);
	}
	
	protected void updateSaveButton(boolean disable){
		// Rebuilds menu item 1 on each call. The flag only picks the icon; the action still
		// ignores blank or whitespace-only text before showing loading and calling onSave.
		ActionItem actionItem = new ActionItem(1, R.string.opinion_edit, disable? R.drawable.ic_check_disable:R.drawable.ic_check_enable, 0, new ActionCallback() {
			@Override
			public void onAction() {
				if(TextUtils.isEmpty(editText.getText().toString().trim())){
					return;
				}
				showCancelableLoading();
				onSave();
			}
		});
		putMenuItem(1, actionItem);
		refreshMenu();
	}
	
	public abstract void initData();

	
	private void bindListeners() {
		cancelText.setOnClickListener(clickListener);
		okText.setOnClickListener(clickListener);
		emojiButton.setOnClickListener(clickListener);
		editText.setOnClickListener(clickListener);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// A soft-keyboard Done action can arrive with a null event and is not consumed.
				// Hardware Enter key events are consumed, so no newline is entered.
				if (event == null) return false;
				// swallow the enter key
				if (KeyEvent.KEYCODE_ENTER == event.getKeyCode()) {
					return true;
					}
				return false;
			}
		});
		editText.addTextChangedListener(textWatcher);
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	View.OnClickListener clickListener =new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.status_cancel_tv:
				finish();
				break;
			case R.id.status_ok_tv:
					if(TextUtils.isEmpty(editText.getText().toString().trim())){
						return;
					}
					showCancelableLoading();
					onSave();
				break;
			case R.id.status_editText:
					bottomLayout.setVisibility(View.GONE);
					hideEmojiPanel();
				break;
			case R.id.status_showEmojiBtn:
				// The emoji button works as a toggle: it closes the panel and brings the keyboard
				// back, or opens the panel.
				if (emojiPanel.isVisible()) {
					bottomLayout.setVisibility(View.GONE);
					hideEmojiPanel();
					showKeyboard();
				} else {
					bottomLayout.setVisibility(View.GONE);
					showEmojiPanel();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void showEmojiPanel() {
		if(emojiButton!=null)
			emojiButton.setImageResource(R.drawable.chatting_btn_keypad);
		if(emojiPanel!=null){
			if(emojiPanel.isVisible()){
				showKeyboard();
				}
	        // toggle uses the last measured keyboard height, which is 0 before any measurement.
	        emojiPanel.toggle(editText, keyboardHeight);
		}
	    
	}
	
	private void hideEmojiPanel() {
		if(emojiButton!=null)
			emojiButton.setImageResource(R.drawable.chatting_btn_emoticon);
		if(emojiPanel!=null){
	        emojiPanel.hide();
		}
	}
	
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only newly inserted characters, the range [start, start+count), are scanned for
			// emoji spans. Pure deletions have count 0 and are skipped.
			if(count>0){
				EmojiManager.addEmojiSpansInRange(editText, start, start+count);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			int length= s.toString().length();
			// Example: with maxLength 140 and 130 characters, the counter shows 10. At exactly 140
			// it shows 0 in red.
			int countInt = maxLength-length;
			countText.setText(countInt+"");
			if(countInt==0){
				countText.setTextColor(getResources().getColor(R.color.red_ff3e3e));
			}else{
				countText.setTextColor(getResources().getColor(R.color.color_cbcbcb));
			}
			// The save icon is enabled only when the trimmed text is non-empty.
			if(length>0&&!TextUtils.isEmpty(s.toString().trim())){
				updateSaveButton(false);
			}else{
				updateSaveButton(true);
			}
		}
	};

	protected void showKeyboard() {
		showIME(editText);
	}

	@Override
	protected void registerExtraActions(IntentFilter intentFilter) {
		intentFilter.addAction("action_updatestatus_end");
	}

	@Override
	protected void onLocalBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		// The end-of-update broadcast removes the loading indicator shown before onSave and closes
		// the screen.
		if ("action_updatestatus_end".equals(action)) {
			dismissLoading();
			finish();
		}
	}

	public abstract void onSave();
	public abstract void setPageTitle();

	protected EditText getEditText() {
		return editText;
	}

	@Override
	public void onEmojiClicked(com.rockerhieu.emojicon.emoji.Emojicon emojicon) {
		EmojiPanel.insertEmoji(getEditText(), emojicon);
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiPanel.deleteCharacter(getEditText());
	}

	@Override
	public void onStickerSelected(long categoryId, long stickerId) {

	}
	
	@Override
	public void onGifClicked(GifModel gifModel) {
		
	}

	@Override
	public void onGifLongClicked(GifModel gifModel) {
	}

	@Override
	protected void handleBack() {
		// Back first closes an open emoji panel, and only closes the screen when no panel is
		// showing.
		if (emojiPanel.isVisible()) {
			hideEmojiPanel();
			bottomLayout.setVisibility(View.GONE);
		}else {
			super.handleBack();	
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (emojiPanel != null) {
			emojiPanel.release();
		}
	}

	@Override
	public void onRectChanged(int changedLeft, int changedTop, int changedRight,
			int changedBottom) {
		if (!isActiveState()) {
			return;
		}
		// The height change is bottom minus top. With a 50dp threshold of 100px at density 2, top
		// 1000 and bottom 1700 give 700: the height is stored and the keyboard counts as shown. An
		// offset of -700 passes the size check but is neither stored nor counted as visible.
		int offset = changedBottom - changedTop;
		if (Math.abs(offset) < keyboardThreshold) {
			return;
		}

		if (changedBottom > 0 && changedTop > 0 && changedBottom > changedTop) {
			keyboardHeight = offset;
		}
        
        keyboardVisible = offset > keyboardThreshold;
		if (keyboardVisible) {
			AZusLog.d(TAG, "ime on ime on");
			hideEmojiPanel();
		} else {
			AZusLog.d(TAG, "ime off ime off");
		}
	}

}
