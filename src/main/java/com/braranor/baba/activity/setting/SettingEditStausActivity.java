/*
 * Lets the logged-in user edit a status note, with a counter showing how many of 140 characters
 * remain and an emoji panel that takes the soft keyboard's place. onCreate inflates the layout,
 * loads the current note, then attaches listeners, so the initial text is set before the
 * TextWatcher exists. Each text change updates the counter and swaps the enabled or disabled save
 * icon in the action bar. Saving sends the text through UserDataManager.requestUserPage, and the
 * screen closes only when the action_updatestatus_end local broadcast arrives. onRectChanged
 * records the keyboard height in a static field, and the emoji panel is opened with that height.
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
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.GifModel;
import com.braranor.cocovoice.uiwidget.OnRectChangedListener;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.emoji.EmojiManager;
import com.braranor.cocovoice.utils.emoji.EmojiPanel;
import com.braranor.cocovoice.utils.emoji.EmojiPanelListener;
import com.rockerhieu.emojicon.emoji.Emojicon;

public class SettingEditStausActivity extends BaseActivity implements OnRectChangedListener, EmojiPanelListener {
    private static final String TAG = "SettingEditStausActivity";
    /**
     * Static, so a height measured while one instance of this screen was open is reused by the
     * next; it stays 0 until onRectChanged records one.
     */
    private static int lastKeyboardHeight;
    /**
     * onRectChanged ignores height differences whose magnitude is below 50 dp.
     */
    private static final int keyboardThreshold = AppUtils.dpToPx(50);
    private boolean keyboardVisible;

    private EditText editText;
    private TextView countText;
    private ImageButton emojiButton;
    private TextView cancelText;
    private TextView okText;
    private EmojiPanel emojiKeyboard;
    private CurrentUser currentUser;
    private LinearLayout bottomLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateAndAddView(R.layout.activity_baba_editstatus);
        initViews();
        loadStatus();
        bindListeners();
    }

    private void initViews() {
        setTitle(R.string.baba_status_addnew);
        setBackNavigation(true);
        editText = (EditText) findViewById(R.id.status_editText);
        countText = (TextView) findViewById(R.id.status_count_tv);
        emojiButton = (ImageButton) findViewById(R.id.status_showEmojiBtn);
        cancelText = (TextView) findViewById(R.id.status_cancel_tv);
        okText = (TextView) findViewById(R.id.status_ok_tv);
        // Created in code with this activity as its listener; onCleanup releases it.
        emojiKeyboard = new EmojiPanel(this, null, this, true);
        bottomLayout = (LinearLayout) findViewById(R.id.status_bottom_layout);

        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // The screen starts with the soft keyboard hidden and the bottom layout gone; every
        // handler below keeps bottomLayout GONE.
        hideKeyboard();
        bottomLayout.setVisibility(View.GONE);
    }

    private void loadStatus() {
        currentUser = LoginedUserManager.getCurrentUser();
        // With no logged-in user the screen closes before any field is filled.
        if (currentUser == null) {
            finish();
            return;
        }
        if (!TextUtils.isEmpty(currentUser.getDisPlayNote())) {
            EmojiManager.setEmojiText(editText, currentUser.getDisPlayNote());
            // Places the cursor after the last character. The count uses String.length, which
            // counts UTF-16 units, so a 20-unit note shows 120.
            editText.setSelection(currentUser.getDisPlayNote().length());
            int count = 140 - currentUser.getDisPlayNote().length();
            countText.setText(count + "");
        } else {
            countText.setText(140 + "");
        }
        // An empty note starts with the disabled save icon; a non-empty one starts with the
        // enabled icon.
        updateSaveAction(TextUtils.isEmpty(currentUser.getDisPlayNote()));
    }

    private void bindListeners() {
        cancelText.setOnClickListener(clickListener);
        okText.setOnClickListener(clickListener);
        emojiButton.setOnClickListener(clickListener);
        editText.setOnClickListener(clickListener);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Editor actions with no key event, such as the Done button, return false and fall
                // through to default handling; Enter key events are reported as handled.
                if (event == null) {
                    return false;
                }
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });

        editText.addTextChangedListener(textWatcher);
    }

    private void updateSaveAction(boolean isNone) {

        // The icon only reflects isNone. The callback re-checks the trimmed text, so tapping it
        // while the text is blank does nothing.
        ActionItem item = new ActionItem(1, R.string.opinion_edit, isNone ? R.drawable.ic_check_disable
                : R.drawable.ic_check_enable, 0, new ActionCallback() {
            @Override
            public void onAction() {
                if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                    showCancelableLoading();
                    // Sends the untrimmed text; the loading indicator stays until onLocalBroadcast
                    // receives the end action.
                    UserDataManager.requestUserPage(1, editText.getText().toString(), 0);
                }

            }
        });

        putMenuItem(1, item);
        refreshMenu();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.status_showEmojiBtn:
                    // If the emoji panel is open, tapping the button closes the panel and the IME;
                    // otherwise the button opens the panel.
                    if (emojiKeyboard.isVisible()) {
                        bottomLayout.setVisibility(View.GONE);
                        hideEmojiKeyboard();
                        hideKeyboard();
                    } else {
                        bottomLayout.setVisibility(View.GONE);
                        showEmojiKeyboard();
                    }
                    break;
                case R.id.status_editText:
                    // Tapping into the field closes the emoji panel and restores the emoticon icon
                    // on the button.
                    bottomLayout.setVisibility(View.GONE);
                    hideEmojiKeyboard();
                    break;
                case R.id.status_ok_tv:
                    if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                        showCancelableLoading();
                        UserDataManager.requestUserPage(1, editText.getText().toString(), 0);
                    }
                    break;
                case R.id.status_cancel_tv:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // count is the number of inserted characters, so pure deletions (count 0) are skipped.
            // Only the inserted range gets spans: pasting 5 characters at index 10 scans 10 to 15.
            if (count > 0) {
                EmojiManager.addEmojiSpansInRange(editText, start, start + count);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = s.toString().length();
            // Remaining is 140 minus the length, so 137 characters leave 3. The red colour is
            // applied only when exactly 0 remain; every other value gets the grey colour.
            int count = 140 - length;
            countText.setText(count + "");
            if (count == 0) {
                countText.setTextColor(getResources().getColor(R.color.red_ff3e3e));
            } else {
                countText.setTextColor(getResources().getColor(R.color.color_cbcbcb));
            }
            // Whitespace-only text counts as empty and gets the disabled icon. The menu item is
            // rebuilt on every change.
            if (length > 0 && !TextUtils.isEmpty(s.toString().trim())) {
                updateSaveAction(false);
            } else {
                updateSaveAction(true);
            }

        }
    };

    private void showEmojiKeyboard() {
        if (emojiButton != null) {
            emojiButton.setImageResource(R.drawable.chatting_btn_keypad);
        }
        if (emojiKeyboard != null) {
            // An already visible panel first hides the IME before toggling. lastKeyboardHeight is
            // 0 until a keyboard height has been measured.
            if (emojiKeyboard.isVisible()) {
                hideKeyboard();
            }
            emojiKeyboard.toggle(editText, lastKeyboardHeight);
        }
    }

    private void hideEmojiKeyboard() {
        if (emojiButton != null) {
            emojiButton.setImageResource(R.drawable.chatting_btn_emoticon);
        }
        if (emojiKeyboard != null) {
            emojiKeyboard.hide();
        }
    }

    protected void hideKeyboard() {
        hideIME(editText);
    }

    @Override
    protected void registerExtraActions(IntentFilter filter) {
        filter.addAction("action_updatestatus_end");
    }

    @Override
    protected void onLocalBroadcast(Context context, Intent intent) {
        if ("action_updatestatus_end".equals(intent.getAction())) {
            // Both the loading indicator and the screen wait for this broadcast, so the screen
            // stays open until the update ends.
            dismissLoading();
            finish();
        }
    }

    protected EditText getEditText() {
        return editText;
    }

    @Override
    public void onEmojiClicked(Emojicon emoji) {
        // Emoji picks and backspaces from the panel edit the status field through getEditText.
        EmojiPanel.insertEmoji(getEditText(), emoji);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiPanel.deleteCharacter(getEditText());
    }

    @Override
    public void onStickerSelected(long sc, long st) {

    }

    @Override
    protected void handleBack() {
        // Back first closes an open emoji panel; only the next press leaves the screen.
        if (emojiKeyboard.isVisible()) {
            hideEmojiKeyboard();
            bottomLayout.setVisibility(View.GONE);
        } else {
            super.handleBack();
        }
    }

    @Override
    public void onGifClicked(GifModel gif) {
    }

    @Override
    protected void onCleanup() {
        super.onCleanup();
        // Releases the panel created in initViews.
        if (emojiKeyboard != null)
            emojiKeyboard.release();

    }

    @Override
    public void onRectChanged(int l, int t, int r, int b) {
        // Layout changes are ignored while the activity is not active.
        if (!isActiveState()) {
            return;
        }
        // Height is b - t. For example, t=1100 and b=1800 give 700, which passes the threshold, is
        // stored, marks the keyboard visible and closes the emoji panel.
        int softkeyHeight = b - t;
        if (Math.abs(softkeyHeight) < keyboardThreshold) {
            return;
        }
        // The height is stored only when both edges are positive and b is below t on screen, so a
        // negative difference never overwrites it.
        if (b > 0 && t > 0 && b > t) {
            lastKeyboardHeight = softkeyHeight;
        }
        // A difference at or below minus the threshold passes the filter above but counts as
        // hidden. A difference exactly equal to the threshold also counts as hidden.
        keyboardVisible = softkeyHeight > keyboardThreshold;
        if (keyboardVisible) {
            // IME ON
            AZusLog.d(TAG, "ime on ime on");
            hideEmojiKeyboard();
        } else {
            AZusLog.d(TAG, "ime off ime off");
        }
    }

    @Override
    public void onGifLongClicked(GifModel gif) {

    }

}
