/*
 * Provides a shared screen for editing one short line of text, where subclasses supply the title,
 * the initial data and the submit request, and this base wires up the edit box, a
 * remaining-character counter, an emoji panel and the confirm button. onCreate runs initViews,
 * then initData, then bindListeners, so a subclass's initData sees the views already found but the
 * text watcher not yet attached, and text set there does not pass through it. After that, each
 * text change updates the counter and rebuilds the action-bar check button. Submitting shows a
 * cancelable loading indicator and calls doRequest, and the screen closes when the local broadcast
 * "action_updatestatus_end" arrives. Layout size changes decide whether the soft keyboard is up,
 * record its height for the emoji panel, and close the panel when the keyboard appears.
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
import com.braranor.cocovoice.activity.base.ActionBarBaseActivity;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.GifModel;
import com.braranor.cocovoice.uiwidget.ResizeLayoutCallback;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;
import com.braranor.cocovoice.utils.emoji.EmojiWidget;
import com.braranor.cocovoice.utils.emoji.OnEmojiOrBackClickListener;
import com.rockerhieu.emojicon.emoji.Emojicon;

public abstract class SettingEditNameBaseActivity extends ActionBarBaseActivity implements ResizeLayoutCallback, OnEmojiOrBackClickListener {

    private static final String TAG = SettingEditStausActivity.class.getSimpleName();
    /**
     * Smallest layout height change that onSizeChanged treats as the keyboard opening or closing;
     * smaller changes are ignored.
     */
    private static final int minKeyboardDelta = HelperFunc.rescale(50);
    /**
     * Static, so it is shared by every instance of every subclass: a height measured on one screen
     * is reused by the next, and it stays 0 until a shrink has been seen.
     */
    private static int keyboardHeight;
    private boolean isImeShown;
    protected TextView m_countTv;
    /**
     * Character limit used by the counter, which shows the limit minus the current length, so 12
     * typed characters display 128; subclasses may change it because it is protected and not
     * final.
     */
    protected int TIP_COUNT_INT = 140;
    protected EditText m_editText;
    protected TextView m_okTv;
    private ImageButton emojiBtn;
    private TextView cancelTv;
    public CurrentUser user;
    private EmojiWidget emojiWidget;
    private LinearLayout bottomLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSubContentView(R.layout.activity_baba_editstatus);
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        initTitle();
        setLeftButtonBack(true);
        m_editText = (EditText) findViewById(R.id.status_editText);
        m_countTv = (TextView) findViewById(R.id.status_count_tv);
        emojiBtn = (ImageButton) findViewById(R.id.status_showEmojiBtn);
        cancelTv = (TextView) findViewById(R.id.status_cancel_tv);
        m_okTv = (TextView) findViewById(R.id.status_ok_tv);
        emojiWidget = new EmojiWidget(this, null, this, true);
        bottomLayout = (LinearLayout) findViewById(R.id.status_bottom_layout);
        // The keyboard is requested at creation, and the bottom layout starts hidden.
        showIME();
        bottomLayout.setVisibility(View.GONE);
    }
    public abstract void initData();

    public abstract void initTitle();

    /**
     * Re-adds action-bar button 1 on every call; isEmpty only selects the disabled or enabled
     * check icon, so the click handler repeats its own blank-text test.
     */
    protected void setRightButton(boolean isEmpty) {
        addRightButton(1, new MenuItemData(1, R.string.opinion_edit,isEmpty ? R.drawable.ic_check_disable : R.drawable.ic_check_enable, 0, new RightBtnClickListener() {

            @Override
            public void onClick() {

                // Trimmed, so text made only of spaces never submits.
                if (!TextUtils.isEmpty(m_editText.getText().toString().trim())) {
                    showCancelableLoading();
                    doRequest();
                }
            }
        }));
        onMenuItemDataChanged();
    }

    public abstract void doRequest();

    private void bindListeners() {
        cancelTv.setOnClickListener(clickListener);
        m_okTv.setOnClickListener(clickListener);
        emojiBtn.setOnClickListener(clickListener);
        m_editText.setOnClickListener(clickListener);
        m_editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true for an Enter key event keeps Enter from being handled further; an
                // editor action with no key event returns false and gets default handling.
                if (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode()) {
                    return true;
                }
                return false;
            }
        });
        m_editText.addTextChangedListener(textWatcher);
        m_editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.status_showEmojiBtn: {
                // While the panel is open, the button closes it and brings the keyboard back;
                // otherwise toggleEmojiMode opens it.
                if (emojiWidget.inEmojiMode()) {
                    bottomLayout.setVisibility(View.GONE);
                    hideEmojiPanel();
                    showIME();
                } else {
                    bottomLayout.setVisibility(View.GONE);
                    toggleEmojiMode();
                }
                break;
            }

            case R.id.status_editText: {
                // just hide the emojiWidget.
                bottomLayout.setVisibility(View.GONE);
                // Tapping into the text closes the emoji panel so the keyboard can take its place.
                hideEmojiPanel();
                break;
            }
            case R.id.status_cancel_tv:
                finish();
                break;
            case R.id.status_ok_tv:
                if (!TextUtils.isEmpty(m_editText.getText().toString().trim())) {
                    showCancelableLoading();
                    doRequest();
                }
                break;
            default:
                break;
            }
        }
    };
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // count is above zero only when characters were inserted, so deletions skip this;
            // pasting 3 characters at position 5 restyles the range 5 to 8.
            if (count > 0) {
                EmojiFactory.setText2(m_editText, start, start + count);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The counter turns red only when exactly zero characters are left, as with 140
            // characters typed; every other value is grey.
            int len = s.toString().length();
            int leftLen = TIP_COUNT_INT - len;
            m_countTv.setText(leftLen + "");


            if(leftLen== 0){
                m_countTv.setTextColor(getResources().getColor(R.color.red_ff3e3e));
            }else{
                m_countTv.setTextColor(getResources().getColor(R.color.color_cbcbcb));
            }

            // Re-adding the button on each change keeps its icon in step with whether the trimmed
            // text is non-empty.
            if (len > 0 && !TextUtils.isEmpty(s.toString().trim())) {
                setRightButton(false);
            } else {
                setRightButton(true);
            }
        }
    };

    /**
     * Sets the keypad icon, then toggles the widget using the last measured keyboard height, which
     * is 0 if no keyboard shrink has been seen yet.
     */
    private void toggleEmojiMode() {
        if (null != emojiBtn) {
            emojiBtn.setImageResource(R.drawable.chatting_btn_keypad);
        }
        if (null != emojiWidget) {
            if (emojiWidget.inEmojiMode()) {
                showIME();
            }
            emojiWidget.toggle(m_editText, keyboardHeight);
        }
    }

    /**
     * Restores the emoticon icon and hides the panel; the null checks cover calls made before
     * initViews has run.
     */
    private void hideEmojiPanel() {
        if (null != emojiBtn) {
            emojiBtn.setImageResource(R.drawable.chatting_btn_emoticon);
        }
        if (null != emojiWidget) {
            emojiWidget.hideEmoji();
        }
    }

    protected void showIME() {
        showIME(m_editText);
    }

    protected void hideIME() {
        hideIMEAndMaybeClearFocus(m_editText, false);
    }

    @Override
    protected void registerExtraActions(IntentFilter filter) {
        // Registering the action is what lets onLocalBroadcast below receive it.
        filter.addAction("action_updatestatus_end");
    }

    @Override
    protected void onLocalBroadcast(Context context, Intent intent) {
        // This is the only place that dismisses the loading indicator shown on submit and closes
        // the screen.
        if ("action_updatestatus_end".equals(intent.getAction())) {
            dismissLoading();
            finish();
        }
    }

    /**
     * Target of emoji input and backspace; subclasses may override it to redirect both.
     */
    protected EditText getEmojiEditText() {
        return m_editText;
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiWidget.input(getEmojiEditText(), emojicon);

    }

    @Override
    public void onGifClicked(GifModel fmt) {

    }

    @Override
    public void onStickerClicked(long stickId, long setId) {
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiWidget.backspace(getEmojiEditText());
    }

    @Override
    public void onGifClickDelete(GifModel model) {
    }

    @Override
    protected void pressBackKeyEvent() {
        // The first Back closes an open emoji panel; only a Back with the panel closed reaches the
        // base handling.
        if (emojiWidget.inEmojiMode()) {
            hideEmojiPanel();
            bottomLayout.setVisibility(View.GONE);
            return;
        }
        super.pressBackKeyEvent();
    }

    @Override
    protected void onCleanup() {
        super.onCleanup();
        if (emojiWidget != null) {
            emojiWidget.reset();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Size changes that arrive while the screen is not active are ignored.
        if(!isActiveState()){
            return ;
        }
        if (Math.abs(oldh - h) >= minKeyboardDelta) {
            // Calculate the maximum height available for the sticker panel
            if (oldh > 0 && h > 0) {
                // Remember the keyboard height when the layout shrinks
                if (oldh > h) {
                    // A shrink from 1800 to 1100 stores 700; growing layouts and changes from or
                    // to 0 leave the stored height unchanged.
                    keyboardHeight = oldh - h;
                }
            }
            // The soft keyboard is considered shown when the layout shrank by more than the threshold
            isImeShown = (oldh - h) > minKeyboardDelta;
            // The outer test uses at least the threshold but this one uses strictly more, so a
            // shrink equal to the threshold neither shows nor hides the panel.
            if (isImeShown) {
                AZusLog.d(TAG, "ime on ime on");
                hideEmojiPanel();
            } else {
                AZusLog.d(TAG, "ime off ime off");
            }
        }
    }
}
