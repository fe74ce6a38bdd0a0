package com.braranor.somasdk.login;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the login activity for a result on behalf of the SDK.
 */
interface StartActivityDelegate {
    void startActivityForResult(Intent intent, int requestCode);

    Activity getActivityContext();
}
