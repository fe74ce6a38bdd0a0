/*
 * Extends the support AlertDialog.Builder so that the overridden setters return AlertDialogBuilder
 * rather than the base type. This keeps a fluent chain typed to this class and to subclasses such
 * as DialogBuilder. Each override calls the base setter for its effect, then returns this. Setters
 * not overridden here, such as setItems or setView(int), return the base type, so a chain through
 * them can no longer reach build().
 */
package com.braranor.cocovoice.uiwidget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * The app's alert dialogs: an AlertDialog.Builder whose setters return this type, so that a chain
 * can end in build() as well as create() or show(). The static factories all make a new builder.
 */
public class AlertDialogBuilder extends AlertDialog.Builder {

    public AlertDialogBuilder(Context context) {
        super(context);
    }

    /**
     * It is static and takes a context, so it does not clash with the instance create() that makes
     * the dialog; the four factories below do the same.
     */
    public static AlertDialogBuilder create(Context context) {
        return new AlertDialogBuilder(context);
    }

    public static AlertDialogBuilder builder(Context context) {
        return new AlertDialogBuilder(context);
    }

    public static AlertDialogBuilder from(Context context) {
        return new AlertDialogBuilder(context);
    }

    public static AlertDialogBuilder newBuilder(Context context) {
        return new AlertDialogBuilder(context);
    }

    public static AlertDialogBuilder with(Context context) {
        return new AlertDialogBuilder(context);
    }

    /** The dialog, not yet shown. */
    public AlertDialog build() {
        // create() is called virtually, so a subclass override such as DialogBuilder's, which sets
        // its items, still runs.
        return create();
    }

    @Override
    public AlertDialogBuilder setTitle(int titleId) {
        // The base setter stores the value; returning this instead of its result keeps the
        // subclass type for the next call.
        super.setTitle(titleId);
        return this;
    }

    @Override
    public AlertDialogBuilder setTitle(CharSequence title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public AlertDialogBuilder setMessage(int messageId) {
        super.setMessage(messageId);
        return this;
    }

    @Override
    public AlertDialogBuilder setMessage(CharSequence message) {
        super.setMessage(message);
        return this;
    }

    @Override
    public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(textId, listener);
        return this;
    }

    @Override
    public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(text, listener);
        return this;
    }

    @Override
    public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(textId, listener);
        return this;
    }

    @Override
    public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(text, listener);
        return this;
    }

    @Override
    public AlertDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        super.setNeutralButton(textId, listener);
        return this;
    }

    @Override
    public AlertDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNeutralButton(text, listener);
        return this;
    }

    @Override
    public AlertDialogBuilder setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    @Override
    public AlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
        return this;
    }

    @Override
    public AlertDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener listener) {
        super.setOnKeyListener(listener);
        return this;
    }

    /**
     * Only the View overload is overridden.
     */
    @Override
    public AlertDialogBuilder setView(View view) {
        super.setView(view);
        return this;
    }
}
