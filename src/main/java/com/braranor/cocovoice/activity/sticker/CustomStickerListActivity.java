/*
 * Shows the user's custom stickers in a list that switches between a view mode and an edit mode,
 * where rows can be removed or dragged into a new order. CustomStickerQueryThread reads the stored
 * custom stickers and looks up each one's title in the sticker DAO. It then hands the result to
 * the UI thread, which rebuilds items as one of the two row classes, chosen by editMode, and
 * refreshes the menu, header, empty view and adapter. Removing or dropping a row renumbers indexNO
 * on the stored list, saves it, queries again and uploads the new order. The page listens for
 * downloads only between onResume and onPause, and a finished sticker zip also triggers a new
 * query.
 */
package com.braranor.cocovoice.activity.sticker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.AbstractRefreshUIThread;
import com.braranor.cocovoice.activity.base.SomaActionbarBaseFragment;
import com.braranor.cocovoice.activity.chat.util.ChatBroadcastUtil;
import com.braranor.cocovoice.activity.helper.StickerHelper;
import com.braranor.cocovoice.activity.itemdata.BaseListItemData;
import com.braranor.cocovoice.activity.itemdata.ListItemData;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.adapter.CustomListViewAdapter;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.CustomStickerDao;
import com.braranor.cocovoice.dao.model.CustomStickerModel;
import com.braranor.cocovoice.dao.model.StickerModel;
import com.braranor.cocovoice.download.DownLoadManager;
import com.braranor.cocovoice.download.DownLoader;
import com.braranor.cocovoice.download.DownloadHolder;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements DownloadCallBack so that DownLoadManager can report download results. It is
 * registered only while the fragment is resumed.
 */
public class CustomStickerListActivity extends SomaActionbarBaseFragment implements DownLoader.DownloadCallBack {

