/*
 * Subclasses the support AlertDialog to give callers a builder preset with the app's alert dialog
 * theme; the constructors only pass their arguments to the superclass.
 */
package com.braranor.cocovoice.uiwidget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.braranor.baba.R;

public class CocoAlertDialog extends AlertDialog {

    protected CocoAlertDialog(Context context) {
        super(context);
    }

    protected CocoAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected CocoAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The inherited support Builder is returned, so create() on it yields a themed AlertDialog
     * rather than an instance of this subclass.
     */
    public static Builder newBuilder(Context context) {
        return new Builder(context,R.style.CoCoTheme_AlertDialog);
    }

}
