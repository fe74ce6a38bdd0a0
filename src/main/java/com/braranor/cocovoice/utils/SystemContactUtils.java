package com.braranor.cocovoice.utils;

import android.app.Activity;
import android.content.Context;

/**
 * The system Contacts pages of ContactIntentHelper under the names the contact pages use; the
 * context must be an Activity.
 */
public class SystemContactUtils {

    /** Opens the system page for a new contact with this number and name. */
    public static void startLocalFriendAddActivity(Context context, String telephone, String name) {
        ContactIntentHelper.addContact((Activity) context, telephone, name);
    }

    /** Opens the system contact contactId for editing, with this number to add. */
    public static void addToExistContact(Context context, int contactId, String telephone) {
        ContactIntentHelper.editContact((Activity) context, contactId, telephone);
    }
}
