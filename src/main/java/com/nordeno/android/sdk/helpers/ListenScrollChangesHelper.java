/*
 * Hands a caller's callback each change of one view's scroll offsets, with the new and previous
 * values, through whichever route the running Android version supports.
 */
package com.nordeno.android.sdk.helpers;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.nordeno.android.sdk.adapters.OnScrollChangeListenerAdapter;

/**
 * Scroll-change listening on every Android version: the view's own listener from Android 6, the
 * view tree's scroll notifications before.
 */
public class ListenScrollChangesHelper {

    public interface OnScrollChangeListenerCompat {
        void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    public static void addOnScrollChangeListener(final View view, final OnScrollChangeListenerCompat listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setOnScrollChangeListener keeps a single listener per view, so this replaces any
            // scroll listener already set on it.
            view.setOnScrollChangeListener(new OnScrollChangeListenerAdapter(listener));
        } else {
            view.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                // Seeded at registration, so the first callback's old offsets are where the view
                // stood then, not 0,0.
                private int oldScrollX = view.getScrollX();
                private int oldScrollY = view.getScrollY();

                @Override
                public void onScrollChanged() {
                    int scrollX = view.getScrollX();
                    int scrollY = view.getScrollY();
                    // Tree notifications also fire for scrolls elsewhere in the window; if a
                    // sibling scrolls while this view stays at (0,120), nothing is reported.
                    if (scrollX != oldScrollX || scrollY != oldScrollY) {
                        listener.onScrollChange(view, scrollX, scrollY, oldScrollX, oldScrollY);
                        // Updated only after the callback, so it receives the previous pair.
                        oldScrollX = scrollX;
                        oldScrollY = scrollY;
                    }
                }
            });
        }
    }
}