    private DragSortListView listView;
    private StickerDragSortAdapter adapter;
    private View emptyView;
    private View headerView;
    /**
     * The same id is used for both the edit button and the Done button, so refreshMenu swaps one
     * for the other after clearMenu.
     */
    private int menuItemId = 1;
    /**
     * Shared with the adapter and changed only inside posted UI runnables. onDestroyView sets it
     * to null, which is why every use checks for null first.
     */
    private List<ListItemData> items = new LinkedList<ListItemData>();
    /**
     * Chooses which row class the query builds and whether updateAdapter installs the drag
     * listener.
     */
    private boolean editMode = false;
    /**
     * Started on each resume and after each change. It is null after onDestroyView, so late
     * callbacks such as a save's onFinished or a download result skip the new query.
     */
    private CustomStickerQueryThread queryThread = new CustomStickerQueryThread();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = null;
        // Builds nothing once the fragment is destroyed and returns a null view in that case.
        if (isDestroy() == false) {
            root = super.onCreateView(inflater, container, savedInstanceState);
            setupPage();
        }
        return root;
    }

    /**
     * The header is inflated here but not added to the list. The query's UI step adds it, so it
     * goes in only after the list's first load.
     */
    private void setupPage() {
        setTitle(R.string.sticker_edit_title);
        setLeftButtonBack(true);

        View rootView = setSubContentView(R.layout.custom_sticker_list);

        listView = (DragSortListView) rootView.findViewById(R.id.sticker_download_list_view);
        emptyView = rootView.findViewById(R.id.sticker_download_list_empty_view);
        listView.setEmptyView(emptyView);
        LayoutInflater mInflater = LayoutInflater.from(context);
        headerView = mInflater.inflate(R.layout.custom_sticker_top, null);
        View footerView = mInflater.inflate(R.layout.list_view_footer_line, null);
        listView.addFooterView(footerView);
        // The page always opens in view mode.
        editMode = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering and querying on every resume picks up sticker changes that were made while
        // the page was hidden.
        DownLoadManager.getInstance().addListener(this);
        if (queryThread != null) {
            queryThread.startQuery();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here means no download callbacks arrive while the page is paused.
        DownLoadManager.getInstance().removeListener(this);
    }

    /**
     * Rebuilds the right-hand button and the header tip to match editMode. It does nothing until
     * setupPage has inflated the header.
     */
    private void refreshMenu() {
        if (headerView != null) {
            clearMenu();
            TextView textView = (TextView) headerView.findViewById(R.id.custom_sticker_list_tip);
            if (editMode) {
                textView.setText(R.string.sticker_edit_desc);
                addRightButton(menuItemId, new MenuItemData(menuItemId, R.string.Done, -1, 0, new RightBtnClickListener() {
                    @Override
                    public void onClick() {
                        // Leaving edit mode and querying again rebuilds the rows as
                        // DownloadedStickerItemData, and updateAdapter then removes the drag
                        // listener.
                        editMode = false;
                        if (queryThread != null) {
                            queryThread.startQuery();
                        }
                    }
                }));
            } else {
                textView.setText(R.string.sticker_chatpage_desc);
                addRightButton(menuItemId, new MenuItemData(menuItemId, R.string.opinion_edit, -1, 0, new RightBtnClickListener() {
                    @Override
                    public void onClick() {
                        // Entering edit mode needs a network connection. Without one, the page
                        // shows the no-network message and stays in view mode.
                        if (!HelperFunc.hasInternet()) {
                            HelperFunc.showNoNetwork(getContext());
                        } else {
                            editMode = true;
                            if (queryThread != null) {
                                queryThread.startQuery();
                            }
                        }
                    }
                }));
            }
            onMenuItemDataChanged();
        }
    }

    /**
     * The adapter is created once with both row layouts so it can hold either row class. Later
     * calls only swap its data, then install the drag listener in edit mode or clear it otherwise.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new StickerDragSortAdapter(listView, new int[] { R.layout.custom_sticker_eidt_list_item_click_remove,
                    R.layout.list_item_sticker_downloaded_list }, items);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(items);
        }
        if (editMode) {
            listView.setDragSortListener(new DragSortListView.DragSortListener() {

                @Override
                public void remove(int which) {
                    AZusLog.d("CustomStickerListActivity", "remove In which == " + which);
                    if (items != null && which < items.size()) {
                        // The cast holds because this listener is installed only in edit mode,
                        // when the query builds EditableStickerItemData rows.
                        EditableStickerItemData itemData = (EditableStickerItemData) items.remove(which);
                        if (itemData != null) {
                            StickerHelper.deleteCustomSticker(itemData.getStickerItem());
                            // Renumbering after the delete closes the gap the removed sticker left
                            // in indexNO.
                            reindexStickers();
                        }
                    }
                }

                @Override
                public void drag(int from, int to) {
                    AZusLog.d("CustomStickerListActivity", "drag In from == " + from + "  to == " + to);
                }

                @Override
                public void drop(int from, int to) {
                    AZusLog.d("CustomStickerListActivity", "drop In from == " + from + "  to == " + to);
                    // Reloads the stored list instead of using items, so the stored order is
                    // assumed to match the positions on screen.
                    final List<CustomStickerModel> stickers = StickerHelper.loadCustomSticker();
                    if (stickers != null) {
                        // Stored numbering runs downward, as reindexStickers gives it. With
                        // indexNO 3,2,1,0 and from=1, to=3: start=2 and end=3. Row 1 takes 0, row
                        // 2 becomes 2, row 3 becomes 1, so row 1 now sorts last.
                        int start = from < to ? from + 1 : to;
                        int end = from < to ? to : from - 1;
                        // This must run before the loop, because the loop changes the indexNO of
                        // the sticker at position to.
                        stickers.get(from).setIndexNO(stickers.get(to).getIndexNO());
                        for (int i = start; i <= end; i++) {
                            stickers.get(i).setIndexNO(stickers.get(i).getIndexNO() + (from < to ? 1 : -1));
                        }
                        // Saves asynchronously. When the save finishes, the page queries again and
                        // uploads the new order.
                        StickerHelper.saveCustomSticker(stickers, new CustomStickerDao.DBOperationCallback() {
                            @Override
                            public void onFinished() {
                                AZusLog.d("CustomStickerListActivity", "onFinished ");
                                if (queryThread != null) {
                                    queryThread.startQuery();
                                }
                                StickerHelper.uploadStickerCustomize(StickerHelper.customStickerModelListToBuilderList(stickers));
                            }
                        });
                        // The adapter moves the row at once, so the list shows the new order
                        // before the save finishes.
                        adapter.drop(from, to);
                    }
                }
            });
        } else {
            // With no listener, rows cannot be dragged or removed in view mode.
            listView.setDragSortListener(null);
        }
    }

    /**
     * Renumbers the stored stickers from size-1 down to 0 in list order (for example, three
     * stickers become 2,1,0), then saves, queries again and uploads. If nothing is stored, it only
     * queries and broadcasts that stickers changed.
     */
    private void reindexStickers() {
        final List<CustomStickerModel> stickers = StickerHelper.loadCustomSticker();
        if (stickers != null) {
            int orderNo = stickers.size() - 1;
            int index = 0;
            while (orderNo >= 0) {
                CustomStickerModel model = stickers.get(index);
                model.setIndexNO(orderNo);
                orderNo -= 1;
                index += 1;
            }
            StickerHelper.saveCustomSticker(stickers, new CustomStickerDao.DBOperationCallback() {
                @Override
                public void onFinished() {
                    if (queryThread != null) {
                        queryThread.startQuery();
                    }
                    StickerHelper.uploadStickerCustomize(StickerHelper.customStickerModelListToBuilderList(stickers));
                }
            });
        } else {
            if (queryThread != null) {
                queryThread.startQuery();
            }
            ChatBroadcastUtil.broadcastStickerChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter and drops items, then destroys and interrupts the query thread.
        // Setting the field to null makes every later startQuery guard skip.
        listView.setAdapter(null);
        adapter = null;
        if (items != null) {
            items.clear();
            items = null;
        }
        queryThread.destroy();
        queryThread.interrupt();
        queryThread = null;
    }

    /**
     * loadUIData does the database work, then passes results to the UI through post and
     * runOnUIThread.
     */
    private class CustomStickerQueryThread extends AbstractRefreshUIThread {

        @Override
        public void loadUIData() {

            List<CustomStickerModel> orderedSound = StickerHelper.loadCustomSticker();

            final List<TitledCustomSticker> titledList = new ArrayList<TitledCustomSticker>();

            if (orderedSound != null) {
                for (CustomStickerModel subItemData : orderedSound) {
                    // A custom entry whose sticker record no longer exists is deleted from the
                    // custom list instead of being shown.
                    StickerModel stickerModel = CocoDBFactory.getInstance().getStickerDao().getStickerModel(subItemData.getSid());
                    if (stickerModel != null) {
                        titledList.add(new TitledCustomSticker(subItemData, stickerModel.getTitle()));
                    } else {
                        StickerHelper.deleteCustomSticker(subItemData);
                    }
                }
            }

            if (items != null) {
                CustomStickerListActivity.this.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the runnable, because onDestroyView may null items
                        // before the runnable runs.
                        if (items != null) {
                            items.clear();
                            // The row class is chosen by editMode as it stands when the runnable
                            // runs, not when the query started.
                            if (editMode) {
                                for (TitledCustomSticker subItemData : titledList) {
                                    items.add(new EditableStickerItemData(subItemData));
                                }
                            } else {
                                for (TitledCustomSticker subItemData : titledList) {
                                    items.add(new DownloadedStickerItemData(subItemData));
                                }
                            }
                            if (adapter != null) {
                                adapter.setData(items);
                            }
                        }
                    }
                });
            }

            // The header, menu and adapter step runs only while the fragment is active.
            if (CustomStickerListActivity.this.isActive()) {
                HelperFunc.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshMenu();
                        listView.setEmptyView(emptyView);
                        // The header is added once. The count check keeps repeated queries from
                        // adding it again.
                        if (listView.getHeaderViewsCount() < 1) {
                            listView.addHeaderView(headerView, null, false);
                        }
                        // When there are rows, the header is shown and the empty view is hidden
                        // and detached. Otherwise the empty view is shown, the header is hidden,
                        // and the menu is cleared so edit mode cannot be entered on an empty list.
                        if (items != null && items.size() != 0) {
                            headerView.setVisibility(View.VISIBLE);
                            listView.getEmptyView().setVisibility(View.GONE);
                            listView.setEmptyView(null);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            headerView.setVisibility(View.GONE);
                            clearMenu();
                        }
                        // Called last so that the drag listener matches the editMode the rows were
                        // built with.
                        updateAdapter();
                    }
                });
            }
        }
    }

    /**
     * A copy of the custom sticker model that also carries the title read from the sticker DAO, so
     * rows need no database lookup while drawing.
     */
    private class TitledCustomSticker extends CustomStickerModel {

        private String title;

        public TitledCustomSticker(CustomStickerModel model, String title) {
            super(model);
            setTitle2(title);
        }

        public String getTitle() {
            return title;
        }

        public void setTitle2(String title) {
            this.title = title;
        }

    }

    /**
     * The edit-mode row, using the click-remove layout. Its stickerItem is what the remove
     * callback deletes from storage.
     */
    private class EditableStickerItemData extends BaseListItemData {

        private TitledCustomSticker stickerItem;

        private EditableStickerItemData(TitledCustomSticker groupData) {
            super();
            this.stickerItem = groupData;
        }

        public TitledCustomSticker getStickerItem() {
            return stickerItem;
        }

        @Override
        public int getItemLayout() {
            return R.layout.custom_sticker_eidt_list_item_click_remove;
        }

        @Override
        public void drawItemView(ListItemViewHolder holder, int position, View view, ViewGroup parent) {
            ImageViewEx iconView = (ImageViewEx) holder.get(R.id.sticker_avatar);
            TextView textView = (TextView) holder.get(R.id.sticker_title);
            EmojiFactory.setText(textView, stickerItem.getTitle());

            long sid = stickerItem.getSid();
            AZusLog.d("CustomStickerListActivity", "drawItemView In position == " + position + " Title == " + stickerItem.getTitle());
            String coverUrl = StickerHelper.getCoverUrl(sid);
            iconView.loadImage(coverUrl);
            View lineBack = holder.get(R.id.sticker_line);
            //如果是最后一条
            if (adapter.getCount() - 1 == position) {
                lineBack.setVisibility(View.INVISIBLE);
            } else {
                lineBack.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent) {
            // Stores the three child views in the holder so drawItemView can fetch them by id.
            View view = super.creatItemView(context, holder, position, parent);
            holder.set(view, R.id.sticker_avatar);
            holder.set(view, R.id.sticker_title);
            holder.set(view, R.id.sticker_line);
            return view;
        }

        @Override
        public void onItemClick(Context context) {
            // Clicks do nothing while editMode is true.
            if (editMode) {

            } else {
                String url = StickerHelper.getZipUrl(stickerItem.getSid());
                // Opens the sticker detail when the device is online or the sticker's zip is
                // already downloaded. Otherwise it shows a network error.
                if (HelperFunc.hasInternet() || DownLoadManager.DownloadState.DOWNLOADED == DownLoadManager.getDownloadState(url)) {
                    StickerHelper.startStickerDetailActivity(context, stickerItem.getSid(), false);
                } else {
                    toast(R.string.network_error);
                }
            }
        }
    }

    /**
     * The view-mode row. It draws and handles clicks the same way as the editable row but uses the
     * downloaded-list layout.
     */
    private class DownloadedStickerItemData extends BaseListItemData {

        private TitledCustomSticker stickerItem;

        private DownloadedStickerItemData(TitledCustomSticker groupData) {
            super();
            this.stickerItem = groupData;
        }

        @Override
        public int getItemLayout() {
            return R.layout.list_item_sticker_downloaded_list;
        }

        @Override
        public void drawItemView(ListItemViewHolder holder, int position, View view, ViewGroup parent) {
            ImageViewEx iconView = (ImageViewEx) holder.get(R.id.sticker_avatar);
            TextView textView = (TextView) holder.get(R.id.sticker_title);
            EmojiFactory.setText(textView, stickerItem.getTitle());

            long sid = stickerItem.getSid();
            AZusLog.d("CustomStickerListActivity", "drawItemView In position == " + position + " Title == " + stickerItem.getTitle());
            String coverUrl = StickerHelper.getCoverUrl(sid);
            iconView.loadImage(coverUrl);
            View lineBack = holder.get(R.id.sticker_line);
            //如果是最后一条
            if (adapter.getCount() - 1 == position) {
                lineBack.setVisibility(View.INVISIBLE);
            } else {
                lineBack.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent) {
            View view = super.creatItemView(context, holder, position, parent);
            holder.set(view, R.id.sticker_avatar);
            holder.set(view, R.id.sticker_title);
            holder.set(view, R.id.sticker_line);
            return view;
        }

        @Override
        public void onItemClick(Context context) {
            if (editMode) {

            } else {
                String url = StickerHelper.getZipUrl(stickerItem.getSid());
                if (HelperFunc.hasInternet() || DownLoadManager.DownloadState.DOWNLOADED == DownLoadManager.getDownloadState(url)) {
                    StickerHelper.startStickerDetailActivity(context, stickerItem.getSid(), false);
                } else {
                    toast(R.string.network_error);
                }
            }
        }
    }

    @Override
    public void processResult(DownloadHolder holder) {
        // Only a finished sticker zip download triggers a new query. Other URLs are ignored.
        if (StickerHelper.isStickerZipUrl(holder.urlString)) {
            if (queryThread != null) {
                queryThread.startQuery();
            }

        }
    }

    @Override
    public void processCanceled(DownloadHolder holder) {

    }

    @Override
    public void publishProgress(DownloadHolder holder) {

    }

    @Override
    public void processFailed(DownloadHolder holder, AsyncHttpRequestBase.EFailType failtype, int resultCode, String errMsg) {
        // The toast appears only for sticker zip failures, but the adapter is redrawn after any
        // failure.
        if (StickerHelper.isStickerZipUrl(holder.urlString)) {
            toast(R.string.network_error);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getFragmentIndex() {
        return SomaFragmentPageUtil.FRAGMENT_STICKER_FAVLIST;
    }

    /**
     * The drag-sort adapter over this page's ListItemData rows: drop moves the row at from to to.
     */
    private static class StickerDragSortAdapter extends CustomListViewAdapter implements DragSortListView.DragSortListener {

        StickerDragSortAdapter(AbsListView listView, int[] layoutIds, List<ListItemData> listData) {
            super(listView, layoutIds, listData);
        }

        /**
         * drag and remove do nothing here. Removal is handled by the listener that updateAdapter
         * installs.
         */
        @Override
        public void drag(int from, int to) {
        }

        @Override
        public void remove(int which) {
        }

        @Override
        public synchronized void drop(int from, int to) {
            // When from equals to, nothing happens. Otherwise the row is taken out and reinserted:
            // [A,B,C,D] with from=1, to=3 becomes [A,C,D] and then [A,C,D,B].
            if (from != to) {
                m_data.add(to, m_data.remove(from));
                notifyDataSetChanged();
            }
        }
    }
}
