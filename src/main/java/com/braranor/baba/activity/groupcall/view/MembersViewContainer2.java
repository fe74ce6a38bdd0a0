/*
 * Lays out group-call member tiles in a FrameLayout grid of two or three columns, one tile per uid
 * from the call data, and routes state, video, user-info and speaking updates to those tiles.
 * Tiles are MemberItemContainer objects kept in a uid map and created on first request: a local
 * container for the current user and a remote one for everyone else. Every public refresh method
 * first calls checkInitMembers, so the grid is built lazily once the activity has call data.
 * resetMembersContainer forces a rebuild. The grid background is a shaded bitmap cached per column
 * count.
 */
package com.braranor.baba.activity.groupcall.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.activity.groupcall.GroupCallActivity;
import com.braranor.baba.activity.groupcall.GroupCallData;
import com.braranor.baba.activity.groupcall.model.GroupCallMember;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MembersViewContainer2 {
	private GroupCallActivity activity;
	/**
	 * Pixel size of the whole grid, read once at construction; tile width and height are this
	 * divided by columnCount.
	 */
	private Point containerSize;
	private int columnCount;
	FrameLayout membersLayout = null;// members container

	/**
	 * Shared by all instances and guarded by drawableCacheLock; keyed only by column count, so the
	 * first bitmap built for a count is reused whatever tile size later calls pass.
	 */
	private static Map<Integer, BitmapDrawable> drawableCache = null;
	private static Object drawableCacheLock = new Object();

	/**
	 * Set once the grid has been built from call data; checkInitMembers skips work after that,
	 * while resetMembersContainer rebuilds regardless.
	 */
	private boolean membersInitialized = false;

	@SuppressLint("UseSparseArrays")
	private Map<Long, MemberItemContainer> itemContainers = new HashMap<Long, MemberItemContainer>();

	/**
	 * Static, so grid initialization is serialized across all instances, not only this one.
	 */
	private static Object syncLock = new Object();

	public MembersViewContainer2(GroupCallActivity activity) {
		
		membersLayout = (FrameLayout) activity.findViewById(R.id.layout_groupcall_members_show);;
		this.activity = activity;
		containerSize = MemberSizeUtil.getContainerSize();
	}

	/**
	 * Builds the grid at most once; if the activity has no call data yet, the flag stays false and
	 * the next call tries again.
	 */
	public void checkInitMembers() {
		synchronized (syncLock) {
			if (!membersInitialized) {
				GroupCallData groupCallData = activity.getGroupCallData();
				if (groupCallData != null) {
					initMembersContainer(groupCallData);
					membersInitialized = true;
				}
			}
		}
	}

	/**
	 * init members container, show the members
	 */
	public void initMembersContainer(GroupCallData data) {
		long start = System.currentTimeMillis();
		if (data != null) {
			Map<Long, GroupCallMember> memberMap = data.getMemberMap();
			List<Long> receiveUidList = data.getMemberUidList();
			// A null or empty uid list leaves the current views in place; only a non-empty list
			// clears and re-lays the grid.
			if (!HelperFunc.isEmpty(receiveUidList)) {
				clearViews();
				layoutMembers(receiveUidList, memberMap);
				// Video is bound after layout because bindMembersVideoIfNeed walks the container
				// map that layoutMembers has just filled.
				bindMembersVideoIfNeed(data);
				long end = System.currentTimeMillis();
				AZusLog.d("alvin", " initMembersContainer cost:" + (end - start));

			}
		}
	}

	private void layoutMembers(List<Long> receiveUidList, Map<Long, GroupCallMember> memberMap) {

		if (!HelperFunc.isEmpty(receiveUidList)) {
			int receiveSize = receiveUidList.size();
			// Up to four members use a 2x2 grid and more use three columns; for example, 5 members
			// give tiles of containerSize/3 in each dimension, placed as rows of 3 and 2.
			columnCount = (receiveSize <= 4) ? 2 : 3;
			Point itemSize = new Point((containerSize.x / columnCount), (containerSize.y / columnCount));

			long uid;
			for (int i = 0; i < receiveSize; ++i) {
				uid = receiveUidList.get(i).longValue();
				int line = i / columnCount;
				int column = i % columnCount;

				// The lookup creates the container on first use, and refresh updates it from the
				// current member state before its view is added.
				MemberItemContainer itemContainer = getItemViewByUid(uid);
				itemContainer.refresh();
				View view = itemContainer.getItemView();

				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(itemSize.x, itemSize.y);
				lp.leftMargin = column * itemSize.x;
				if (receiveSize < 4 && (i + 1) % columnCount != 0 && receiveSize % columnCount != 0) {
					int mod = receiveSize % columnCount;

					// center the items of the last, incomplete line
					if ((line + 1) * columnCount >= receiveSize) {
						lp.leftMargin += (HelperFunc.displaySize.x - mod * itemSize.x) / 2;
					}
				}

				lp.topMargin = line * itemSize.y;

				membersLayout.addView(view, lp);
			}

			// The container is resized with RelativeLayout parameters, so its parent must accept
			// RelativeLayout.LayoutParams.
			membersLayout.setLayoutParams(new RelativeLayout.LayoutParams(containerSize.x, containerSize.y));
			membersLayout.setBackgroundDrawable(getGridDrawable(itemSize.x, itemSize.y, columnCount));
		}

	}

	/**
	 * Rebuilds the grid from the given data even if it was already built, under the same lock as
	 * checkInitMembers; null data changes nothing.
	 */
	public void resetMembersContainer(GroupCallData mGroupCallData) {
		synchronized (syncLock) {
			if (null != mGroupCallData) {
				initMembersContainer(mGroupCallData);
				membersInitialized = true;
			}
		}
	}

	/** clear members container's all views */
	private void clearViews() {
		membersLayout.removeAllViews();
	}

	public void refreshMemberState(GroupCallMember member) {
		checkInitMembers();
		if (member != null) {
			long targetUid = member.getUid();
			if (!member.isCurrentUser()) {// refresh remote memberState
				// A uid with no container yet is ignored rather than created.
				MemberItemContainer containerItem = itemContainers.get(targetUid);
				if (containerItem != null)
					containerItem.refresh();
			} else {// refresh all state as the state is for local
				for (Map.Entry<Long, MemberItemContainer> entry : itemContainers.entrySet()) {
					MemberItemContainer item = entry.getValue();
					item.refresh();
				}
			}

		}
	}

	public void refreshMemberVideo(GroupCallMember member) {
		checkInitMembers();
		if (null != member) {
			long uid = member.getUid();
			MemberItemContainer memeber = itemContainers.get(uid);
			if (memeber != null) {
				memeber.refreshMemberVideo();
			}
		}
	}

	public void refreshMemberUserInfo(long uid) {
		checkInitMembers();
		MemberItemContainer memeber = itemContainers.get(uid);
		if (memeber != null) {
			memeber.refreshMemberUserInfo();
		}
	}

	public void startSpeaking(long uid) {
		checkInitMembers();
		MemberItemContainer itemContainer = itemContainers.get(uid);

		if (itemContainer != null) {
			itemContainer.startSpeaking();
		}
	}

	@Override
	public String toString() {
		return JSONUtils.toJson(this);
	}

	private static BitmapDrawable getGridDrawable(int w, int h, int countInLine) {
		// The lock covers the lazy creation, the lookup and the insert together, so two threads
		// cannot build a bitmap for the same count twice.
		synchronized (drawableCacheLock) {
			if (drawableCache == null)
				drawableCache = new HashMap<Integer, BitmapDrawable>();

			BitmapDrawable drawable = drawableCache.get(countInLine);
			if (drawable == null) {
				Bitmap bitmap = createGridBitmap(w, h, countInLine);
				drawable = new BitmapDrawable(BabaApplication.getAppContext().getResources(), bitmap);
				drawableCache.put(countInLine, drawable);
			}
			return drawable;
		}
	}

	private static Bitmap createGridBitmap(int w, int h, int countInLine) {
		// The bitmap covers countInLine by countInLine cells of w by h; for example, 3 columns of
		// 360x360 tiles give a 1080x1080 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(w * countInLine, h * countInLine, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int line = 0; line < countInLine; ++line) {
			for (int col = 0; col < countInLine; ++col) {
				int x = col * w;
				int y = line * h;
				Paint paint = new Paint();
				// The added multiple raises the top alpha byte with line + col, so cells further
				// from the top-left corner are drawn less transparent.
				paint.setColor(0x0AFFFFFF + (line + col) * 0x05FFFFFF);
				canvas.drawRect(x, y, x + w - 0, y + h, paint);
			}
		}
		return bitmap;
	}

	public MemberItemContainer getItemViewByUid(long uid) {
		// Locks on this instance so the check and insert are atomic with clearItemContainer; a uid
		// equal to the signed-in user's id gets the local container.
		synchronized (this) {
			MemberItemContainer viewHolder = itemContainers.get(uid);
			if (viewHolder == null) {
				if (uid == HelperFunc.getUserId()) {
					viewHolder = new MemberItemLocalContainer(activity, uid);
				} else {
					viewHolder = new MemberItemRemoteContainer(activity, uid);
				}
				itemContainers.put(uid, viewHolder);
			}
			return viewHolder;
		}
	}

	public void destroy() {
		// Views are detached before the containers are dropped.
		clearViews();
		clearItemContainer();
	}

	public void clearItemContainer() {
		synchronized (this) {
			itemContainers.clear();
		}
	}

	/**
	 * Refreshes video only for tiles whose member has decoded a first video frame or is the
	 * current user; uids missing from the call data are skipped.
	 */
	public void bindMembersVideoIfNeed(GroupCallData data) {

		for (Map.Entry<Long, MemberItemContainer> entry : itemContainers.entrySet()) {
			long uid = entry.getKey();
			GroupCallMember member = data.getMemberByUid(uid);
			if (member != null && (member.isFirstVideoDecoded() || member.isCurrentUser())) {
				MemberItemContainer container = entry.getValue();
				container.refreshMemberVideo();
			}

		}

	}

}
