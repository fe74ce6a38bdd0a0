/*
 * Shows every picture message of one chat session in a grid, scrolled to the picture the screen
 * was opened for. onCreate inflates the layout, reads the starting message and chat type from the
 * intent and fills the grid through refreshGrid, or finishes when no message was passed. onResume
 * reloads the session's picture messages and rebuilds the grid only when their count differs from
 * the items held. Handler message 878 hides the time label, and onCleanup detaches the adapter and
 * drops the item list.
 */
package com.braranor.cocovoice.activity.chat;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileUtil;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.chat.util.ChatMessageHelper;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.adapter.ListItemAdapter;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PictureViewAllActivity extends BaseActivity
{
    /**
     * The picture the screen was opened for: its session id selects which pictures are listed and
     * its rowid decides the initial grid position.
     */
    private ChatMessageModel message;
    int chatType;
    /**
     * Cleared and refilled by refreshGrid, and set to null by onCleanup, which is why refreshGrid
     * checks it for null.
     */
    List<ListItem> items = new LinkedList<ListItem>();
    private ListItemAdapter adapter;
    private GridView gridView;
    TextView timeView;
    int position;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        inflateAndAddView(R.layout.pic_view_all);
        initViews();
        // Must run before the null check below, since it is what sets message and chatType.
        readIntentData();
        setupTitle();
        if (message == null)
            finish();
        else
        {
            position = -1;
            refreshGrid();
        }
    }

    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(0, R.anim.zoom_out);
    }

    @Override
    public void onHandlerMessage(Message msg)
    {
        switch (msg.what)
        {
            // hides the time label shown while scrolling
            case 878:
                // Drops any other queued 878 messages so a duplicate hide request does not fire
                // again.
                getHandler().removeMessages(878);
                timeView.setVisibility(View.INVISIBLE);
                break;
        }
        super.onHandlerMessage(msg);
    }


    @Override
    public void onResume()
    {
        super.onResume();
        List<ChatMessageModel> list = ChatMessageHelper.getPicMessagesBySession(message.getSessionid(), chatType);
        if (list != null) {
            // Only the counts are compared, so a change that keeps the count, such as one picture
            // removed and another added, does not rebuild the grid.
            if (list.size() != items.size()) {
                refreshGrid();
                AZusLog.d("PictureViewAllActivity", "onResume   setData for update");
            }
        }
    }

    public void initViews()
    {
        gridView = (GridView) findViewById(R.id.pic_all_grid);
        timeView = (TextView) findViewById(R.id.pic_time);
        gridView.setOnScrollListener(new PictureGridScrollListener(this));
    }

    private void setupTitle()
    {
        setBackNavigation(true);
        setTitle(R.string.baba_allmed_chatmed);

    }

    private void refreshGrid()
    {
        List list = ChatMessageHelper.getPicMessagesBySession(message.getSessionid(), chatType);
        // Sorting comes before the items are built, so both the grid order and the selection index
        // follow the comparator's order.
        Collections.sort(list, new ViewAllMessageComparator(this));
        if (items != null)
        {
            items.clear();
            boolean got = false;
            int selection = 0;
            // selection counts the items before the first rowid match: a match at index 3 gives 3,
            // and with no match it ends equal to the list size.
            for (ChatMessageModel model : (List<ChatMessageModel>) list)
            {
                items.add(new PictureGridItem(this, model));
                if (!got && model.rowid == message.rowid)
                {
                    got = true;
                }
                if (!got)
                    selection++;
            }
            // The first call creates the adapter with the grid view and the single item layout;
            // later calls hand the rebuilt list to the existing adapter.
            if (adapter != null) {
                adapter.setItems(items);
            } else {
                adapter = new ListItemAdapter(gridView, new int[] { R.layout.grid_item_pic }, items);
            }
            AZusLog.d("PictureViewAllActivity", "position == " + selection);
            gridView.setSelection(selection);
        }
    }

    private void readIntentData()
    {
        // finish() does not return from this method, so the directory is still created and the
        // intent still read when storage is missing.
        if (!FileUtil.isExternalStorage())
        {
            showShortToast(R.string.NoSDCard);
            finish();
        }
        if (!new File(PictureViewerActivity.saveDir).exists())
        {
            new File(PictureViewerActivity.saveDir).mkdirs();
        }
        message = (ChatMessageModel) getIntent().getSerializableExtra("intent_picture_msg");
        // Defaults to -1 when the extra is absent and is passed unchanged to the picture query.
        chatType = getIntent().getIntExtra("CHAT_TYPE", -1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = false;
        // The back key is handled by handleBack and consumed by returning true, so the superclass
        // never sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            handleBack();
            result = true;
        } else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onCleanup()
    {
        // The adapter is detached from the grid before the references to it and to the items are
        // dropped.
        gridView.setAdapter(null);
        adapter = null;
        if (items != null)
        {
            items.clear();
            items = null;
        }
        super.onCleanup();
    }
}
