/*
 * Shows the welcome screen with its toolbar hidden. An underlined terms link opens a message
 * dialog that only its OK button can close, and the continue button opens the main favourite tab
 * and records that the welcome page was shown.
 */
package com.braranor.cocovoice.ui.login;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.ui.login.activate.PhoneLoginUtils;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;

public class CocoActivatingWelcomeActivity extends BaseActivity {

    @Override
    protected boolean shouldSkipKeyHandling() {
        return false;
    }

    @Override
    protected boolean canShowAds() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultStatusBar();
        inflateAndAddView(R.layout.welcometosoma);
        final View customView = inflateIntoToolbar(R.layout.custom_action_bar_center_title);
        // The centre title is set on the toolbar view even though hideToolbar runs a few lines
        // later.
        TextView actionbarTitle = (TextView) customView.findViewById(com.norlanex.mdt.R.id.action_bar_title);
        actionbarTitle.setText(R.string.baba_welcome);
        ImageView imageView = (ImageView) findViewById(R.id.img_icon_welcome_gifts);
        imageView.setBackgroundResource(R.drawable.icon_welcome_gifts);
        hideToolbar();
        TextView tv = (TextView) findViewById(R.id.terms);
        // ORing keeps the existing paint flags and adds the underline.
        tv.getPaint()
          .setFlags(tv.getPaint().getFlags()
                  | Paint.UNDERLINE_TEXT_FLAG);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogBuilder.with(getActivityContext())
                                  .setMessage(R.string.baba_adpage_desc)
                                  .setPositiveButton(R.string.OK,
                                                     null)
                                  .setCancelable(false)
                                  .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                      @Override
                                      public boolean onKey(DialogInterface dialog,
                                                           int keyCode,
                                                           KeyEvent event) {
                                          //禁止按键取消dialog
                                          return keyCode == KeyEvent.KEYCODE_BACK;
                                      }
                                  })
                                  .create()
                                  .show();
            }
        });
        findViewById(R.id.welcome_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneLoginUtils.startMainTabFavourite(CocoActivatingWelcomeActivity.this);
                // The flag is set after the main tab is started, and this activity is not finished
                // here.
                UserPrefs.setWelcomeShowed(true);
            }
        });

    }

    @Override
    public void onFinishAction() {
    }
}
