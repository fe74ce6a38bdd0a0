/*
 * Handles an ACTION_SENDTO intent carrying a phone number. It resolves the number to a user id
 * using the logged-in user's country, then routes to a chat, an invite dialog, or the system SMS
 * screen. A chat opens when the id is a friend or in a service-open country. Otherwise a dialog
 * appears whose buttons depend on whether free SMS is available for that id, and either dialog
 * finishes the activity when dismissed. An unresolved number (id 0) or the user's own number goes
 * straight to SMS. mSendToHandled limits all this to the first resume.
 */
package com.braranor.cocovoice.activity.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.cache.ContactsHelper;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.contacts.model.FormatUserIdStore;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;

public class ChatSwitchActivity extends BaseActivity {

    /**
     * Set on the first resume so the intent is not handled again when the activity resumes later.
     */
    private boolean mSendToHandled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflateAndAddView(R.layout.chat_profile);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on the first resume only.
        if (!mSendToHandled) {
            mSendToHandled = true;
            handleSendTo();
        }
    }

    private void handleSendTo() {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            finish();
            return;
        }

        Intent intent = getIntent();
        if (Intent.ACTION_SENDTO.equals(intent.getAction())) {
            Uri data = intent.getData();
            if (data != null) {
                // The scheme-specific part is the number after the scheme, so smsto:5551234 gives
                // 5551234.
                final String phoneNumber = data.getSchemeSpecificPart();
                // The user's stored country string is parsed as an integer and used as the code
                // for resolving the number.
                int country = Integer.parseInt(user.getCountry());
                long userId = FormatUserIdStore.resolveFormatUserId(country, phoneNumber);
                // A result of 0 means no match. Both no match and the user's own id skip the chat
                // checks and open a blank SMS.
                if (0 != userId && userId != user.getUserId()) {
                    if (ContactsHelper.isFriend(userId) ||
                            SomaConfigManager.getInstance().isServiceOpenCountry(userId)) {
                        CallUtil.openChatSession(this, String.valueOf(userId));
                    } else if (SomaConfigManager.getInstance().isSmsFreeCountry(userId)) {
                        android.support.v7.app.AlertDialog dialog = AlertDialogBuilder.from(this)
                                .setMessage(R.string.baba_systemsms_somainvite)
                                .setPositiveButton(R.string.invite_contact, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        CallUtil.sendSmsByResId(ChatSwitchActivity.this, phoneNumber, R.string.baba_invite_sms);
                                    }
                                })
                                .setNegativeButton(R.string.baba_systemsms_invitesms, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        CallUtil.sendSms(ChatSwitchActivity.this, phoneNumber, "");
                                    }
                                }).create();

                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                ChatSwitchActivity.this.finish();
                            }
                        });
                        dialog.show();
                        return;
                    } else {
                        // Any other id gets a single button that opens a blank SMS; as above,
                        // finishing waits for the dialog to be dismissed.
                        android.support.v7.app.AlertDialog dialog = AlertDialogBuilder.from(this)
                                .setMessage(R.string.baba_freesmsoff_countrynosup)
                                .setNeutralButton(R.string.baba_systemsms_invitesms, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        CallUtil.sendSms(ChatSwitchActivity.this, phoneNumber, "");
                                    }
                                }).create();

                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                ChatSwitchActivity.this.finish();
                            }
                        });
                        dialog.show();
                        return;
                    }
                } else {
                    CallUtil.sendSms(this, phoneNumber, "");
                }
            }
            // Reached after opening a chat or SMS directly, or when the data is null; both dialog
            // paths have already returned above.
            finish();
        }
    }


}
