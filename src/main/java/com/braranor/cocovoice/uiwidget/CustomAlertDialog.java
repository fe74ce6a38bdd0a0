/*
 * Alert dialog with a custom layout that shows a message beside an icon, a progress view, or
 * neither. The message and the icon choice are kept in fields because the views exist only after
 * onCreate. Setters called earlier only store their value, and onCreate applies the stored values
 * once the layout is inflated.
 */
package com.braranor.cocovoice.uiwidget;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.R;

public final class CustomAlertDialog extends AlertDialog {
    /**
     * Value for setUpdateIcon that hides both the icon and the progress view, leaving only the
     * text.
     */
    public static final int ONLY_TEXT = -2;

    private CharSequence message;

    private View progressView;
    private ImageView iconView;
    private TextView messageView;

    private int updateIconRes;

    public CustomAlertDialog(Context context) {
        super(context);
    }

    @Override
    public void setMessage(CharSequence message) {
        this.message = message;
        if (this.messageView != null) {
            this.messageView.setText(message);
        }
    }

    /**
     * Positive values are drawable resource ids shown as the icon; ONLY_TEXT shows text alone; 0,
     * the default, or any other value shows the progress view.
     */
    public void setUpdateIcon(int resImgId) {
        updateIconRes = resImgId;
        refreshIconState();
    }

    private void refreshIconState() {
        // Before onCreate the views are still null, so only the stored value changes and onCreate
        // applies it later.
        if (iconView == null || progressView == null) {
            return;
        }

        if (updateIconRes > 0) {
            iconView.setBackgroundResource(updateIconRes);
            iconView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);

        } else if (updateIconRes == ONLY_TEXT) {
            iconView.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);

        } else {
            iconView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets only the layout's own background show.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.custom_dialog);

        messageView = (TextView) findViewById(R.id.alert_text);
        messageView.setText(message);

        progressView = findViewById(R.id.alert_progress);
        iconView = (ImageView) findViewById(R.id.alert_icon);
        refreshIconState();
    }
}
