/*
 * Opens the system Contacts app to insert a new contact or edit an existing one, after asking
 * PermissionUtils for contacts-edit permission. Each public method passes a callback to the
 * permission request. When the request returns true, the method stops and only that callback can
 * launch the Contacts screen. When it returns false, the method launches at once. Failures to
 * start the Contacts activity are caught and ignored, so callers get no error.
 */
package com.braranor.cocovoice.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.permission.PermissionUtils;

/**
 * Helper to launch system Contacts UI intents with centralized
 * permission checks and {@link CocoBaseActivity#updateChecked} handling.
 */
public final class ContactIntentHelper {

    /**
     * Add a new contact to the system Contacts app.
     * Automatically requests contacts-edit permission if needed.
     */
    public static void addContact(final Activity activity, final String telephone, final String name) {
        // A true result hands the launch to the callback; a false result lets the code below
        // launch immediately.
        boolean deferred = PermissionUtils.requestContactsEditPermission(activity,
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onComplete() {
                        // Permission is checked again because the request can finish without it
                        // being granted, and then nothing opens.
                        if (PermissionUtils.checkContactsPermission(activity)) {
                            launchInsertContact(activity, telephone, name);
                        }
                    }
                });
        if (deferred) {
            return;
        }
        launchInsertContact(activity, telephone, name);
    }

    private static void launchInsertContact(Activity activity, String telephone, String name) {
        // Only the insert path sets this shared flag before leaving for the external app;
        // launchEditContact does not set it.
        CocoBaseActivity.updateChecked.set(true);
        Intent intent = new Intent(Intent.ACTION_INSERT);
        // Each setType call replaces the previous type, so the intent ends up carrying only
        // RawContacts.CONTENT_TYPE.
        intent.setType("vnd.android.cursor.dir/person");
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        // A null or empty name or phone adds no extra, and that field starts blank in the form.
        if (!TextUtils.isEmpty(name)) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        }
        if (!TextUtils.isEmpty(telephone)) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, telephone);
        }
        // If no installed app handles the insert intent, the exception is swallowed and the call
        // does nothing.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Edit an existing contact in the system Contacts app.
     * Automatically requests contacts-edit permission if needed.
     */
    public static void editContact(final Activity activity, final int contactId, final String telephone) {
        boolean deferred = PermissionUtils.requestContactsEditPermission(activity,
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onComplete() {
                        if (PermissionUtils.checkContactsPermission(activity)) {
                            launchEditContact(activity, contactId, telephone);
                        }
                    }
                });
        if (deferred) {
            return;
        }
        launchEditContact(activity, contactId, telephone);
    }

    private static void launchEditContact(Activity activity, int contactId, String telephone) {
        try {
            // The contact URI is Contacts.CONTENT_URI with the id appended as its last path
            // segment; id 42 becomes ".../contacts/42".
            Intent intent = new Intent(Intent.ACTION_EDIT,
                    Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId)));
            if (!TextUtils.isEmpty(telephone)) {
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, telephone);
            }
            // Any exception, not only ActivityNotFoundException, is caught here and ignored.
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
