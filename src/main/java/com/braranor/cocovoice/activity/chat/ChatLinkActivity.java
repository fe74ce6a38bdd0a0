/*
 * Handles a link opened from outside the app. With no logged-in user it starts CocoVoice in a new
 * task and closes. Otherwise, on the first resume, it passes the intent's URI to
 * AdClickHandler.handleUri and stays open only if that call returns true. While open it listens
 * for three local broadcasts: group share-link query results, a finish request, and
 * official-profile results tagged with from 22. It turns each one into a screen to open, a dialog,
 * or closing itself. The firstResume flag keeps the link from being handled again on later
 * resumes.
 */
package com.braranor.cocovoice.activity.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.braranor.baba.R;
import com.braranor.baba.activity.CocoVoice;
import com.braranor.baba.activity.group.InviteJoinGroupActivity;
import com.braranor.cocovoice.activity.ad.launch.LaunchAdsActivity;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.chat.voip.AdClickHandler;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.OfficialAccountService;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.selvevik.errorcode.proto.ECocoErrorcode;

public class ChatLinkActivity extends BaseActivity {
    /**
     * True until the first onResume; it is cleared there, so the link handling is posted only once
     * per instance.
     */
    private boolean firstResume = true;
    /**
     * Kept so that showInvalidLinkDialog can skip building a second dialog while the first is
     * still showing.
     */
    private android.support.v7.app.AlertDialog dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overrides the default enter transition with the same -1 values that finish() uses, so
        // opening and closing this pass-through screen match.
        overridePendingTransition(-1,
                -1);
        // Without a logged-in user the link can't be acted on, so the launcher activity is started
        // as a new task and this screen closes before inflating any layout.
        if (LoginedUserManager.getCurrentUser() == null) {
            Intent intent = new Intent();
            intent.setClass(this, CocoVoice.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();

        } else {
            setTitle(R.string.baba_baba);

            inflateAndAddView(R.layout.chat_profile);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (firstResume) {
            firstResume = false;
            // The work is posted to run after resume, and the logged-in user is checked again
            // inside the runnable because it runs later than onCreate.
            postSafely(new Runnable() {
                @Override
                public void run() {
                    if (LoginedUserManager.getCurrentUser() == null) {
                        finish();
                    } else {

                        Uri uri = ChatLinkActivity.this.getIntent().getData();
                        if (uri != null) {
                            String path = uri.getPath();
                            String host = uri.getHost();
                            if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(host) && path.startsWith("/oauth")) {
                                if (host.equals("chat.example") || host.equals("api.chat.example")
                                        || host.equals("api.mirror-a.example") || host.equals("api.mirror-b.example")
                                        || host.equals("api.mirror-c.example")
                                        || host.equals("api.mirror-d.example")
                                        || host.equals("api.mirror-e.example")) {
                                    LaunchAdsActivity.setSkipNextLaunch(true);
                                }
                            }
                        }

                        // Source 22 is passed here, and the official-profile broadcast below must
                        // carry the same value in its from extra. A false return closes the
                        // activity at once; on true it stays open, so the broadcasts registered
                        // below can reach it.
                        if (!AdClickHandler.handleUri(ChatLinkActivity.this, ChatLinkActivity.this.getIntent().getData(), false, null, 22)) {
                            ChatLinkActivity.this.finish();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void registerExtraActions(IntentFilter filter) {
        super.registerExtraActions(filter);

        // These actions are added to the base class filter so that onLocalBroadcast receives them;
        // the strings must match the ones used by the senders.
        filter.addAction("action_querygroup_sharelink");
        filter.addAction("ACTION_FINISH_INVITEGROUPACTIVITY");
        filter.addAction("ACTION_ACQUIRE_OFFICALPROFILE");
    }

    /**
     * Both overrides return false, so the base class neither applies its default title nor hides
     * the action bar.
     */
    protected boolean usesDefaultTitle() {
        return false;
    }

    protected boolean shouldHideActionBar() {
        return false;
    }

    @Override
    protected void onLocalBroadcast(Context context, Intent intent) {
        super.onLocalBroadcast(context, intent);
        if ("action_querygroup_sharelink".equals(intent.getAction())) {
            // A missing ERRCODE defaults to 194, which takes the error-dialog path. A missing
            // group id becomes -1.
            dismissLoading();
            int errCode = intent.getIntExtra("ERRCODE", 194);
            int code = intent.getIntExtra("code", 0);
            long gid = intent.getLongExtra("cocoIdIndex", -1);

            switch (errCode) {
                case 194:
                    showErrorDialog(R.string.network_error, code);
                    finish();
                    break;

                // Opens InviteJoinGroupActivity with the group id and the key_link value copied
                // from the broadcast, then closes this screen.
                case 193:
                    Intent inviteIntent = new Intent();
                    inviteIntent.setClass(getActivityContext(), InviteJoinGroupActivity.class);
                    inviteIntent.putExtra("key_gid", gid);
                    inviteIntent.putExtra("key_link", intent.getStringExtra("key_link"));
                    startActivity(inviteIntent);

                    finish();
                    break;

                default:
                    // getValue() results are not compile-time constants, so they can't be case
                    // labels and are compared inside default instead.
                    if (errCode == ECocoErrorcode.ECocoErrorcode_GROUPCHAT_USER_ALREADY_IN_GROUP.getValue()) {
                        // Already a member: open the group chat.
                        CallUtil.openChatSessionType1(getActivityContext(), gid + "");
                        finish();

                    } else if (errCode == ECocoErrorcode.ECocoErrorcode_GROUPCHAT_SHARE_LINK_EXPIRE.getValue()) {
                        // Unlike the other branches, this one doesn't finish directly; the
                        // dialog's dismiss listener closes the activity.
                        showInvalidLinkDialog();

                    } else {
                        showErrorDialog(R.string.network_error, code);
                        finish();
                    }
                    break;
            }

        } else if ("ACTION_FINISH_INVITEGROUPACTIVITY".equals(intent.getAction())) {
            finish();

        } else if ("ACTION_ACQUIRE_OFFICALPROFILE".equals(intent.getAction())) {
            // Only results whose from extra is 22 (the source given to handleUri) are handled; all
            // others are ignored.
            if (intent.getIntExtra("from", 0) != 22) {
                return;
            }
            dismissLoading();
            // A missing errcode defaults to 166, the branch that may show an error dialog before
            // finishing.
            int errCode = intent.getIntExtra("extra_errcode", 166);
            int code = intent.getIntExtra("code", 0);
            long cocoId = intent.getLongExtra("cocoIdIndex", -1);

            switch (errCode) {
                case 165:
                    // Follow state 0 just closes, and state 1 opens the account's message screen
                    // and closes. Any other state leaves the activity open.
                    int state = OfficialAccountService.getFollowState(cocoId);
                    if (state == 0) {
                        finish();

                    } else if (state == 1) {
                        CallUtil.openPublicAccountMsg(getActivityContext(), cocoId, null);
                        finish();
                    }
                    break;

                case 166:
                    // The unsupported-region code closes without an error dialog; every other code
                    // shows the network error first.
                    if (code != ECocoErrorcode.ECocoErrorcode_OFFICIAL_ACCOUNT_SUB_NOT_SUPPORT_USER_REGION.getValue()) {
                        showErrorDialog(R.string.network_error, code);
                    }
                    finish();
                    break;
            }
        }
    }

    private void showInvalidLinkDialog() {
        // While one dialog is showing, repeated expire broadcasts don't stack more dialogs on top
        // of it.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = AlertDialogBuilder.from(this)
                .setTitle(R.string.confirm_tag)
                .setMessage(R.string.baba_grpinvite_linkvoid)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        // Both the OK button and any other dismissal route through here, so every way out of the
        // dialog closes the activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ChatLinkActivity.this.finish();
            }
        });
        dialog.show();
    }

    @Override
    public void finish() {
        // Applied before super.finish() so the closing transition is replaced too, matching
        // onCreate.
        overridePendingTransition(-1,
                -1);
        super.finish();
    }
}
