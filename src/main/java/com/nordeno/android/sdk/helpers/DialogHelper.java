/*
 * Shows a CustomDialogFragment tagged with its dialog id as a string, skipping display when a
 * fragment with that tag already exists.
 */
package com.nordeno.android.sdk.helpers;

import android.support.v4.app.FragmentActivity;

import com.nordeno.android.sdk.ui.fragments.CustomDialogFragment;

@SuppressWarnings("ALL")
public class DialogHelper {
	private static boolean isShowingProgressDialog = false;

	public static CustomDialogFragment show(FragmentActivity fragmentActivity, String title, String message, int positiveButton, int negativeButton, int neutralButton, int dialogId) {
		CustomDialogFragment frag = CustomDialogFragment.newInstance(dialogId
				,title
				, message
				, positiveButton
				, negativeButton
				, neutralButton
				, true);
		// If a dialog with this id is already attached, the new instance is not shown but is still
		// returned to the caller.
		if(fragmentActivity.getSupportFragmentManager().findFragmentByTag(String.valueOf(dialogId))==null) {
			frag.show(fragmentActivity.getSupportFragmentManager(), String.valueOf(dialogId));
		}
		return frag;
	}
}
