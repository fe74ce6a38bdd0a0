/*
 * Keeps a static, process-wide pool of inflated comment row views so they can be reused instead of
 * inflated again. recycle detaches a view from its parent and stores it, obtain hands back a
 * pooled view or inflates a fresh one from the application context, and clear drops both lists by
 * replacing them with new empty ones.
 */
package com.braranor.cocovoice.activity.social.friendcircle.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.uiwidget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public final class CommentViewPool {

    public static List<View> viewPool = new ArrayList<View>();
    public static List<RoundedImageView> imagePool = new ArrayList<RoundedImageView>();

    public static void recycle(View view) {
        // The size cap is checked before the null test; a view is still added at size 50, so the
        // pool tops out at 51 views.
        if (viewPool.size() > 50)
            return;
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent != null) {
                ViewGroup vg = (ViewGroup) parent;
                vg.removeView(view);
            }
            viewPool.add(view);
        }
    }

    public static View obtain() {
        if (viewPool.size() == 0) {
            // comment_view
            return LayoutInflater.from(BabaApplication.getAppContext()).inflate(R.layout.friend_circle_comment_item, null);
        } else {
            // Removing index 0 hands out the view that was recycled earliest.
            return viewPool.remove(0);
        }
    }

    public static void clear() {
        viewPool = new ArrayList<View>();
        imagePool = new ArrayList<RoundedImageView>();
    }

}
