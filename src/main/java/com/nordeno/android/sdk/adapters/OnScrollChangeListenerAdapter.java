/*
 * Wraps a ListenScrollChangesHelper compat listener as a platform View.OnScrollChangeListener,
 * which needs API level 23 or higher, so that scroll events reach it.
 */
package com.nordeno.android.sdk.adapters;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;

import com.nordeno.android.sdk.helpers.ListenScrollChangesHelper;

@RequiresApi(api = Build.VERSION_CODES.M)
public class OnScrollChangeListenerAdapter  implements View.OnScrollChangeListener {

	private final ListenScrollChangesHelper.OnScrollChangeListenerCompat mOnScrollChangeListener;

	public OnScrollChangeListenerAdapter(ListenScrollChangesHelper.OnScrollChangeListenerCompat onScrollChangeListener) {
		mOnScrollChangeListener = onScrollChangeListener;
	}

	@Override
	public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
		// All five arguments are forwarded unchanged, in the same order.
		mOnScrollChangeListener.onScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY);
	}
}
