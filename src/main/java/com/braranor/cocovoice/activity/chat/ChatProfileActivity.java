/*
 * Acts on a contacts-provider row for another user. On each resume it reads the row's source id
 * and MIME type through ContactManager, then opens a chat, starts a voice or video call, or shows
 * a carrier-off dialog. The user is sent to main tab 0 when the id is -1, when no one is logged
 * in, or when the id is the logged-in user's own. When a call needs a runtime permission,
 * handleIntent returns without finishing, and onRequestPermissionsResult places the call with the
 * userId saved earlier.
 */
package com.braranor.cocovoice.activity.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.cache.BlockListHelper;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.chat.voip.VoipManager;
import com.braranor.cocovoice.activity.contacts.sync.adapter.ContactManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.permission.PermissionUtils;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.AppUtils;

public class ChatProfileActivity extends BaseActivity {

    /**
     * The carrier-off dialog, kept so that a showing one is dismissed before a new one is built.
     */
    Dialog dialog = null;
    /**
     * Saved by handleIntent so that onRequestPermissionsResult can place the call after the
     * permission prompt.
     */
    private long userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflateAndAddView(R.layout.chat_profile);
        AZusLog.d("ChatProfileActivity", "onCreate");
        if (getIntent() == null) {
            finish();
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so the same intent is handled again each time
        // the activity comes back.
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        Uri contactData = intent.getData();
        long uid = ContactManager.getSourceId(this, contactData);
        userId = uid;
        String type = intent.getType();
        // The intent's own type takes priority; the MIME type is looked up for the contact URI
        // only when that type is empty.
        if (TextUtils.isEmpty(type)) {
            type = ContactManager.getMimeType(this, contactData);
        }
        AZusLog.d("ChatProfileActivity", "uid:" + uid + " type: " + type);
        boolean doFinish = false;
        // An id of -1, a missing user, and the user's own id all open main tab 0 and finish before
        // any type is checked.
        if (-1 == uid) {
            AppUtils.buildMainTabIntent(this, 0, true, true);
            finish();
            return;
        } else {
            CurrentUser currentUser = LoginedUserManager.getCurrentUser();

            if (null == currentUser || currentUser.getUserId() == uid) {
                AppUtils.buildMainTabIntent(this, 0, true, true);
                finish();
                return;
            }
        }
        // Chat rows and profile rows both open a chat session with the uid as a string.
        if ("vnd.android.cursor.item/vnd.baba.chat".equals(type) ||
                "vnd.android.cursor.item/vnd.baba.profile".equals(type)) {
            CallUtil.openChatSession(this, String.valueOf(uid));
            doFinish = true;

        } else if ("vnd.android.cursor.item/vnd.baba.call.voice".equals(type)) {
            // When audio isn't capable, doFinish stays false, so the activity is left open behind
            // the dialog.
            if (!VoipManager.isAudioCapable()) {
                showCarrierOffDialog(uid);
            } else {
                // A blocked user gets a chat session instead of a call.
                if (!BlockListHelper.isBlocked(uid)) {
                    // A true return returns early without finishing; the call is then placed from
                    // onRequestPermissionsResult.
                    if (PermissionUtils.requestMicrophonePermission(this, true, null)) {
                        return;
                    }
                    // The third argument picks the call kind: 0 here in the voice branch, 1 in the
                    // video branch.
                    VoipManager.startCallChecked(this, uid, 0, true);
                } else {
                    CallUtil.openChatSession(this, String.valueOf(uid));
                }
                doFinish = true;
            }
        } else if ("vnd.android.cursor.item/vnd.baba.call.video".equals(type)) {
            if (!VoipManager.isVideoCapable()) {
                showCarrierOffDialog(uid);
            } else {
                if (!BlockListHelper.isBlocked(uid)) {
                    if (PermissionUtils.requestMicCameraPermission(this, true, null)) {
                        return;
                    }
                    VoipManager.startCallChecked(this, uid, 1, true);
                } else {
                    CallUtil.openChatSession(this, String.valueOf(uid));
                }
                doFinish = true;
            }
        } else {
            // Unknown MIME types simply close.
            doFinish = true;
        }
        if (doFinish) {
            finish();
        }

    }

    private void showCarrierOffDialog(long cocoId) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = AlertDialogBuilder.from(this)
                .setTitle(R.string.NotificationAlert)
                .setMessage(R.string.baba_carrieroff_voice)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ChatProfileActivity.this.dialog.dismiss();
                    }
                }).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Because setCancelable(false) is set, consuming Back here keeps the
                        // dialog up until OK is pressed.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        }
                        return false;
                    }
                }).create();

        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request codes 20 and 22 are handled, and any single denied result closes without
        // calling. Code 20 places a type 0 call and 22 a type 1 call, both using the userId saved
        // in handleIntent, and then the activity finishes.
        if (20 == requestCode || 22 == requestCode) {
            for (int result : grantResults) {
                if (PackageManager.PERMISSION_DENIED == result) {
                    finish();
                    return;
                }
            }

            if (20 == requestCode) {
                VoipManager.startCallChecked(this, userId, 0, true);
            } else {
                VoipManager.startCallChecked(this, userId, 1, true);
            }
            finish();
        }
    }
}
