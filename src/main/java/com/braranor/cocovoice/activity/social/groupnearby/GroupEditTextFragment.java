/*
 * Edits one piece of group text, either a name or a description, with a live count and a Done
 * action that hands the trimmed text to a listener. The caller sets the listener and calls
 * configureAsName or configureAsDescription before the view is created, since setupView reads the
 * title, hint, bounds and initial text only once. Done reports to the listener and then collapses
 * the container. It is enabled only while the trimmed text reaches minLength.
 */
package com.braranor.cocovoice.activity.social.groupnearby;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

public class GroupEditTextFragment extends ActionBarBaseFragment {
    private int hintResId;
    private int titleResId;
    /**
     * The defaults equal the name bounds, so an unconfigured screen behaves like the name editor
     * but without a title or hint.
     */
    private int minLength = 4;
    private int maxLength = 30;
    /**
     * Id of the single Done menu item, used to find it again when enabling or disabling it.
     */
    private int actionId = 1;
    private EditText editText;
    private String initialText;

    public void setListener(OnTextSavedListener listener) {
        this.listener = listener;
    }

    private OnTextSavedListener listener;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view when the fragment is already destroyed.
        if (isDestroyed()) {
            return null;
        }

        View view = super.createView(inflater, container, savedInstanceState);


        setupView();

        return view;
    }

    public void configureAsName(String initialText) {
        this.titleResId = R.string.Name;
        this.initialText = initialText;
        this.minLength = 4;
        this.maxLength = 30;
        this.hintResId = R.string.group_name_limit;
    }



    /**
     * A description needs 30 to 140 characters, compared with 4 to 30 for a name.
     */
    public void configureAsDescription(String initialText) {
        this.titleResId = R.string.groups_nearby_description;
        this.initialText = initialText;
        this.minLength= 30;
        this.maxLength = 140;
        this.hintResId = R.string.group_description_limit;
    }

    private void setupView() {
        View contentView = addCustomView(R.layout.group_nearby_editname);

        setNavigationBackVisible(true);
        if (this.titleResId > 0) {
            setTitleRes2(this.titleResId);
        }

        addMenuItem(actionId, new MenuItemInfo(actionId, R.string.Done, -1, 0, new MenuItemListener() {
            @Override
            public void onActionSelected() {
                // trim leading and trailing whitespace
                String text = editText.getText().toString().replaceAll("(^\\s{1,})|(\\s{1,}$)", "");
                // A null listener is skipped, but the screen still collapses.
                if (listener != null) {
                    listener.onTextSaved(text);
                }

                collapseContainer();
            }
        }));

        refreshMenu();


        editText = (EditText) contentView.findViewById(R.id.text_input);
        // Input is capped at maxLength characters, counted before trimming.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        if (hintResId > 0) {
            editText.setHint(hintResId);
        }

        if (!TextUtils.isEmpty(initialText)) {
            EmojiManager.setEmojiText(editText, initialText);

            // The initial check uses the untrimmed text, while later edits are checked after
            // trimming.
            if (initialText.length() >= minLength) {
                findMenuItem(actionId).setEnabled(true);
            } else {
                findMenuItem(actionId).setEnabled(false);
            }
        } else {
            findMenuItem(actionId).setEnabled(false);
        }

        final TextView countView = (TextView) contentView.findViewById(R.id.text_count);
        int textCount = editText.getText().toString().length();
        countView.setText(textCount + "/" + maxLength);
        // Places the cursor after the initial text.
        editText.setSelection(textCount);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter key events are consumed so they produce no line break or action. Calls
                // without a KeyEvent, as from an IME action button, pass through.
                if(null == event) {
                    return false;
                }
                if (KeyEvent.KEYCODE_ENTER == event.getKeyCode()) {
                    return true;
                }
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emoji spans are added only over the newly inserted range.
                if(count > 0) {
                    EmojiManager.addEmojiSpansInRange(editText, start, start + count);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count and Done state use the trimmed length. For a name, "  abc  " counts as
                // 3, which is below 4, so Done stays disabled.
                String text = s.toString().replaceAll("(^\\s{1,})|(\\s{1,}$)", "");

                int length = text.length();

                countView.setText(length + "/" + maxLength);
                // The count turns red only when the trimmed length equals the cap exactly.
                if(length == maxLength) {
                    countView.setTextColor(getResources2().getColor(R.color.red));
                } else {
                    countView.setTextColor(getResources2().getColor(R.color.black_303030));
                }

                findMenuItem(actionId).setEnabled(length >= minLength);

            }
        });
    }

    @Override
    public int getFragmentKey() {
        return 215;
    }

    public interface OnTextSavedListener {
        void onTextSaved(String text);
    }

}
