package com.braranor.cocovoice.utils;

import android.content.Context;

import com.braranor.cocovoice.activity.base.CocoBaseActivity;

/**
 * The "tell your friends" invitations, under the names the screens use; ShareHelper does the work.
 */
public final class InviteShareHelper {

    private InviteShareHelper() {
    }

    /** Counts an action that may earn the invite prompt (ShareHelper.AUTO_REASON_*). */
    public static void onInviteTriggered(String reason) {
        ShareHelper.addCount(reason);
    }

    /** Shows the invite prompt on this screen if it is due. */
    public static void showInvitePromptIfDue(CocoBaseActivity activity) {
        ShareHelper.checkShowTellFriend(activity);
    }

    /** Whether the user has contacts; the prompt for users without any depends on it. */
    public static void setHasContact(boolean hasContact) {
        ShareHelper.setHasContact(hasContact);
    }

    /** The menu of apps to send the invitation with. */
    public static void shareInvite(Context context, String smsNumber, String fromPage) {
        ShareHelper.popTellFriendDialog(context, smsNumber, fromPage);
    }

    /** The invitation as an SMS to the number. */
    public static void sendSmsInvite(Context context, String smsNumber, String fromPage) {
        ShareHelper.shareFromSms(context, smsNumber, fromPage);
    }

    /** The menu of apps to send the given text with. */
    public static void showShareDialog(Context context, String smsNumber, String content) {
        ShareHelper.popShareLinkDialog(context, smsNumber, content);
    }
}
