/*
 * Switches fragments inside one container and keeps one instance per class, found by its simple
 * class name used as the tag. startFragment hides the current fragment, then shows the found
 * instance or adds a new one with a back-stack entry, and commits. It then calls onPause and
 * onResume by hand and records the new current fragment.
 */
package com.braranor.cocovoice.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentHelper {

	private BaseFragment currentFragment;
	public CocoBaseActivity context;
	private int containerId;

	private FragmentManager fragmentManager;

	public FragmentHelper(CocoBaseActivity fragmentActivity, int containerId) {
		context = fragmentActivity;
		this.containerId = containerId;
		fragmentManager = fragmentActivity.getSupportFragmentManager();
	}

	public FragmentHelper(CocoBaseActivity fragmentActivity,
			BaseFragment parentFragment, int containerId) {
		context = fragmentActivity;
		this.containerId = containerId;
		// Uses the child manager so the fragments live inside the parent fragment.
		fragmentManager = parentFragment.getChildFragmentManager();
	}

	public void startFragment(Class<? extends BaseFragment> fragment, Bundle args) {

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		String tag = fragment.getSimpleName();

		try {

			BaseFragment fragment1 = (BaseFragment) fragmentManager
					.findFragmentByTag(tag);
			if (fragment1 == null) {
				fragment1 = fragment.newInstance();

			}
			// An instance that already exists gets the new arguments too.
			fragment1.setArguments(args);
			if (currentFragment != null) {
				transaction.hide(currentFragment);
			}

			boolean resume = fragment1.isAdded();
			if (resume) {
				transaction.show(fragment1);
			} else {
				transaction.add(containerId, fragment1, tag).addToBackStack(null);

			}
			transaction.commit();

			if (currentFragment != null) {
				currentFragment.onPause();
			}
			if (resume) {
				fragment1.onResume();
			}
			currentFragment = fragment1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onDestroy() {
	}

	public BaseFragment getLastFragment() {
		return currentFragment;
	}
}
