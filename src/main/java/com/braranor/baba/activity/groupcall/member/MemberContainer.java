/*
 * Lays out one view per group-call member in a grid inside a FrameLayout and routes per-member
 * events to those views. Setup is lazy: each event handler first calls ensureInitialized, which
 * builds the grid once from the activity's current session. onGroupCallChanged rebuilds the grid
 * for a new session. Views are kept in a map keyed by member id and reused across rebuilds; only
 * reset and clearCells empty that map. The grid background is a checkerboard bitmap that a static
 * cache shares across instances.
 */
package com.braranor.baba.activity.groupcall.member;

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
import com.braranor.baba.activity.groupcall.GroupCallSession;
import com.braranor.baba.activity.groupcall.model.GroupCallState;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberContainer {
    /**
     * Static, so creating and reading the background cache is serialized across every instance.
     */
    private static Object cacheLock = new Object();
    /**
     * Static lock shared by every instance, while the initialized flag it guards belongs to each
     * instance.
     */
    private static Object initLock = new Object();
    private static Map<Integer, BitmapDrawable> splitBitmapCache;
    FrameLayout container = null;
    private GroupCallActivity activity;
    /**
     * Read once at construction; later size changes are not picked up.
     */
    private Point containerSize;
    private boolean initialized = false;

    @SuppressLint("UseSparseArrays")
    private Map<Long, MemberItemView> cells = new HashMap<>();

    public MemberContainer(GroupCallActivity activity) {
        container = (FrameLayout) activity.findViewById(R.id.layout_groupcall_members_show);
        this.activity = activity;
        this.containerSize = ScreenMetrics.getContainerSize();
    }

    /**
     * Does nothing until the activity has a session, so each later call retries until one appears.
     * After that the flag stops further builds.
     */
    public void ensureInitialized() {
        synchronized (initLock) {
            if (!initialized) {
                GroupCallSession currentGroupCall = activity.getCallSession();
                if (currentGroupCall != null) {
                    initMembers(currentGroupCall);
                    initialized = true;
                }
            }
        }
    }

    /**
     * Returns early, leaving the current views in place, when the call is null or has no member
     * ids. Otherwise it detaches all views before laying them out again, so addView is never
     * handed a view that still has a parent.
     */
    public void initMembers(GroupCallSession call) {
        long begin = System.currentTimeMillis();
        if (call == null)
            return;
        Map<Long, GroupCallState> members = call.getMembers();

        List<Long> memberIds = call.getMemberIds();

        if (AppUtils.isEmpty(memberIds))
            return;

        removeAllViews();
        layoutMembers(memberIds, members);
        refreshCellStates(call);
        AZusLog.d("alvin", " initMembersContainer cost:" + (System.currentTimeMillis() - begin));
    }

    /**
     * Members fill the grid row by row in list order. Up to four members use 2 columns and more
     * use 3. Cells are the container size divided by the column count in both directions. With 5
     * members and a 900x900 container, each cell is 300x300 and the fifth member sits at row 1,
     * column 1 (left 300, top 300).
     */
    private void layoutMembers(List<Long> memberIds, Map<Long, GroupCallState> members) {
        if (AppUtils.isEmpty(memberIds))
            return;
        int count = memberIds.size();
        columns = count <= 4 ? 2 : 3;
        Point cellSize = new Point(containerSize.x / columns, containerSize.y / columns);
        for (int i = 0; i < count; i++) {
            long memberId = memberIds.get(i);
            int row = i / columns;
            int col = i % columns;
            MemberItemView cell = getOrCreateCell(memberId);
            cell.refresh();
            View itemView = cell.getItemView();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cellSize.x, cellSize.y);
            params.leftMargin = cellSize.x * col;

            // center the cells of an incomplete last row
            if (count < 4 && ((i + 1) % columns != 0) && count % columns != 0 && (row + 1) * columns >= count) {
                params.leftMargin = params.leftMargin + (AppUtils.ScreenSize.x - count % columns * cellSize.x) / 2;
            }

            params.topMargin = row * cellSize.y;
            container.addView(itemView, params);
        }

        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(containerSize.x, containerSize.y);
        container.setLayoutParams(containerLayoutParams);

        // The background is drawn under the cells, giving each grid square its own tint.
        container.setBackgroundDrawable(getSplitBackground(cellSize.x, cellSize.y, columns));
    }


    public void onGroupCallChanged(GroupCallSession currentGroupCall) {
        synchronized (initLock) {
            if (currentGroupCall != null) {
                initMembers(currentGroupCall);
                initialized = true;
            }
        }
    }


    private int columns;

    private void removeAllViews() {
        container.removeAllViews();
    }

    /**
     * A change to another member refreshes only that member's cell. A change to the local user's
     * own state refreshes all cells.
     */
    public void onMemberChanged(GroupCallState state) {
        ensureInitialized();
        if (state == null)
            return;
        long memberId = state.getUserId();
        if (!state.isSelf()) {
            MemberItemView cell = cells.get(memberId);

            if(cell != null){
                cell.refresh();
            }

            return;
        }

        // Own state changed: refresh every cell
        for (Map.Entry<Long, MemberItemView> entry : cells.entrySet()) {
            MemberItemView cell = entry.getValue();
            cell.refresh();
        }

    }

    public void onMemberVideoChanged(GroupCallState state) {
        ensureInitialized();
        if (state == null)
            return;
        long memberId = state.getUserId();
        MemberItemView cell = cells.get(memberId);
        if (cell != null) {
            cell.refreshVideo();
        }
    }

    public void onMemberStarted(long memberId) {
        ensureInitialized();
        MemberItemView cell = cells.get(memberId);
        if (cell != null) {
            cell.refreshName();
        }
    }

    public void onMemberStopped(long memberId) {
        ensureInitialized();
        MemberItemView cell = cells.get(memberId);
        if (cell != null) {
            cell.startSpeakingAnimation();
        }
    }

    @Override
    public String toString() {
        // Serializes this object's fields through JSONUtils.
        return JSONUtils.toJson(this);
    }


    /**
     * The cache key is only the column count. The drawable built for the first cell size seen with
     * a given count is returned for every later call with that count.
     */
    private static BitmapDrawable getSplitBackground(int w, int h, int splitNum) {
        synchronized (cacheLock) {
            if (splitBitmapCache == null) {
                splitBitmapCache = new HashMap<>();
            }
            BitmapDrawable bmp = splitBitmapCache.get(splitNum);
            if (bmp == null) {
                Bitmap bitmap = createSplitBitmap(w, h, splitNum);
                bmp = new BitmapDrawable(BabaApplication.getAppContext().getResources(), bitmap);
                splitBitmapCache.put(splitNum, bmp);
            }

            return bmp;
        }
    }

    private static Bitmap createSplitBitmap(int w, int h, int splitNum) {
        Bitmap bitmap = Bitmap.createBitmap(w * splitNum,
                h * splitNum, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);


        for (int i = 0; i < splitNum; i++) {
            for (int j = 0; j < splitNum; j++) {
                int x = j * w;
                int y = i * h;
                Paint paint = new Paint();
                // Alpha grows along the diagonals: square (0,0) gets 0x0affffff, (0,1) and (1,0)
                // get 0x10fffffe, and (1,1) gets 0x16fffffd. Squares further from the top-left are
                // therefore more opaque white.
                paint.setColor(0x0affffff + 0x05ffffff * (i + j));
                canvas.drawRect(x, y, x + w, y + h, paint);
            }
        }
        return bitmap;
    }

    /**
     * Locks on this instance so concurrent callers get one view per id. The local user's id gets a
     * video cell and every other id gets an audio cell.
     */
    public MemberItemView getOrCreateCell(long memberId) {
        synchronized (this) {
            MemberItemView cell = cells.get(memberId);
            if (cell == null) {
                if (memberId == AppUtils.getCurrentUserId()) {
                    cell = new VideoMemberItemView(activity, memberId);
                } else {
                    cell = new AudioMemberItemView(activity, memberId);
                }
                // Cells stay in the map even after their member leaves the id list; only
                // clearCells removes them.
                cells.put(memberId, cell);
            }
            return cell;
        }
    }

    public void reset() {
        removeAllViews();
        clearCells();
    }

    public void clearCells() {
        synchronized (this) {
            cells.clear();
        }
    }

    /**
     * Walks every cached cell, including ones not in the current layout, and skips ids the session
     * no longer knows. Only the local user's cell and screen-sharing members get a video refresh.
     */
    public void refreshCellStates(GroupCallSession call) {
        for (Map.Entry<Long, MemberItemView> entry : cells.entrySet()) {
            GroupCallState state = call.getMember(entry.getKey());
            if (state != null && (state.isScreenShared() || state.isSelf())) {
                entry.getValue().refreshVideo();
            }

        }
    }




}
