/*
 * Shows a caller-supplied view as a non-cancelable dialog docked to the bottom of the screen at
 * full width, using the PopupAnimation window animation.
 */
package com.braranor.cocovoice.uiwidget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.R;

public class CustomPopDialog extends AlertDialog {

    private View contentView;

    public CustomPopDialog(Context context , View contentView) {
        super(context);
        this.contentView = contentView;
        // Back press does not close it, so the caller has to dismiss it.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.PopupAnimation);
        // Width spans the screen and height wraps the content view.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


}
