package com.braranor.cocovoice.ui.login;

import android.os.Bundle;

/**
 * Adds nothing to VerifyPhoneNotifyActivity; onCreate only delegates.
 */
public class LoginCompleteHintInHomeActivity extends VerifyPhoneNotifyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
