package com.braranor.cocovoice.uiwidget.dialog;

import android.content.DialogInterface;

/**
 * Told the id of the DialogBuilder item that was clicked, as onClick(dialog, id).
 */
public interface OnDialogItemClickListener extends DialogInterface.OnClickListener {
}
