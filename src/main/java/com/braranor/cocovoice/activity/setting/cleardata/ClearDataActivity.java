/*
 * Lets the user pick cached chat files to delete, showing the total cache size in a list header
 * and the size of the current selection below the list. onCreate inflates the layout, then looks
 * up the views, then sets up the toolbar, select-all button and initial labels, then attaches the
 * click listeners. Measuring cache sizes and deleting run on new threads, through runnables and
 * listeners that receive this activity. The package-private fields stay reachable by those
 * helpers, and updateSelectedSize turns selectedFilePaths into the size label and the delete
 * button state.
 */
package com.braranor.cocovoice.activity.setting.cleardata;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilia.android.util.FileCacheStore;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.chat.sendPicView.SelectPicHelp;
import com.braranor.cocovoice.activity.model.ClearDataItem;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.ImageChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.OrignalImageChatMessage;
import com.braranor.cocovoice.uiwidget.LoadingDialog;
import com.braranor.cocovoice.uiwidget.WidgetListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ClearDataActivity extends BaseActivity{
    private static final String TAG = ClearDataActivity.class.getSimpleName();
    TextView allSizeView;
    TextView selectDataSizeView;
    ListView listView;
    TextView emptyTextView;
    private Button deleteButton;
    ClearDataAdapter adapter;
    LoadingDialog loadingDialog;
    View headerView;
    List<ClearDataItem> items = new ArrayList<ClearDataItem>();
    /**
     * Paths of the files chosen for deletion; updateSelectedSize sums their lengths and enables
     * delete only while this list is non-empty.
     */
    List<String> selectedFilePaths = new ArrayList<String>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initSettings calls updateSelectedSize, which needs the views from
        // initViews. bindListeners needs the action button that initSettings creates, since
        // getActionButton is null until then.
        inflateAndAddView(R.layout.clear_data_main);
        initViews();
        initSettings();
        bindListeners();
    }

    private void initViews() {
        // Inflated with no parent, so allSizeView must be found inside headerView rather than
        // through the activity's own findViewById.
        headerView = LayoutInflater.from(this).inflate(R.layout.listview_item_clear_data_head, null, false);
        allSizeView = (TextView) headerView.findViewById(R.id.clear_data_all_size);
        listView = (ListView) findViewById(R.id.listview);
        selectDataSizeView = (TextView) findViewById(R.id.select_data_size);
        deleteButton = (Button) findViewById(R.id.delect_data);
        emptyTextView = (TextView) findViewById(R.id.text_em);
    }

    private void initSettings() {

        setTitle(R.string.profile_generalsettings_general_cleardata);
        setBackNavigation(true);
        int initialCheckValue = R.drawable.btn_selecteall_selector;
        setActionButton(initialCheckValue, false);
        loadingDialog = new LoadingDialog(getApplicationContext(), null, null);
        // The selection is still empty here, so the label shows a size of 0 and the delete button
        // starts disabled.
        updateSelectedSize();
        refreshMenu();
        loadCacheSizes();
    }

    private void bindListeners() {
        getActionButton().setOnClickListener(new SelectAllClickListener(this));

        deleteButton.setOnClickListener(new DeleteClickListener(this));

        listView.setOnItemClickListener(new ItemClickListener(this));
    }

    /**
     * Gives the number of header rows that shift list positions; it returns 0 when listView is
     * null, because instanceof is false for null.
     */
    final int getHeaderCount() {
        if(listView instanceof  ListView){
            return ((ListView) listView).getHeaderViewsCount();
        }
        return 0;
    }

    /**
     * Sums File.length over the selected paths, and a missing file adds 0. For example, files of
     * 1,000 and 2,500 bytes give 3,500, which SelectPicHelp.setFileSize formats with the pattern
     * "###.##".
     */
    final void updateSelectedSize() {
        if (selectedFilePaths != null) {
            long size = 0;
            for (String fileName : selectedFilePaths) {
                File file = new File(fileName);
                size += file.length();
            }
            selectDataSizeView.setText(SelectPicHelp.setFileSize(size, "###.##"));
            if(selectedFilePaths.size() == 0 ){
                deleteButton.setEnabled(false);
            } else {
                deleteButton.setEnabled(true);
            }
        }
    }

    final void loadCacheSizes() {
        // Each call starts a separate thread, so two calls run two measurements at the same time.
        new Thread(new LoadCacheSizeRunnable(this)).start();
    }

    final void deleteSelectedData() {
        new Thread(new DeleteDataRunnable(this)).start();
    }

    private String getCachePath(String key) {
        return FileCacheStore.getCacheFilePath(key);
    }

    String getImagePath(ChatMessageModel model) {
        // The cast throws ClassCastException unless the model is an ImageChatMessage;
        // getOriginalImagePath likewise requires an OrignalImageChatMessage.
        return getCachePath(((ImageChatMessage) model).getImgUrl());
    }

    String getPrevImagePath(ChatMessageModel model) {
        return getCachePath(((ImageChatMessage) model).getPrevUrl());
    }

    String getOriginalImagePath(ChatMessageModel model) {
        return getCachePath(((OrignalImageChatMessage) model).getOrigImgUrl());
    }

    private ImageView actionButton;

    /**
     * The select-all button at the end of the toolbar: its icon (a selector) and whether it starts
     * selected.
     */
    private void setActionButton(int iconRes, boolean selected) {
        // The view is created and added to the toolbar only once, at the end and vertically
        // centred; later calls only swap its icon and selected state.
        if (actionButton == null) {
            actionButton = new ImageView(this);
            toolbar.addView(actionButton, new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                    Toolbar.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        }
        actionButton.setImageResource(iconRes);
        actionButton.setSelected(selected);
    }

    final View getActionButton() {
        return actionButton;
    }

    Handler handler = new ClearDataHandler(this);

    WidgetListener listener = new ClearDataListener(this);

}
