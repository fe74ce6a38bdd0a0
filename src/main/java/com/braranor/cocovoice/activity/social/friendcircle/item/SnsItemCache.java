/*
 * Keeps two static pools of detached views, comment rows and round like avatars, so rows can reuse
 * them instead of inflating or constructing new ones. Getters take the oldest pooled view, or make
 * a fresh one when the pool is empty. Savers detach a view from its parent before pooling it.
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

public final class SnsItemCache {

	public static List<View> commentItemCache = new ArrayList<View>();

	public static List<RoundedImageView> likeImageCache = new ArrayList<RoundedImageView>();

	public static void saveCommentItem(View itemView) {
		// The size check runs before adding, so a pool can reach 51 entries: at 50 the add
		// proceeds, and at 51 the view is dropped.
		if (commentItemCache.size() > 50) {
			return;
		}
		if (itemView == null) {
			return;
		}
		ViewParent parentView = itemView.getParent();
		if (parentView != null) {
			ViewGroup parent = (ViewGroup) parentView;
			parent.removeView(itemView);
		}
		commentItemCache.add(itemView);
	}

	public static View getCommentItem() {
		if (commentItemCache.size() == 0) {
			// Inflated with a null parent, so the caller must attach it, and no parent layout
			// params are applied.
			return LayoutInflater.from(BabaApplication.getAppContext()).inflate(R.layout.friend_circle_comment_item, null);
		} else {
			return commentItemCache.remove(0);
		}
	}

	public static void clear() {
		// Replaces the lists instead of emptying them.
		commentItemCache = new ArrayList<View>();
		likeImageCache = new ArrayList<RoundedImageView>();
	}

	public static void saveLikeImageView(RoundedImageView itemView) {
		if (likeImageCache.size() > 50) {
			return;
		}
		if (itemView == null) {
			return;
		}
		ViewParent parentView = itemView.getParent();
		if (parentView != null) {
			ViewGroup parent = (ViewGroup) parentView;
			parent.removeView(itemView);
		}
		// The bitmap is cleared so a pooled avatar does not hold the image.
		itemView.setImageBitmap(null);
		likeImageCache.add(itemView);
	}

	public static RoundedImageView getLikeImageView() {
		if (likeImageCache.size() == 0) {
			return new RoundedImageView(BabaApplication.getAppContext());
		} else {
			return likeImageCache.remove(0);
		}
	}

}
