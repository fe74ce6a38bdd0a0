/*
 * Shows how much chat storage is in use: a header row with the total size and a list with one row
 * per chat, each of which can be cleared by category. The summary is calculated on a background
 * thread and posted to storageHandler as what 0, which stores it in storageInfo and redraws the
 * header and list. Both clear dialogs run their deletions on a background thread and then post
 * what 1, which starts a fresh calculation, so sizes are measured again after clearing.
 * storageInfo is read by the header views, StorageAdapter and the clear-all dialog. dialogAdapter
 * belongs to whichever dialog was built last.
 */
package com.braranor.baba.activity.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.chat.voip.CallStats;
import com.braranor.cocovoice.activity.chat.voip.ChatCacheCleaner;
import com.braranor.cocovoice.activity.chat.voip.ChatStorageItem;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;

public class SettingStorageFragment extends ActionBarBaseFragment {
    private View rootView2;
    private RecyclerView recyclerView;
    private StorageAdapter adapter;
    /**
     * Inflated once in setupPage and handed to the holder for list position 0, so text set on its
     * child views updates the list's first row directly.
     */
    private View headerView;
    /**
     * Adapter of the most recently built dialog; each clear button reads its checked states and
     * chat from this field when pressed.
     */
    private DialogStorageAdapter dialogAdapter;
    private android.support.v7.app.AlertDialog clearItemDialog;
    private android.support.v7.app.AlertDialog clearAllDialog;
    /**
     * Stays null until the first summary arrives; until then StorageAdapter shows only the header
     * and taps on the clear-cache row are ignored.
     */
    private CallStats storageInfo;
    private TextView usageText;
    private LinearLayout clearCacheRow;
    private LinearLayout chatViewRow;
    private TextView storageTotalText;

