/*
 * Shows either an indeterminate progress dialog or an alert dialog with up to three buttons, built
 * from bundle arguments, and reports button clicks, cancels and dismisses to the hosting activity
 * under a caller-chosen dialog id. Every callback casts the activity to OnDialogClickListener, so
 * the host must implement it. newInstance packs the arguments, and onCreateDialog unpacks them and
 * sets the dialogId and cancelable fields that the later onCancel and onDismiss callbacks read.
 */
package com.nordeno.android.sdk.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.nordeno.android.sdk.SDKApplication;
import com.nordeno.android.sdk.interfaces.OnDialogClickListener;

public class CustomDialogFragment extends DialogFragment {

    /**
     * Copied from the arguments in onCreateDialog and passed to every listener call, so one
     * activity can tell its dialogs apart.
     */
    private int dialogId;

    /**
     * Also set in onCreateDialog; until then it is false, so cancel and dismiss are not forwarded.
     */
    private boolean cancelable;

    /**
     * A button id of 0 or less leaves that key out of the bundle, so the button is not shown.
     * Positive ids are resolved to text here through the application context.
     */
    public static CustomDialogFragment newInstance(int dialogId, String title, String message, int ok, int cancel, int neutral, boolean cancelable) {
        CustomDialogFragment dialog = new CustomDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        if (ok > 0) {
            args.putString("ok", SDKApplication.getContext().getString(ok));
        }
        if (cancel > 0) {
            args.putString("cancel", SDKApplication.getContext().getString(cancel));
        }
        if (neutral > 0) {
            args.putString("neutral", SDKApplication.getContext().getString(neutral));
        }
        args.putInt("dialogId", dialogId);
        args.putBoolean("cancelable", cancelable);

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dismiss reaches the activity only for cancelable dialogs, and only while the fragment is
        // still attached.
        if (cancelable && getActivity() != null) {
            ((OnDialogClickListener) getActivity()).onDismiss(dialogId);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelable && getActivity() != null) {
            ((OnDialogClickListener) getActivity()).onCancel(dialogId);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Absent keys read as false, so the progress and custom-view branches run only when those
        // flags are in the arguments; cancelable instead defaults to true.
        boolean useCustomView = getArguments().getBoolean("useCustomView");
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        String ok = getArguments().getString("ok");
        String neutral = getArguments().getString("neutral");
        String cancel = getArguments().getString("cancel");
        cancelable = getArguments().getBoolean("cancelable", true);
        dialogId = getArguments().getInt("dialogId");

        if (getArguments().getBoolean("progress")) {
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            // The flag is set on both the fragment and the new dialog, so back presses follow it.
            setCancelable(cancelable);
            dialog.setCancelable(cancelable);

            dialog.setIndeterminate(true);
            return dialog;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (title != null) {
            builder.setTitle(title);
        }

        // With a custom view from the activity, the message argument is ignored.
        if (useCustomView) {
            builder.setView(((OnDialogClickListener) getActivity()).getCustomDialogView(dialogId));
        } else {
            if (message != null) {
                builder.setMessage(message);
            }
        }

        // TextUtils.isEmpty is true for both a missing key (null) and an empty string, so either
        // one hides the button.
        if (!TextUtils.isEmpty(ok)) {
            builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ((OnDialogClickListener) getActivity()).onPositiveClick(dialogId);
                }
            });
        }

        if (!TextUtils.isEmpty(neutral)) {
            builder.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ((OnDialogClickListener) getActivity()).onNeutralClick(dialogId);
                }
            });
        }

        if (!TextUtils.isEmpty(cancel)) {
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ((OnDialogClickListener) getActivity()).onNegativeClick(dialogId);
                }
            });
        }

        builder.setCancelable(cancelable);

        setCancelable(cancelable);
        Dialog dialog = builder.create();
        dialog.setCancelable(cancelable);
        // Outside touches follow the same flag, so a non-cancelable dialog closes only through its
        // buttons.
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }
}
