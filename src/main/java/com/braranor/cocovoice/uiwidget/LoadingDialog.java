/*
 * Builds all of its content in code. A vertical box with a rounded, translucent dark background
 * holds a spinner, a hidden icon and a message, and the dialog window's own background is made
 * transparent so only the box shows. setMessage and setIconResource switch what is visible. A
 * touch outside does not cancel; any cancel listener given to the constructor is set.
 */
package com.braranor.cocovoice.uiwidget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small modal box with a spinner (or an icon) and a message, shown while work is in progress.
 * With an application context (no activity) it needs an overlay window, as callers ensure.
 */
public class LoadingDialog extends Dialog {

    /**
     * The spinner and the icon share the place above the message, and setIconResource keeps
     * exactly one of them visible.
     */
    private final ProgressBar progressBar;
    private final ImageView iconView;
    private final TextView messageView;

    public LoadingDialog(Context context) {
        this(context, null, null);
    }

    public LoadingDialog(Context context, CharSequence message, DialogInterface.OnCancelListener cancelListener) {
        super(context);
        // Must come before setContentView, since window features have to be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels; e.g. density 2 gives 40 px padding, a 240 px minimum width and a
        // 16 px corner radius.
        int pad = (int) (20 * density);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth((int) (120 * density));
        GradientDrawable background = new GradientDrawable();
        // ARGB: black with alpha 0xCC, mostly opaque.
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        box.setBackground(background);

        progressBar = new ProgressBar(context);
        iconView = new ImageView(context);
        iconView.setVisibility(View.GONE);
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        // Half the padding above the text keeps it apart from the spinner or icon.
        messageView.setPadding(0, pad / 2, 0, 0);
        box.addView(progressBar);
        box.addView(iconView);
        box.addView(messageView);
        setContentView(box);
        if (getWindow() != null) {
            // A transparent window background removes the dialog's default frame, so the rounded
            // box is the only visible shape.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(false);
        // The one-argument constructor passes null here, which hides the text line.
        setMessage(message);
        if (cancelListener != null) {
            setOnCancelListener(cancelListener);
        }
    }

    /** No message hides the text line. */
    public void setMessage(CharSequence message) {
        messageView.setText(message);
        // TextUtils.isEmpty treats null and "" alike; both hide the line.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    /** An icon in place of the spinner; 0 shows the spinner. */
    public void setIconResource(int iconId) {
        // For 0 the image is not set, so the previous icon is kept but hidden.
        if (iconId != 0) {
            iconView.setImageResource(iconId);
        }
        iconView.setVisibility(iconId != 0 ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(iconId != 0 ? View.GONE : View.VISIBLE);
    }
}