    // what 0: storage summary loaded, what 1: reload after clearing
    private Handler storageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 0: {
                    dismissLoading();
                    storageInfo = (CallStats) msg.obj;
                    refreshStorageViews();
                    break;
                }
                case 1: {
                    // Starts a new background calculation instead of redrawing, so the sizes shown
                    // after a deletion are measured again; the result comes back later as what 0.
                    loadStorageInfo();
                    break;
                }
            }
        }
    };

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState)
    {
        // Order matters. The root view must exist before setupPage looks views up in it. The
        // header views found there must exist before bindListeners attaches to them. The load
        // comes last because its result is drawn into those views.
        rootView2 = super.createView(inflater, container, savedInstanceState);
        setupPage();
        bindListeners();
        loadStorageInfo();
        finishHost();
        return this.rootView2;
    }

    private void setupPage() {
        setTitleRes2(R.string.baba_settings_storage);
        addCustomView(R.layout.settings_storage);
        setNavigationBackVisible(true);

        recyclerView = (RecyclerView) this.rootView2.findViewById(R.id.rv_setting_storage);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        adapter = new StorageAdapter();
        recyclerView.setAdapter(adapter);

        // Inflated with no parent and not attached here; StorageAdapter uses it as the item view
        // for position 0.
        headerView = LayoutInflater.from(this.getContext()).inflate(R.layout.setting_storage_heard, null);
        usageText = (TextView) headerView.findViewById(R.id.tv_usage);
        storageTotalText = (TextView) headerView.findViewById(R.id.tv_storage_total);
        clearCacheRow = (LinearLayout) headerView.findViewById(R.id.ll_clear_cache);
        chatViewRow = (LinearLayout) headerView.findViewById(R.id.ll_chat_view);
    }

    private void bindListeners() {
        usageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingStorageFragment.this.getContext(), SettingUsageActivity.class);
                SettingStorageFragment.this.startActivity2(intent);
            }
        });

        clearCacheRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to clear while the summary is still loading or when its total is zero or
                // less; this also keeps setStorageInfo from being given a null summary.
                if (storageInfo == null || storageInfo.getTotalSize() <= 0L) {
                    return;
                }
                showClearAllDialog();
            }
        });
    }

    private void loadStorageInfo() {
        // The summary is calculated on a new thread and handed back through storageHandler, so the views
        // are only touched on the handler's thread. Each call starts its own thread; if two loads
        // are in flight, both post what 0 and the later one to arrive is what stays shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = ChatCacheCleaner.calculateCleanableSummary();
                storageHandler.sendMessage(msg);
            }
        }).start();
    }

    private void refreshStorageViews() {
        if (storageInfo != null) {
            // A total text of "0MB" shows the empty-storage message and hides the chat row; any
            // other text, for example "12MB", is shown as is and the chat row becomes visible.
            if ("0MB".equals(storageInfo.getTotalSizeText())) {
                storageTotalText.setText(getString2(R.string.baba_settings_storage_empty));
                storageTotalText.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.color_9a9a9a));
                chatViewRow.setVisibility(View.GONE);
            } else {
                storageTotalText.setText(storageInfo.getTotalSizeText());
                storageTotalText.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.color_00bcd7));
                chatViewRow.setVisibility(View.VISIBLE);
            }
            // The whole list is redrawn because StorageAdapter's item count depends on how many
            // items the new summary holds.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the clear dialog for one chat, with one checkable row per category whose sizes come
     * from that chat's item.
     */
    private void showItemClearDialog(ChatStorageItem item) {
        android.support.v7.app.AlertDialog.Builder builder = AlertDialogBuilder.newBuilder(activity);
        View dialogView = LayoutInflater.from(this.getContext()).inflate(R.layout.dialog_storage, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dialogView.setLayoutParams(layoutParams);

        RecyclerView dialogRecycler = (RecyclerView) dialogView.findViewById(R.id.rv_dialog_storage);
        TextView clearButton = (TextView) dialogView.findViewById(R.id.tv_clear_cache);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        layoutManager.setAutoMeasureEnabled(true);
        dialogRecycler.setLayoutManager(layoutManager);

        dialogAdapter = new DialogStorageAdapter();
        dialogAdapter.setStorageItem(item);
        dialogRecycler.setAdapter(dialogAdapter);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first; the checked states and the chat are read from
                // dialogAdapter at click time, after the user has made all toggles.
                clearItemDialog.dismiss();
                finishHost();

                // The adapter's own array is used, not a copy; the dialog is already gone, so no
                // further toggles can reach it.
                final Boolean[] checked = dialogAdapter.getCheckedStates();
                final ChatStorageItem item = dialogAdapter.getStorageItem();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each checked position i selects one ChatCacheCleaner delete call for
                        // this chat's raw id and type. Unchecked positions are skipped, and
                        // positions above 4 do nothing.
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                switch (i) {
                                    case 0:
                                        ChatCacheCleaner.deleteSessionMedia(item.getRawId(),
                                                item.getType());
                                        break;
                                    case 1:
                                        ChatCacheCleaner.deleteSessionPictures(item.getRawId(),
                                                item.getType());
                                        break;
                                    case 2:
                                        ChatCacheCleaner.deleteSessionVideos(item.getRawId(),
                                                item.getType());
                                        break;
                                    case 3:
                                        ChatCacheCleaner.deleteSessionFiles(item.getRawId(),
                                                item.getType());
                                        break;
                                    case 4:
                                        ChatCacheCleaner.deleteSessionAudios(item.getRawId(),
                                                item.getType());
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // Sent only after every selected delete has returned, so the reload
                        // measures storage after all of them.
                        storageHandler.sendEmptyMessage(1);
                    }
                }).start();

            }
        });

        // Titled with the chat's display name. Cancelling by back or an outside touch deletes
        // nothing, because deletion runs only from the clear button.
        clearItemDialog = builder.setTitle(dialogAdapter.getStorageItem().getDisplayName())
                .setView(dialogView)
                .setCancelable(true).create();
        clearItemDialog.setCanceledOnTouchOutside(true);
        clearItemDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }

        });

        clearItemDialog.show();
    }

    /**
     * Builds the clear-all dialog. Its sizes come from storageInfo, which the click guard on
     * clearCacheRow ensures is loaded and non-empty.
     */
    private void showClearAllDialog() {
        android.support.v7.app.AlertDialog.Builder builder = AlertDialogBuilder.newBuilder(activity);
        View dialogView = LayoutInflater.from(this.getContext()).inflate(R.layout.dialog_storage, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dialogView.setLayoutParams(layoutParams);

        RecyclerView dialogRecycler = (RecyclerView) dialogView.findViewById(R.id.rv_dialog_storage);
        TextView clearButton = (TextView) dialogView.findViewById(R.id.tv_clear_cache);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        layoutManager.setAutoMeasureEnabled(true);
        dialogRecycler.setLayoutManager(layoutManager);

        dialogAdapter = new DialogStorageAdapter();
        dialogAdapter.setStorageInfo(this.storageInfo);
        dialogRecycler.setAdapter(dialogAdapter);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearAllDialog.dismiss();
                finishHost();
                final Boolean[] checked = dialogAdapter.getCheckedStates();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The five checked states are passed in row order; the array always has
                        // five entries because it starts with five and is only toggled in place.
                        ChatCacheCleaner.deleteMediaByFlags(checked[0].booleanValue(),
                                checked[1].booleanValue(),
                                checked[2].booleanValue(),
                                checked[3].booleanValue(),
                                checked[4].booleanValue());
                        storageHandler.sendEmptyMessage(1);
                    }
                }).start();
            }
        });

        if (dialogAdapter == null) {
            return;
        }

        clearAllDialog = builder.setTitle(this.getString2(R.string.baba_settings_storage_cache))
                .setView(dialogView)
                .setCancelable(true).create();
        clearAllDialog.setCanceledOnTouchOutside(true);
        clearAllDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }

        });

        clearAllDialog.show();
    }

    @Override
    public int getFragmentKey()
    {
        return SomaFragmentPageUtil.FRAGMENT_SETTING_STORAGE;
    }

    private class DialogStorageAdapter
            extends RecyclerView.Adapter {
        /**
         * Five fixed categories; positions 0 to 4 index titles, sizeTexts and checkedStates in
         * parallel, and getItemCount returns this length.
         */
        private String[] titles = new String[] {
                getString2(R.string.photo_title),
                getString2(R.string.baba_videos_title),
                getString2(R.string.baba_common_music),
                getString2(R.string.baba_common_file),
                getString2(R.string.baba_settings_storage_otherfiles)
        };

        /**
         * Every category starts checked in each dialog, because each dialog creates a new adapter.
         */
        private Boolean[] checkedStates = {true, true, true, true, true};

        private ChatStorageItem storageItem;
        /**
         * Set by setStorageItem or setStorageInfo before the adapter is attached; bindItem reads
         * it by row position.
         */
        private String[] sizeTexts;

        public DialogStorageAdapter() {
            super();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((DialogItemHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public Boolean[] getCheckedStates() {
            return checkedStates;
        }

        public ChatStorageItem getStorageItem() {
            return storageItem;
        }

        public void setStorageItem(ChatStorageItem item) {
            this.storageItem = item;
            this.sizeTexts = new String[]{item.getImageSize(), item.getVideoSize(), item.getAudioSize(),
                    item.getFileSize(), item.getTextSize()};
        }

        public void setStorageInfo(CallStats info) {
            this.sizeTexts = new String[]{
                    info.getPictureSizeText(),
                    info.getVideoSizeText(),
                    info.getAudioSizeText(),
                    info.getFileSizeText(),
                    info.getOtherSizeText()
            };
        }

        public DialogItemHolder createItemViewHolder(ViewGroup parent, int viewType) {
            DialogItemHolder holder = new DialogItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_storage, parent, false));
            return holder;
        }

        public void bindItem(DialogItemHolder holder, final int position) {
            // categories without content are hidden
            if ("0MB".equals(sizeTexts[position])) {
                // A hidden row keeps its checked state, which the clear buttons still read.
                holder.rowLayout.setVisibility(View.GONE);
                return;
            } else {
                holder.rowLayout.setVisibility(View.VISIBLE);
            }
            holder.nameText.setText(titles[position]);

            if (sizeTexts != null) {
                holder.sizeText.setText(sizeTexts[position]);
            }

            holder.checkBox.setChecked(checkedStates[position]);
            // The checkbox only shows state; taps go to the whole row, whose listener flips the
            // stored flag and redraws every row.
            holder.checkBox.setClickable(false);

            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkedStates[position] = !checkedStates[position];
                    notifyDataSetChanged();
                }
            });
        }

        public int getItemCount() {
            return titles.length;
        }

        public class DialogItemHolder extends RecyclerView.ViewHolder {
            private LinearLayout rowLayout;
            private CheckBox checkBox;
            private TextView nameText;
            private TextView sizeText;

            public DialogItemHolder(View itemView) {
                super(itemView);
                checkBox = (CheckBox) itemView.findViewById(R.id.cb_item_dialog_storage);
                nameText = (TextView) itemView.findViewById(R.id.tv_item_dialog_storage_name);
                sizeText = (TextView) itemView.findViewById(R.id.tv_item_dialog_storage_size);
                rowLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_dialog_storage);
            }
        }
    }

    /**
     * Position 0 is the header and every later position is one chat from storageInfo.getItems(),
     * shifted by the one header row.
     */
    class StorageAdapter
            extends RecyclerView.Adapter
    {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((StorageItemHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public StorageItemHolder createItemViewHolder(ViewGroup parent, int viewType) {
            StorageItemHolder holder = null;
            // View type 1 inflates a chat row; type 0 reuses headerView, so only one header holder
            // is meaningful.
            if (1 == viewType) {
                holder = new StorageItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_storage, parent, false),
                        viewType);
            } else {
                // view type 0 reuses the header view
                holder = new StorageItemHolder(headerView, viewType);
            }

            return holder;
        }

        public void bindItem(StorageItemHolder holder, final int position) {
            // The header needs no binding here; refreshStorageViews writes to its views directly.
            if (position == 0) {
                return;
            }

            // For example, list position 3 maps to item index 2.
            int realPos = position - getHeaderCount();
            // storageInfo is non-null here, because getItemCount counts only the header row when
            // it is null.
            final ChatStorageItem item = (ChatStorageItem) SettingStorageFragment.this.storageInfo.getItems().get(realPos);
            holder.nameText.setText(item.getDisplayName());
            holder.sizeText.setText(item.getTotalSize());
            item.bindAvatar(holder.avatar);

            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingStorageFragment.this.showItemClearDialog(item);
                }
            });
        }

        public int getItemCount() {
            // With no summary or no item list, the count is 1, the header alone; otherwise it is
            // the number of items plus 1.
            if (SettingStorageFragment.this.storageInfo != null && SettingStorageFragment.this.storageInfo.getItems() != null) {
                return SettingStorageFragment.this.storageInfo.getItems().size() + getHeaderCount();
            } else {
                return getHeaderCount();
            }
        }

        private int getHeaderCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }
            return 1;
        }

        class StorageItemHolder extends RecyclerView.ViewHolder {
            public ContactAvatarWidget avatar;
            public TextView nameText;
            public TextView sizeText;
            public LinearLayout rowLayout;

            /**
             * Only chat rows look up their views; the header holder leaves them null, which is why
             * bindItem returns early for position 0.
             */
            public StorageItemHolder(View itemView, int viewType) {
                super(itemView);
                if (1 == viewType) {
                    avatar = (ContactAvatarWidget) itemView.findViewById(R.id.iv_chat_image);
                    nameText = (TextView) itemView.findViewById(R.id.tv_chat_name);
                    sizeText = (TextView) itemView.findViewById(R.id.tv_chat_size);
                    rowLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_storage);
                }
            }
        }
    }

}
