/*
 * Once the layout's children exist, onFinishInflate finds the first EditText among them,
 * depth-first. It adds a clear button after them, so the button is drawn on top at the end edge,
 * vertically centred. A watcher on the EditText calls refreshClearButton after every text change.
 * Without an EditText the button is still added but stays hidden.
 */
package com.braranor.cocovoice.uiwidget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Holds an EditText (its child in the layout) and puts a clear button at its end, shown while the
 * text is not empty; the button empties the text.
 */
public class EditTextWithClear extends FrameLayout {

    private EditText editText;
    private ImageView clearButton;

    public EditTextWithClear(Context context) {
        super(context);
    }

    public EditTextWithClear(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        editText = findEditText(this);
        clearButton = new ImageView(getContext());
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // 32dp square, e.g. 96px at density 3.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        addView(clearButton, new LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL));
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText != null) {
                    // Emptying the text fires afterTextChanged, which hides the button again.
                    editText.setText("");
                }
            }
        });
        if (editText != null) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    refreshClearButton();
                }
            });
        }
        // Covers text already set in the layout, which the watcher never saw change.
        refreshClearButton();
    }

    /**
     * Depth-first: a nested group is searched fully before any later sibling, and the first
     * EditText found is returned.
     */
    private static EditText findEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
            if (child instanceof ViewGroup) {
                EditText found = findEditText((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Shows the clear button while there is text. */
    public void refreshClearButton() {
        // clearButton is null before inflation finishes, so an earlier call does nothing.
        if (clearButton != null) {
            boolean hasText = editText != null && editText.getText() != null && editText.getText().length() > 0;
            clearButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
        }
    }
}
