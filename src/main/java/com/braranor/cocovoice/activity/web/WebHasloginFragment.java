/*
 * Shows the page for an active web login session, with a logout action and a switch for web
 * message alerts. Logout asks for confirmation and then calls webRemoveAuth. The fragment
 * registers for the "action_web_removeauth" local broadcast and closes only when that broadcast
 * carries code 165. The alert switch reads the flag from SettingHelper.getWebAlet, offers the
 * opposite state in a dialog, and on confirmation toggleWebAlert stores it, sends it through
 * updateWebAlert and redraws the icons.
 */
package com.braranor.cocovoice.activity.web;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.SomaActionbarBaseFragment;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr;
import com.braranor.cocovoice.bizlogicservice.impl.UserRPCRequestServicelmpl;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.uiwidget.dialog.CocoAlertDialog;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;

public class WebHasloginFragment extends SomaActionbarBaseFragment {

    private ImageView weblogIcon;
    private ImageView messageIcon;
    private TextView messageText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the action-bar frame first; setupPage must run after it because it
        // fills that frame through setSubContentView.
        View view = super.onCreateView(inflater,container,savedInstanceState);
        setupPage();
        return view;
    }

    @Override
    public int getFragmentIndex() {
        return SomaFragmentPageUtil.FRAGMENT_WEBHASLOGIN;
    }

    private void setupPage() {
        // Inflates the page layout into the base fragment's content area; every findViewById below
        // searches this view.
        final View mainView = setSubContentView(R.layout.fragment_webhaslogin);
        setTitle(R.string.baba_common_somaweb);
        setLeftButtonBack(true);
        // Confirming logout only requests removal of the web session; the page stays open until
        // dealLocalBroadcast receives the result.
        mainView.findViewById(R.id.tv_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CocoAlertDialog.newBuilder(WebHasloginFragment.this.context)
                        .setMessage(R.string.baba_somaweb_logout)
                        .setPositiveButton(R.string.confirm_tag, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The outcome arrives later as the "action_web_removeauth"
                                // broadcast handled in dealLocalBroadcast.
                                CocoBizServiceMgr.getWebloginService().webRemoveAuth();
                            }
                        })
                        .setNegativeButton(R.string.Cancel,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // do nothing
                            }
                        })
                        .create().show();
            }
        });
        // All three views must be assigned before updateAlertState runs, since it sets images and
        // text on each of them.
        weblogIcon = (ImageView) mainView.findViewById(R.id.iv_weblogin);
        messageIcon = (ImageView) mainView.findViewById(R.id.iv_message);
        messageText  = (TextView) mainView.findViewById(R.id.tv_message);
        updateAlertState();

        messageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginedUserMgr.getCurrentLoginedUser();
                // The dialog offers the opposite of the stored state: with alerts on it offers to
                // disable them, otherwise to enable them. Both positive buttons call the same
                // toggleWebAlert, so the wording differs but the action is one flip.
                if (SettingHelper.getWebAlet()) {
                    CocoAlertDialog.newBuilder(WebHasloginFragment.this.context)
                            .setMessage(R.string.baba_phone_nitifi_disable)
                            .setPositiveButton(R.string.social_disable, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    toggleWebAlert();
                                }
                            })
                            .setNegativeButton(R.string.Cancel,new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // do nothing
                                }
                            })
                            .create().show();
                } else {
                    CocoAlertDialog.newBuilder(WebHasloginFragment.this.context)
                            .setMessage(R.string.baba_phone_nitifi_enable)
                            .setPositiveButton(R.string.Enable, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    toggleWebAlert();
                                }
                            })
                            .setNegativeButton(R.string.Cancel,new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // do nothing
                                }
                            })
                            .create().show();
                }

            }
        });
    }

    /**
     * Draws both icons and the status text from the stored flag; it runs once during setup and
     * again after every toggle.
     */
    private void updateAlertState() {
        if (SettingHelper.getWebAlet()) {
            weblogIcon.setImageResource(R.drawable.ic_pic_noti_on);
            messageIcon.setImageResource(R.drawable.ic_noti_on);
            messageText.setText(getContext().getString(R.string.baba_msgnoti_on));
        } else {
            weblogIcon.setImageResource(R.drawable.ic_pic_noti_off);
            messageIcon.setImageResource(R.drawable.ic_noti_off);
            messageText.setText(getContext().getString(R.string.baba_msgnoti_off));
        }
    }

    private void toggleWebAlert() {
        // The order is store, send, redraw, and the RPC reads the flag back after the flip.
        // Example: with the flag true, it is set to false, updateWebAlert(false) is sent and the
        // "off" icons and text are shown.
        SettingHelper.setWebAlert(!SettingHelper.getWebAlet());
        UserRPCRequestServicelmpl.getInstance().updateWebAlert(SettingHelper.getWebAlet());
        updateAlertState();
    }

    @Override
    protected void wrapLocalBroadcastFilter(IntentFilter filter) {
        super.wrapLocalBroadcastFilter(filter);
        // Without this action the logout result never reaches dealLocalBroadcast, and the page
        // would not close after logout.
        filter.addAction("action_web_removeauth");
    }


    @Override
    protected void dealLocalBroadcast(Context context, Intent intent) {
        super.dealLocalBroadcast(context, intent);
        String str = intent.getAction();
        // Broadcasts with no action are ignored.
        if (TextUtils.isEmpty(str)) return;
        if ("action_web_removeauth".equals(str)) {
            // If the extra is missing, the default 166 fails the 165 check, so the user is left
            // unchanged and the page stays open.
            int errCode = intent.getIntExtra("extra_errcode", 166);
            if (errCode == 165) {
                CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
                // With no current user, the flag update is skipped, but the broadcast and closing
                // below still run.
                if (user != null) {
                    user.setWebHasLogin(false);
                    LoginedUserMgr.setCurrentLoginedUser(user);
                }
                // Tells other listeners that the web login state has changed, after the stored
                // user has been updated.
                CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent("action_weblogin_update_mobstat"));
                finishByCloseLastFragment();
            }
        }
    }
}
