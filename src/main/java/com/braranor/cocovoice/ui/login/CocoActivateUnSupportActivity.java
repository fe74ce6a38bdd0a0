/*
 * Login activity that adds nothing to LoginBaseActivity.
 */
package com.braranor.cocovoice.ui.login;

public class CocoActivateUnSupportActivity extends LoginBaseActivity {
}
