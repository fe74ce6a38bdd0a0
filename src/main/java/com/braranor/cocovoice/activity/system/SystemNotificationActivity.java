/*
 * Screen that displays one message string passed in its launch intent under a fixed extra key.
 * start launches it from the application context. onNewIntent replaces the text when a new intent
 * with a message reaches an existing instance. A launch without a message closes the screen at
 * once.
 */
package com.braranor.cocovoice.activity.system;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;

public class SystemNotificationActivity extends BaseActivity {

    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultStatusBar();
        String msg = getIntent().getStringExtra("systemnotificationactivity_key_msg");
        inflateAndAddView(R.layout.system_notification_activity);
        // With no message there is nothing to show, so the screen closes right after inflating its
        // layout.
        if (msg == null) {
            finish();
        } else {
            messageView = (TextView) findViewById(R.id.content);
            messageView.setText(msg);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String msg = intent.getStringExtra("systemnotificationactivity_key_msg");
        if (msg != null) {
            messageView = (TextView) findViewById(R.id.content);
            messageView.setText(msg);
        }
    }

    /**
     * Launched from the application context, which has no task of its own, so
     * FLAG_ACTIVITY_NEW_TASK is needed and callers need no Activity.
     */
    public static void start(String msg) {
        Intent intent = new Intent(BabaApplication.getAppContext(), SystemNotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("systemnotificationactivity_key_msg", msg);
        BabaApplication.getAppContext().startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after every finish, including the close for a missing message, so the same exit
        // animation pair always replaces the default one.
        overridePendingTransition(R.anim.empty_anim, R.anim.empty_anim);
    }

    /**
     * Public with a single View parameter so a layout onClick attribute can bind it. It closes the
     * screen.
     */
    public void onClcik(View v) {
        finish();
    }

    public void onClcik1(View v) {

    }
}
