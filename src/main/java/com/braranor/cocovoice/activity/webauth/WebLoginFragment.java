/*
 * Shows the web session page, where the user can end the web login or switch web message alerts on
 * and off, each after a confirmation dialog. The alert setting is kept in UserPrefs. toggleNotify
 * flips it, sends the new value through AccountRequestManager and redraws the icons and text
 * through refreshNotifyState. The page also listens for the action_web_removeauth broadcast; for
 * error code 165 it marks the current user as no longer logged in on the web, announces the change
 * and collapses its container.
 */
package com.braranor.cocovoice.activity.webauth;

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
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.impl.AccountRequestManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

public class WebLoginFragment extends ActionBarBaseFragment {

    /**
     * These views are looked up in setupPage and read by refreshNotifyState, so that method may
     * run only after the lookup.
     */
    private ImageView webLoginIcon;
    private ImageView notifyIcon;
    private TextView notifyText;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createView(inflater, container, savedInstanceState);
        setupPage();
        return view;
    }

    private void setupPage() {
        // All views below are found inside this inflated layout.
        View toolbar = addCustomView(R.layout.fragment_webhaslogin);
        setTitleRes2(R.string.baba_common_somaweb);
        setNavigationBackVisible(true);
        toolbar.findViewById(R.id.tv_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the positive button ends the web session through the web login service;
                // Cancel just closes the dialog, and this handler changes no UI.
                AlertDialogBuilder.with(activity).setMessage(R.string.baba_somaweb_logout)
                        .setPositiveButton(R.string.confirm_tag, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ServiceLocator.getWebLoginService().logoutWeb();
                            }
                        })
                        .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).create().show();
            }
        });


        webLoginIcon = (ImageView) toolbar.findViewById(R.id.iv_weblogin);
        notifyIcon = (ImageView) toolbar.findViewById(R.id.iv_message);
        notifyText = (TextView) toolbar.findViewById(R.id.tv_message);
        // The page is drawn once here from the stored preference; after that, only toggleNotify
        // redraws it.
        refreshNotifyState();


        notifyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CurrentUser currentUser = LoginedUserManager.getCurrentUser();
                // The prompt and the button label follow the current setting: when alerts are on,
                // the dialog offers to disable them, and when they are off, it offers to enable
                // them. Both confirm buttons call toggleNotify, which flips the value as it stands
                // at click time.
                if (UserPrefs.isWebAlert()) {
                    AlertDialogBuilder.with(activity).setMessage(R.string.baba_phone_nitifi_disable)
                            .setPositiveButton(R.string.social_disable, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    toggleNotify();
                                }
                            })
                            .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).create().show();
                } else {
                    AlertDialogBuilder.with(activity).setMessage(R.string.baba_phone_nitifi_enable)
                            .setPositiveButton(R.string.Enable, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    toggleNotify();
                                }
                            })
                            .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).create().show();
                }
            }
        });
    }

    /**
     * Both icons and the text follow UserPrefs.isWebAlert, so they always show the on set or the
     * off set together.
     */
    private void refreshNotifyState() {
        if (UserPrefs.isWebAlert()) {
            webLoginIcon.setImageResource(R.drawable.ic_pic_noti_on);
            notifyIcon.setImageResource(R.drawable.ic_noti_on);
            notifyText.setText(getContext().getString(R.string.baba_msgnoti_on));
        } else {
            webLoginIcon.setImageResource(R.drawable.ic_pic_noti_off);
            notifyIcon.setImageResource(R.drawable.ic_noti_off);
            notifyText.setText(getContext().getString(R.string.baba_msgnoti_off));
        }
    }

    /**
     * Order matters here: the preference is flipped first and then read back, so the server gets
     * the new value (true becomes false, and false is sent), and the redraw shows that same value.
     */
    private void toggleNotify() {
        UserPrefs.setWebAlert(!UserPrefs.isWebAlert());
        AccountRequestManager.getInstance().updateWebAlert(UserPrefs.isWebAlert());
        refreshNotifyState();
    }

    @Override
    public int getFragmentKey() {
        return 35;
    }

    @Override
    protected void addReceiverActions(IntentFilter filter) {
        super.addReceiverActions(filter);
        // Registering this action is what lets handleBroadcast receive web session removal
        // notices.
        filter.addAction("action_web_removeauth");
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        super.handleBroadcast(context, intent);
        String action = intent.getAction();
        // A broadcast with no action is ignored after the base class has handled it.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if ("action_web_removeauth".equals(action)) {
            // A missing extra defaults to 166, which is not 165, so such broadcasts change
            // nothing; only 165 clears the web login.
            int remote_error_code = intent.getIntExtra("extra_errcode", 166);
            if (remote_error_code == 165) {
                CurrentUser currentUser = LoginedUserManager.getCurrentUser();
                if (currentUser != null) {
                    // The flag is cleared on the user object and stored back through
                    // setCurrentUser. With no logged-in user this step is skipped, but the
                    // broadcast and the collapse still happen.
                    currentUser.setWebHasLogin(false);
                    LoginedUserManager.setCurrentUser(currentUser);
                }
                Intent weblogin = new Intent("action_weblogin_update_mobstat");
                LocalBroadcastHelper.sendLocalBroadcast(weblogin);
                collapseContainer();
                return;
            }
        }
    }
}
