package com.braranor.cocovoice.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Fragment switch manager
 */
public class FragmentSwitcher {
	public CocoBaseActivity activity;
	private FragmentManager fragmentManager;
	private int containerId;
	private BaseFragment2 currentFragment;

	public FragmentSwitcher(CocoBaseActivity activity, int containerId) {
		this.activity = activity;
		this.containerId = containerId;
		fragmentManager = activity.getSupportFragmentManager();
	}

	/**
	 * Shows the fragment of the given class, which extends {@link BaseFragment2},
	 * and hides the current one. The fragment is looked up by its simple class
	 * name and created when it does not exist yet.
	 */
	public void switchFragment(
			Class<? extends BaseFragment2> fragmentClass, Bundle param) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		BaseFragment2 fragment;
		// The simple class name is the tag, so two classes with the same simple name resolve to
		// one fragment.
		String tag = fragmentClass.getSimpleName();

		try {

			fragment = (BaseFragment2) fragmentManager
					.findFragmentByTag(tag);
			// Reuses the fragment found by tag. Otherwise newInstance needs a public no-argument
			// constructor.
			if (fragment == null) {
				fragment = fragmentClass.newInstance();
			}
			fragment.setArguments(param);
			// Lifecycle hooks are called directly: onPause on the outgoing fragment, and onResume
			// only on an already added one.
			if (currentFragment != null) {
				currentFragment.onPause();
				transaction.hide(currentFragment);
			}
			if (fragment.isAdded()) {
				transaction.show(fragment);
				fragment.onResume();
			} else {
				transaction.add(containerId, fragment, tag)
						.addToBackStack((String) null);
			}
			transaction.commitAllowingStateLoss();
			// Updated only after the transaction call returns. Any exception is printed and keeps
			// the previous fragment as current.
			currentFragment = fragment;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public BaseFragment2 getCurrentFragment() {
		return currentFragment;
	}
}
