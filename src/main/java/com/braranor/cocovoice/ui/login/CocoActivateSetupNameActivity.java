/*
 * Lets a user enter a display name and submits it, then waits for an update-name broadcast before
 * moving on. Typing updates a counter of characters left out of 25 and enables the toolbar Done
 * button only when the trimmed text is non-empty. Done rejects names that contain emoji and
 * otherwise calls UserDataManager.searchUser with a wait indicator shown. On a success code the
 * screen routes onward through ActivateNavigator with the k_isactivate flag read from the intent.
 */
package com.braranor.cocovoice.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.ui.login.activate.ActivateNavigator;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.EmojiUtils;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

public class CocoActivateSetupNameActivity extends BaseActivity {
    private static final String setupNameLogTag = CocoActivateSetupNameActivity.class.getSimpleName();

    private TextView doneButton;
    private TextView titleText;
    private EditText statusEditText;
    private TextView statusCountText ;
    /**
     * Read from the k_isactivate extra and passed to ActivateNavigator.routeAfterLogin on success;
     * false when the extra is absent.
     */
    private boolean isActivate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateAndAddView(R.layout.activity_cocoactivate_setname);
        initActionBar();
        initFromIntent();
        bindListeners();
    }



    @Override
    public void onResume() {
        super.onResume();
        // The keyboard opens on every resume so the name field is ready for typing.
        showIME(statusEditText);
    }

    private void initActionBar() {
        setBackNavigation(false);
        View v=inflateIntoToolbar(R.layout.custom_action_bar_right_func);
        titleText=(TextView)v.findViewById(com.norlanex.mdt.R.id.action_bar_title);
        titleText.setText("  "+getString(R.string.Profile));
        titleText.setPadding(AppUtils.dipToPx(getActivityContext(),15.0F),0,0,0);
        doneButton=(TextView)v.findViewById(R.id.action_bar_right_function_button);
        doneButton.setText(R.string.Done);
        statusEditText = (EditText)findViewById(R.id.status_editText);
        statusCountText = (TextView)findViewById(R.id.status_count_tv);
        // Done starts disabled, matching the empty field, until the watcher sees non-blank text.
        setDoneEnabled(false);
    }


    /**
     * Switches both the text colour and the leading icon, so the enabled look and the clickable
     * state always change together.
     */
    private void setDoneEnabled(boolean enable)
    {
        doneButton.setEnabled(enable);
        Drawable drawable;
        if(enable)
        {
            doneButton.setTextColor(getResources().getColor(R.color.white));
            drawable=getResources().getDrawable(R.drawable.nav_icon_choose);
        }else
        {
            doneButton.setTextColor(0XA9FFFFFF);
            drawable=getResources().getDrawable(R.drawable.nav_icon_choose_disable);
        }

        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
        // minimum size first.
        drawable.setBounds(0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
        doneButton.setCompoundDrawables(drawable,null,null,null);
    }



    private void initFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            isActivate = intent.getBooleanExtra("k_isactivate", false);
        }
        // 25 is the remaining count for an empty field, the same value the watcher computes for
        // zero characters.
        statusCountText.setText("25");
    }

    private void submitName() {
        String newName = statusEditText.getText().toString().trim();
        // A blank name after trimming is ignored silently; only a non-blank name is checked for
        // emoji and submitted.
        if (!TextUtils.isEmpty(newName)){
            if (EmojiUtils.containsEmoji(newName)) {
                showLongToast(R.string.baba_freesms_nameemoji);
                return;
            }
            showPleaseWait();

            UserDataManager.searchUser(newName);
            hideKeyboard();
        }
    }

    TextWatcher nameTextWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Emoji spans are added only over the newly inserted range; deletions (count 0) are
            // skipped.
            if (count > 0) {
                EmojiManager.addEmojiSpansInRange(statusEditText, start, start + count);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
            int content_length = s.toString().length();
            // The counter is 25 minus the untrimmed length, so "Sam" leaves 22 and spaces count
            // too.
            int count=25-content_length;
            statusCountText.setText(""+count );
            // The counter turns red only at exactly zero remaining; any other value uses the grey
            // colour.
            if (count==0)
                statusCountText.setTextColor(getResources().getColor(R.color.red_ff3e3e));
            else statusCountText.setTextColor(getResources().getColor(R.color.color_cbcbcb));
            // Done is enabled only when the text is not blank after trimming, so a name made of
            // spaces keeps it disabled.
            boolean titlecheck=(content_length>0&&!TextUtils.isEmpty(s.toString().trim()));
            setDoneEnabled(titlecheck);
        }
    };

    private void bindListeners() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitName();
            }
        });

        statusEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // If triggered by an enter key, this is the event; otherwise, this is null.
                if (event == null) {
                    // A null event means an IME action rather than a key press, which is left to
                    // default handling; only Enter key events are consumed.
                    return false;
                }
                boolean enter = KeyEvent.KEYCODE_ENTER == event.getKeyCode();
                return enter;
            }
        });
        statusEditText.addTextChangedListener(nameTextWatcher);
    }

    protected void hideKeyboard() {
        hideIMEAndMaybeClearFocus(statusEditText, false);
    }

    @Override
    protected void registerExtraActions(IntentFilter filter){
        filter.addAction("action_updatename_end");
    }
    @Override
    protected void onLocalBroadcast(Context context, Intent intent) {
        String action=intent.getAction();

        if("action_updatename_end".equals(action))
        {
           // 166 is the default, so a broadcast without the extra is treated as success.
           final int err =intent.getIntExtra("extra_errcode", 166);
            dismissLoading();
            switch (err){
                // 165 and 166 both count as success: the result is set, the next screen is routed
                // to, and this one closes. Any code other than 165, 166, 181 or 182 only dismisses
                // the loading indicator.
                case 165:
                case 166:

                    setResult(RESULT_OK);
                    ActivateNavigator.routeAfterLogin(this, isActivate);
                    finish();
                    break;
                case 181:
                    showLongToast(R.string.name_too_long);
                    break;

                case 182:
                    showLongToast(R.string.baba_freesms_nameemoji);
                    break;

            }
        }
    }

    @Override
    protected boolean isLoadingEnabled() {
        // Returns false, which turns off the base class's loading behaviour for this screen.
        return false;
    }

    @Override
    public void finishActivity() {

    }

    @Override
    protected boolean shouldSkipKeyHandling() {
        return false;
    }
}
