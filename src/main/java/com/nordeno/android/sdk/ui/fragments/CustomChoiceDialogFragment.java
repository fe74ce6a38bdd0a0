/*
 * Shows a single-choice list dialog whose title, button labels, icon, items and selection are
 * packed into the arguments Bundle by newInstance. onCreateDialog reads them back, so the values
 * survive fragment recreation. Item taps, button presses, cancellation and back-key releases are
 * forwarded to the host activity cast to OnDialogClickListener, tagged with dialogId. That lets
 * one activity tell several dialogs apart. The host activity must implement that interface, or
 * each cast throws ClassCastException.
 */
package com.nordeno.android.sdk.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;

import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.interfaces.OnDialogClickListener;

public class CustomChoiceDialogFragment extends DialogFragment {

	public static CustomChoiceDialogFragment newInstance(final int dialogId, final String title, final int ok, final int cancel,
			final int icon, final String[] arrays) {

		// A selection of -1 means no item starts checked, which picks the custom-layout adapter
		// branch in onCreateDialog.
		return CustomChoiceDialogFragment.newInstance(dialogId, title, ok, cancel, icon, arrays, -1);
	}

	public static CustomChoiceDialogFragment newInstance(final int dialogId, final String title, final int ok, final int cancel,
			final int icon, final String[] arrays, final int selectedIndex) {

		final CustomChoiceDialogFragment fragment = new CustomChoiceDialogFragment();
		final Bundle args = new Bundle();

		args.putString("title", title);
		args.putInt("ok", ok);
		args.putInt("cancel", cancel);
		args.putInt("dialogId", dialogId);
		args.putStringArray("items", arrays);
		args.putInt("selected", selectedIndex);
		args.putInt("icon", icon);

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	@NonNull
	public Dialog onCreateDialog(final Bundle savedInstanceState) {

		final String title = getArguments().getString("title");
		final int okText = getArguments().getInt("ok");
		final int cancelText = getArguments().getInt("cancel");
		final int iconRes = getArguments().getInt("icon");
		final int dialogId = getArguments().getInt("dialogId");
		final String[] items = getArguments().getStringArray("items");
		final int selectedItem = getArguments().getInt("selected");

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				((OnDialogClickListener) getActivity()).onSelectedItem(dialogId, which, items[which]);
				dialog.dismiss();
			}

		};

		// With a preselected index, the dialog uses the builder's built-in single-choice rows with
		// that row checked. Otherwise it uses rows from the SDK layout and passes -1, so no row is
		// checked.
		if (selectedItem > -1) {
			builder.setSingleChoiceItems(items, selectedItem, onClickListener);
		} else {
			final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
					R.layout.nordeno_view_choice_dialog_item, items);
			builder.setSingleChoiceItems(arrayAdapter, selectedItem, onClickListener);
		}

		builder.setIcon(iconRes);

		if (title != null) {
			builder.setTitle(title);
		}

		// ok and cancel are string resource ids; a value of 0 or less leaves that button out.
		if (okText > 0) {
			builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int whichButton) {

					((OnDialogClickListener) getActivity()).onPositiveClick(dialogId);
				}
			});
		}

		if (cancelText > 0) {
			builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int whichButton) {
					((OnDialogClickListener) getActivity()).onNegativeClick(dialogId);
				}
			});
		}

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(final DialogInterface dialog) {
				((OnDialogClickListener) getActivity()).onCancel(dialogId);
			}
		});

		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
				// The callback fires only on key release, so one press reports once. Returning
				// false lets the dialog's own back handling still run.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						((OnDialogClickListener) getActivity()).onDismiss(dialogId);
					}
				}
				return false;
			}
		});

		return builder.create();
	}

	/**
	 * DialogFragment calls this when the dialog is cancelled; dialogId is read again from the
	 * arguments because the locals of onCreateDialog are out of scope.
	 */
	@Override
	public void onCancel(final DialogInterface dialog) {
		super.onCancel(dialog);
		((OnDialogClickListener) getActivity()).onCancel(getArguments().getInt("dialogId"));
	}

}
