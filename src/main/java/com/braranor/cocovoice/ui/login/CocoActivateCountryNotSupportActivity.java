/*
 * Adds nothing to LoginBaseActivity and behaves exactly like it.
 */
package com.braranor.cocovoice.ui.login;

public class CocoActivateCountryNotSupportActivity extends LoginBaseActivity
{
}
