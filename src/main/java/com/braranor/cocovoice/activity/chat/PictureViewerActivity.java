/*
 * Full-screen pager over the picture and short-video messages of one chat session, opened at the
 * message passed in the intent. loadMessages runs from onCreate and again from onNewIntent: it
 * fetches the session's messages, sorts them with ViewerMessageComparator, creates or updates the
 * pager adapter and jumps to the page whose rowid matches. A tap on the picture finishes the
 * activity, and a long press shows a menu of forward (only when the current item qualifies),
 * save-to-phone and cancel, answered by PictureMenuListener. File copying, media scanning, cache
 * lookup and cache trimming are left package-visible for other classes of the package.
 */
package com.braranor.cocovoice.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileCacheStore;
import com.obrilia.android.util.FileUtil;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.activity.chat.util.ChatMessageHelper;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.uiwidget.dialog.DialogBuilder;
import com.braranor.cocovoice.uiwidget.dialog.DialogFactory;
import com.braranor.cocovoice.uiwidget.dialog.OnDialogItemClickListener;
import com.braranor.cocovoice.uiwidget.photoview.HackyViewPager;
import com.braranor.cocovoice.uiwidget.photoview.OnViewTapListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PictureViewerActivity extends BaseActivity implements View.OnLongClickListener, OnViewTapListener
{

    static final String TAG = PictureViewerActivity.class.getSimpleName();

    /**
     * Built once when the class loads; both this activity and the grid view create the directory
     * if it does not exist.
     */
    public static final String saveDir = Environment.getExternalStorageDirectory().getPath() + "/SOMA/";
    HackyViewPager viewPager;
    List<ChatMessageModel> messages = new ArrayList<ChatMessageModel>();
    private PicturePagerAdapter pagerAdapter;
    /**
     * Read from the intent in loadMessages and false when the extra is missing.
     */
    boolean needPlayVideo = false;
    int screenWidth, screenHeight;

    /**
     * The parts are joined with no separator before hashing, so time 12 with sender 3 builds the
     * same string as time 1 with sender 23 when the receiver matches, and distinct messages can
     * share a hash.
     */
    private static int messageHash(ChatMessageModel msg)
    {
        return (msg.getMsgtime() + "" + msg.getFromuid() + msg.getTouid()).hashCode();
    }

    int chatType;
    LayoutInflater inflater;
    com.braranor.cocovoice.uiwidget.LoadingDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        inflateAndAddView(R.layout.pic_view_main);
        // The loading dialog is given the application context rather than this activity.
        progressDialog = new com.braranor.cocovoice.uiwidget.LoadingDialog(getApplicationContext(), null, null);
        setDefaultStatusBar();
        initViews();
        loadMessages();
        // viewAllButton is only assigned in initViews, so this line must come after that call.
        viewAllButton.setOnClickListener(new ViewAllClickListener(this));
    }

    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(0, R.anim.zoom_out);
    }

    private ImageButton viewAllButton;

    private void initViews()
    {
        viewPager = (HackyViewPager) findViewById(R.id.HackyViewPager);
        viewAllButton = (ImageButton) findViewById(R.id.view_all_image);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }


    @Override
    public void onViewTap(View view, float x, float y)
    {
        finish();
    }

    com.braranor.cocovoice.uiwidget.TapListener tapListener = new PictureTapListener(this);


    @Override
    public boolean onLongClick(final View chatItem)
    {
        DialogBuilder builder = DialogFactory.createMenu(chatItem.getContext());
        builder.setOnItemClickListener(menuListener);

        // messages.get throws when the list is empty or the index is out of range; catching
        // Throwable still lets the save and cancel entries be shown.
        try {
            ChatMessageModel msg = messages.get(viewPager.getCurrentItem());
            // Images offer forwarding only when the file cached for their URL exists on disk;
            // short videos always offer it, and other types never do.
            if (ChatMessageModel.kChatMsgType_OrigImage == msg.getMsgtype() || ChatMessageModel.kChatMsgType_Image == msg.getMsgtype()) {
                String path = FileCacheStore.getCacheFilePathByUrl(msg.getImgUrl());
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    builder.addItem(R.string.chat_forward, R.string.chat_forward);
                }
            } else if (ChatMessageModel.kChatMsgType_ShortVideo == msg.getMsgtype()) {
                builder.addItem(R.string.chat_forward, R.string.chat_forward);
            }
        } catch (Throwable e) {
            AZusLog.d(TAG, "add forward item exception");
        }

        builder.addItem(R.string.chat_photo_savetophone, R.string.chat_photo_savetophone);
        builder.addItem(R.string.Cancel, R.string.Cancel);

        builder.show();

        // Returning true consumes the long press.
        return true;
    }

    private OnDialogItemClickListener menuListener = new PictureMenuListener(this);


    private void loadMessages()
    {
        // finish() does not end this method, so the directory, intent and pager are still handled
        // when storage is missing.
        if (!FileUtil.isExternalStorage())
        {
            showShortToast(R.string.NoSDCard);
            finish();
        }
        if (!new File(saveDir).exists())
        {
            new File(saveDir).mkdirs();
        }
        {
            // chatType changes only when the intent carries one, so a new intent without CHAT_TYPE
            // keeps the previous value.
            int tmp = getIntent().getIntExtra("CHAT_TYPE", -1);
            if (-1 != tmp)
                chatType = tmp;
        }


        ChatMessageModel message = (ChatMessageModel) getIntent().getSerializableExtra("intent_picture_msg");

        if (message != null)
        {
            // The field is replaced by the helper's list, which is then sorted in place.
            messages = ChatMessageHelper.getPicMessagesBySession(message.getSessionid(), chatType);
            Collections.sort(messages, new ViewerMessageComparator(this));
            // The first load creates the adapter and keeps one page on each side of the current
            // one alive; later loads from onNewIntent pass the new list to the existing adapter.
            if (pagerAdapter == null)
            {
                pagerAdapter = new PicturePagerAdapter(this, messages);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setOffscreenPageLimit(1);
            } else
            {
                pagerAdapter.setMessages(messages);
            }
            // The jump is made without animation; if no rowid matches, the pager stays on its
            // current page.
            for (int i = 0; i < messages.size(); i++)
            {
                if (message.getRowid() == messages.get(i).getRowid())
                {
                    viewPager.setCurrentItem(i, false);
                    break;
                }
            }
            needPlayVideo = getIntent().getBooleanExtra("intent_need_play_video", false);
        } else
        {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        loadMessages();
    }

    void copyFile(File src, File dst)
    {

        try
        {
            FileUtil.copyFile(src, dst);
        } catch (IOException e)
        {
            // A copy failure is printed and any partial copy is deleted, so the caller sees a
            // failure as a missing destination file.
            e.printStackTrace();
            dst.delete();
        }
    }


    final void releaseCache()
    {
        ImageViewEx.trimCacheToDefault();
    }


    void scanMediaFile(Context context, String file)
    {
        // The broadcast asks the media scanner to index the file so it appears in other apps'
        // media listings.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(file);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    String getCachedFilePath(String url) {
        return FileCacheStore.getCacheFilePath(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            // With RESULT_OK, request 9010 posts ActivityResultRunnable after a 1000 ms delay;
            // every other request code goes to the superclass.
            case 9010:
                if (RESULT_OK == resultCode) {
                    postDelayedSafely(new ActivityResultRunnable(this), 1000L);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
