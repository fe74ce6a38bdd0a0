/*
 * Shows the user's custom stickers in a drag-sortable list with a header tip and a single
 * action-bar button that switches between browse and edit mode. A StickerLoader reads the cached
 * custom sticker models, pairs each with its title from the sticker cache, then posts the rebuilt
 * row list and refreshes the action bar, header, empty view and adapter through the main thread.
 * Mode toggles, resume, sort saves and sticker zip download changes all end by waking that loader
 * rather than editing rows directly. In edit mode, removing a row deletes its model and renumbers
 * the rest, and dropping a row rewrites the index numbers of the moved range; both paths save the
 * models and then upload them.
 */
package com.braranor.cocovoice.activity.sticker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.base.AsyncLoader;
import com.braranor.cocovoice.activity.cache.StickerHelper;
import com.braranor.cocovoice.activity.chat.voip.ChatBroadcast;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.adapter.DragSortListAdapter;
import com.braranor.cocovoice.download.DownloadEvents;
import com.braranor.cocovoice.download.DownloadManager2;
import com.braranor.cocovoice.download.DownloadTask;
import com.braranor.cocovoice.dao.CustomStickerDao;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.CustomStickerModel;
import com.braranor.cocovoice.dao.model.StickerModel;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.emoji.EmojiManager;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CustomStickerListFragment extends ActionBarBaseFragment implements DownloadEvents.DownloadListener2 {

    private final static String TAG = "CustomStickerListActivity";
    private View headerView;
    private View emptyView;
    private DragSortListView listView;
    private DragSortListAdapter adapter;
    /**
     * Both modes add their button at this same slot, so the Done and edit buttons replace each
     * other instead of stacking.
     */
    private int actionPosition = 1;
    /**
     * Shared by the loader's posted update, the adapter and the remove listener; onRestart sets it
     * to null, which is why every user checks for null first.
     */
    private List<ListItem> stickers = new LinkedList<ListItem>();
    /**
     * Decides which row class the loader builds and whether refreshList installs the drag
     * listener; only the two menu listeners and setupViews change it.
     */
    private boolean editMode = false;

    @Override
    public View createView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A destroyed fragment returns no view and skips setupViews, so the list and header fields
        // stay unset.
        if (isDestroyed()) {
            return null;
        }
        View contentView = super.createView(inflater, container, savedInstanceState);
        // Must follow super.createView, because addCustomView places the sticker layout into the
        // base view created there.
        setupViews();
        return contentView;
    }

    private void setupViews() {
        setTitleRes2(R.string.sticker_edit_title);
        setNavigationBackVisible(true);

        View view = addCustomView(R.layout.custom_sticker_list);
        listView = view.findViewById(R.id.sticker_download_list_view);
        emptyView = view.findViewById(R.id.sticker_download_list_empty_view);
        listView.setEmptyView(emptyView);

        LayoutInflater inflater = LayoutInflater.from(activity);
        // The header is only inflated here; the loader adds it to the list the first time it runs,
        // when the header count is still below one.
        headerView = inflater.inflate(R.layout.custom_sticker_top, null);
        View footer = inflater.inflate(R.layout.list_view_footer_line, null);
        listView.addFooterView(footer);

        editMode = false;
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // The download listener is registered here and removed in markPaused, so download
        // callbacks arrive only between resume and pause; waking the loader reloads rows that may
        // have changed while away.
        DownloadManager2.getInstance().addListener(this);
        if (loadTask != null) {
            loadTask.wakeUp();
        }
    }

    @Override
    public void markPaused() {
        super.markPaused();
        DownloadManager2.getInstance().removeListener(this);
    }


    private void refreshActions() {

        // Before setupViews has run there is no header to hold the tip, so nothing is changed.
        if (headerView == null) {
            return;
        }
        // Existing items are cleared first so exactly one mode button is present after each
        // refresh.
        clearMenuItems();
        TextView tip = headerView.findViewById(R.id.custom_sticker_list_tip);
        if (editMode) {
            tip.setText(R.string.sticker_edit_desc);
            MenuItemInfo info = new MenuItemInfo(actionPosition, R.string.Done, -1, 0, new MenuItemListener() {

                @Override
                public void onActionSelected() {
                    // Leaving edit mode only flips the flag; the woken loader rebuilds rows as
                    // DownloadedStickerItem and refreshList then removes the drag listener.
                    editMode = false;
                    if (loadTask != null) {
                        loadTask.wakeUp();
                    }
                }
            });
            addMenuItem(actionPosition, info);
        } else {
            tip.setText(R.string.sticker_chatpage_desc);
            MenuItemInfo info = new MenuItemInfo(actionPosition, R.string.opinion_edit, -1, 0, new MenuItemListener() {

                @Override
                public void onActionSelected() {
                    // Edit mode is entered only with a network connection; offline, a tip is shown
                    // and the mode stays unchanged.
                    if (AppUtils.isNetworkConnected()) {
                        editMode = true;
                        if (loadTask != null) {
                            loadTask.wakeUp();
                        }
                    } else {
                        AppUtils.showNoNetworkTip(getContext());
                    }
                }
            });
            addMenuItem(actionPosition, info);
        }

        refreshMenu();
    }

    private void refreshList() {
        if (adapter == null) {
            // Both item layouts are registered because the list holds editable rows in edit mode
            // and downloaded rows otherwise.
            // The adapter installs itself on the list; a second setAdapter would register the drag
            // list's observer twice.
            adapter = new DragSortListAdapter(listView, new int[]{R.layout.custom_sticker_eidt_list_item_click_remove, R.layout.list_item_sticker_downloaded_list}, stickers);
        } else {
            adapter.setItems(stickers);
        }
        // Dragging and removing are enabled only in edit mode; in browse mode the listener is
        // cleared so rows cannot be moved.
        if (editMode) {
            listView.setDragSortListener(new DragSortListView.DragSortListener() {

                @Override
                public void remove(int which) {
                    AZusLog.d(TAG, "remove In which == " + which);
                    if (stickers != null && which < stickers.size()) {
                        // The cast relies on edit mode, where the loader fills the list with
                        // EditableStickerItem rows only.
                        final EditableStickerItem itemRemoved = (EditableStickerItem) stickers.remove(which);
                        if (itemRemoved == null) {
                            return;
                        }
                        // After the model is deleted, saveSortOrder renumbers the remaining cached
                        // models and the save callback reloads the list.
                        StickerHelper.deleteCustomStickerModel(itemRemoved.getSticker());
                        saveSortOrder();
                    }
                }

                @Override
                public void drag(int from, int to) {
                    AZusLog.d(TAG, "drag In from == " + from + "  to == " + to);
                }

                @Override
                public void drop(int from, final int to) {
                    AZusLog.d(TAG, "drop In from == " + from + "  to == " + to);

                    // Works on the cached models, not on the displayed rows, so from and to must
                    // match the cache order.
                    final List<CustomStickerModel> customStickers = StickerHelper.getCustomStickerModels();
                    if (customStickers != null) {
                        int tempStart;
                        int tempEnd;
                        // With indexes descending as saveSortOrder assigns them, e.g. [5,4,3,2]
                        // and from=1, to=3: item 1 takes index 2 and items 2..3 become 4 and 3, so
                        // sorting by index gives items 0,2,3,1. Reversed, from=3, to=1: item 3
                        // takes 4 and items 1..2 become 3 and 2, giving 0,3,1,2.
                        if (from < to) {
                            tempStart = from + 1;
                            tempEnd = to;
                        } else {
                            tempStart = to;
                            tempEnd = from - 1;
                        }

                        // Copied before the loop, which changes the index at position to; swapping
                        // the order would give the moved item an already-shifted value.
                        customStickers.get(from).setIndexNO(
                            customStickers.get(to).getIndexNO());

                        // shift the indexes of the items between the two positions by one
                        for (int i = tempStart; i <= tempEnd; i++) {
                            customStickers.get(i).setIndexNO(customStickers.get(i).getIndexNO() + (from < to ? 1 : -1));
                        }
                        // Once saving completes, the callback reloads the list from the saved
                        // models and uploads the new order.
                        StickerHelper.saveCustomStickerModels(customStickers, new CustomStickerDao.StickerCallback() {

                            @Override
                            public void onComplete() {
                                AZusLog.d(TAG, "onFinished ");
                                if (loadTask != null) {
                                    loadTask.wakeUp();
                                }
                                StickerHelper.uploadCustomStickers(StickerHelper.toCustomStickerBuilders(customStickers));
                            }
                        });
                        // Moves the displayed row at once; the reload after the save rebuilds the
                        // rows from the stored order.
                        adapter.drop(from, to);
                    }
                }

            });
        } else {
            listView.setDragSortListener(null);
        }
    }

    private void saveSortOrder() {
        final List<CustomStickerModel> customStickers = StickerHelper.getCustomStickerModels();
        if (customStickers != null) {
            // the first item gets the highest index
            int newIndex=0;
            for (int i = customStickers.size() - 1; i >= 0; i--) {
                customStickers.get(newIndex++).setIndexNO(i);
            }
            StickerHelper.saveCustomStickerModels(customStickers, new CustomStickerDao.StickerCallback() {

                @Override
                public void onComplete() {
                    if (loadTask != null) {
                        loadTask.wakeUp();
                    }
                    StickerHelper.uploadCustomStickers(StickerHelper.toCustomStickerBuilders(customStickers));
                }
            });

        } else {
            // With no cached models nothing is saved; the list is reloaded and a sticker-changed
            // broadcast is sent instead.
            if (loadTask != null) {
                loadTask.wakeUp();
            }
            ChatBroadcast.broadcastStickerChanged();
        }
    }

    private class StickerLoader extends AsyncLoader {

        @Override
        public void doWork() {
            // Builds the titled list off the shared rows first; the row list is only touched
            // inside the posted runnable.
            final List<CustomStickerModel> cacheStickers = StickerHelper.getCustomStickerModels();
            final List<TitledSticker> titled = new ArrayList<TitledSticker>();
            if (cacheStickers != null) {
                for (CustomStickerModel custom : cacheStickers) {
                    StickerModel titleModel = DaoManager.getInstance().getStickerCache().getStickerById(custom.getSid());
                    if (titleModel != null) {
                        titled.add(new TitledSticker(custom, titleModel.getTitle()));
                    } else {
                        // A custom entry whose sticker has no cache record is deleted and left
                        // out, so it drops from both the list and storage.
                        StickerHelper.deleteCustomStickerModel(custom);
                    }

                }
            }
            if (stickers != null) {
                post(new Runnable() {

                    @Override
                    public void run() {
                        // Row type is chosen by editMode as it stands when the runnable runs, not
                        // when doWork started.
                        if (stickers != null) {
                            stickers.clear();
                            if (editMode) {
                                for (TitledSticker s : titled) {
                                    stickers.add(new EditableStickerItem(s));
                                }
                            } else {
                                for (TitledSticker s : titled) {
                                    stickers.add(new DownloadedStickerItem(s));
                                }
                            }
                            if (adapter != null) {
                                adapter.setItems(stickers);
                            }
                        }
                    }
                });
            }

            // UI updates are skipped when the fragment is not active.
            if (isActive()) {
                AppUtils.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        refreshActions();
                        listView.setEmptyView(emptyView);
                        // Guards against adding the header again on every reload.
                        if (listView.getHeaderViewsCount() < 1) {
                            listView.addHeaderView(headerView, null, false);
                        }
                        if (stickers == null || stickers.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            headerView.setVisibility(View.GONE);
                            // Clears the button refreshActions just added, so an empty list shows
                            // no edit or Done action.
                            clearMenuItems();
                        } else {
                            headerView.setVisibility(View.VISIBLE);
                            // The empty view must be read before it is unset, since getEmptyView
                            // returns null after setEmptyView(null).
                            listView.getEmptyView().setVisibility(View.GONE);
                            listView.setEmptyView(null);
                        }
                        // Runs last so the drag listener matches the mode used to build the rows.
                        refreshList();
                    }
                });
            }
        }
    }

    /**
     * Copies a cached custom model through the superclass constructor and adds the title found in
     * the sticker cache, for display in either row type.
     */
    private class TitledSticker extends CustomStickerModel {

        private String title;

        public TitledSticker(CustomStickerModel cache, String title) {
            super(cache);
            setTitle(title);
        }


        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Row used in edit mode; it keeps its TitledSticker so the remove listener can delete that
     * model.
     */
    private class EditableStickerItem extends BaseListItem {

        private TitledSticker sticker;

        private EditableStickerItem(TitledSticker sticker) {
            this.sticker = sticker;
        }

        public TitledSticker getSticker() {
            return sticker;
        }

        @Override
        public void bindView(ViewCache viewCache, int position, View contentView, ViewGroup parent) {
            ImageViewEx avatar = (ImageViewEx) viewCache.getView2(R.id.sticker_avatar);
            TextView title = (TextView) viewCache.getView2(R.id.sticker_title);
            EmojiManager.setEmojiText(title, sticker.getTitle());
            final long sid = sticker.getSid();
            AZusLog.d(TAG, "drawItemView In position == " + position + " Title == " + sticker.getTitle());
            avatar.loadImage(StickerHelper.getCoverUrl(sid));
            final View bottomLine = viewCache.getView2(R.id.sticker_line);
            // The last row hides its bottom divider; all other rows show it.
            if (adapter.getCount() - 1 == position) {
                bottomLine.setVisibility(View.INVISIBLE);
            } else {
                bottomLine.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public View createView(Context context, ViewCache viewCache, int position, ViewGroup parent) {
            // Registers the three child views in the cache so bindView can fetch them with
            // getView2.
            View itemView = super.createView(context, viewCache, position, parent);
            viewCache.setViewFor(itemView, R.id.sticker_avatar);
            viewCache.setViewFor(itemView, R.id.sticker_title);
            viewCache.setViewFor(itemView, R.id.sticker_line);
            return itemView;
        }

        /**
         * outside edit mode, open the sticker detail page when online or already downloaded
         */
        @Override
        public void onAttach(Context context) {
            if (!editMode) {
                // The zip URL's download state decides whether the detail page can open while
                // offline.
                String url = StickerHelper.getZipUrl(sticker.getSid());
                if (!AppUtils.isNetworkConnected()
                    && DownloadManager2.DownloadState.DOWNLOADED != DownloadManager2.getDownloadState(url)) {
                    showShortToast(R.string.network_error);
                    return;
                }
                StickerHelper.openStickerDetail(context,sticker.getSid(), false);
            }
        }

        @Override
        public int getLayoutId() {
            // Matches the first layout registered with the adapter in refreshList.
            return R.layout.custom_sticker_eidt_list_item_click_remove;
        }
    }

    /**
     * Row used in browse mode; same display as the edit row but bound to the downloaded-list
     * layout.
     */
    private class DownloadedStickerItem extends BaseListItem {

        private TitledSticker sticker;

        private DownloadedStickerItem(TitledSticker sticker) {
            this.sticker = sticker;
        }

        @Override
        public void bindView(ViewCache viewCache, int position, View convertView, ViewGroup parent) {
            ImageViewEx avatar = (ImageViewEx) viewCache.getView2(R.id.sticker_avatar);
            TextView title = (TextView) viewCache.getView2(R.id.sticker_title);
            EmojiManager.setEmojiText(title, sticker.getTitle());
            final long sid = sticker.getSid();
            AZusLog.d(TAG, "drawItemView In position == " + position + " Title == " + sticker.getTitle());
            avatar.loadImage(StickerHelper.getCoverUrl(sid));
            final View bottomLine = viewCache.getView2(R.id.sticker_line);
            // Same last-row rule as the edit row: only the final row hides its divider.
            if (adapter.getCount() - 1 == position) {
                bottomLine.setVisibility(View.INVISIBLE);
            } else {
                bottomLine.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public View createView(Context context, ViewCache viewCache, int position, ViewGroup parent) {
            View itemView = super.createView(context, viewCache, position, parent);
            viewCache.setViewFor(itemView, R.id.sticker_avatar);
            viewCache.setViewFor(itemView, R.id.sticker_title);
            viewCache.setViewFor(itemView, R.id.sticker_line);
            return itemView;
        }

        /**
         * outside edit mode, open the sticker detail page when online or already downloaded
         */
        @Override
        public void onAttach(Context context) {
            if (!editMode) {
                String url = StickerHelper.getZipUrl(sticker.getSid());
                // Opens the detail page when online or when the zip is already downloaded;
                // otherwise shows a network error toast.
                if (AppUtils.isNetworkConnected()
                    || DownloadManager2.DownloadState.DOWNLOADED == DownloadManager2.getDownloadState(url)) {
                    StickerHelper.openStickerDetail(context,sticker.getSid(), false);
                } else {
                    showShortToast(R.string.network_error);
                }
            }
        }

        @Override
        public int getLayoutId() {
            // Matches the second layout registered with the adapter in refreshList.
            return R.layout.list_item_sticker_downloaded_list;
        }
    }

    /**
     * Created with the fragment; onRestart sets it to null, so every wake-up checks for null.
     */
    private StickerLoader loadTask = new StickerLoader();

    @Override
    public void onRestart() {
        super.onRestart();
        // Detaching the adapter and nulling the list mean a later loader run changes no rows,
        // because its update checks for a null list.
        listView.setAdapter(null);
        adapter = null;
        if (stickers != null) {
            stickers.clear();
            stickers = null;
        }
        // After the loader is destroyed, interrupted and set to null, resume and download
        // callbacks no longer trigger any reload.
        loadTask.destroy();
        loadTask.interrupt();
        loadTask = null;
    }

    @Override
    public void onStickerStart(DownloadTask task) {
    }

    @Override
    public void onStickerChanged(DownloadTask task) {
        // Only changes to sticker zip downloads reload the list; other downloads are ignored.
        if (StickerHelper.isZipUrl(task.url)) {
            if (loadTask != null) {
                loadTask.wakeUp();
            }
        }
    }

    @Override
    public void onStickerFailed(DownloadTask task, AsyncHttpRequestBase.EFailType type, int code, String msg) {
        // The toast appears only for zip failures, but the adapter is redrawn after any failure.
        if (StickerHelper.isZipUrl(task.url)) {
            showShortToast(R.string.network_error);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStickerFinish(DownloadTask task) {

    }

    @Override
    public int getFragmentKey() {
        return 52;
    }

}
