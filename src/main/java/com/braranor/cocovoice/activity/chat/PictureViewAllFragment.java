/*
 * Shows every exportable media message of one chat session as a grid of picture, file and music
 * cells, and scrolls to the message the screen was opened with. createView must bind the views and
 * read the intent extras before loadItems runs, because loading needs both the grid and the
 * opening message. While the grid scrolls, a date label shows the display time of the first
 * visible item. A delayed handler message hides the label two seconds after scrolling stops. Each
 * cell type binds its own layout and handles its own tap: opening the zoom viewer, playing a short
 * video, or handing a file to AppUtils.openFile.
 */
package com.braranor.cocovoice.activity.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileCacheStore;
import com.obrilia.android.util.FileUtil;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.cache.SessionHelper;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.imagezoom.ZoomThumbnailInfo;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.chat.voip.ChatMessageSender;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.config.AppPaths;
import com.braranor.cocovoice.dao.model.blobs.FileBlob;
import com.braranor.cocovoice.dao.model.blobs.MusicBlob;
import com.braranor.cocovoice.dao.model.blobs.ShortVideoBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.FileChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.MusicChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.VideoChatMessage;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.AppUtils;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class PictureViewAllFragment extends ActionBarBaseFragment {

    /**
     * Added to the receiver filter in addReceiverActions on top of the actions the base class
     * registers.
     */
    private static final String INTENT_REMOVESELF = "ACTION_SOMAFRAGMENT_REMOVESELF";

    private GridView gridView;

    private MultiTypeListAdapter adapter;

    /**
     * Item index equals grid position, and the scroll listener relies on that. onDestroy sets this
     * to null, which is why later callbacks check it for null.
     */
    private List<ListItem> items = new LinkedList<ListItem>();

    /**
     * Read from the intent extra "intent_picture_msg" and used only to find the first selected
     * position. It may be null, in which case the grid starts at the top.
     */
    private ChatMessageModel pictureMessage;

    private int chatType;
    private TextView timeView;
    /**
     * Holds the first visible index for which the date label was last set. It is reset to -1 after
     * loading, so the first onScroll always sets the label.
     */
    private int lastPosition;

    /**
     * What-code of the delayed handler message that hides the date label.
     */
    private static final int MSG_DOWNLOADHIDDE = 878;

    @Override
    protected void addReceiverActions(IntentFilter intentFilter) {
        super.addReceiverActions(intentFilter);
        intentFilter.addAction(INTENT_REMOVESELF);
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createView(inflater, container, savedInstanceState);
        View contentView = addCustomView(R.layout.pic_view_all);
        // The order of these calls matters: loadItems uses gridView from bindViews and
        // pictureMessage from readArguments.
        bindViews(contentView);
        readArguments();
        setupToolbar();
        loadItems();
        lastPosition = -1;
        return view;
    }

    @Override
    public void handleMessage2(Message msg) {
        if (msg.what == MSG_DOWNLOADHIDDE) {
            // Also drops any other pending hide messages, so at most one hide takes effect.
            removeMessages(MSG_DOWNLOADHIDDE);
            timeView.setVisibility(View.INVISIBLE);
        }
        // The base class still receives every message, including the hide message.
        super.handleMessage2(msg);
    }

    private void bindViews(View contentView) {

        this.gridView = (GridView) contentView.findViewById(R.id.pic_all_grid);
        timeView = (TextView) contentView.findViewById(R.id.pic_time);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // hide the date label shortly after scrolling stops
                        sendEmptyMessageDelayed(MSG_DOWNLOADHIDDE, 2000);
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:

                        break;
                    case SCROLL_STATE_FLING:

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Every scroll callback cancels the pending hide, so the label disappears only
                // after 2000 ms with no further scrolling.
                removeMessages(MSG_DOWNLOADHIDDE);
                timeView.setVisibility(View.VISIBLE);
                // Skips the lookup while the top row has not changed, because onScroll fires often
                // during a fling.
                if (lastPosition == firstVisibleItem) {
                    return;
                }
                lastPosition = firstVisibleItem;
                // Guards against items being null after onDestroy and against an index outside the
                // list.
                if (items == null || firstVisibleItem < 0 || firstVisibleItem >= items.size()) {
                    return;
                }
                BaseListItem item = (BaseListItem) items.get(firstVisibleItem);
                SessionHelper.setMonthText(timeView
                        , item.getMessage().getDisplaytime());
            }
        });
    }

    private void setupToolbar() {
        setNavigationBackVisible(true);
        setTitleRes2(R.string.baba_allmed_chatmed);
    }

    private void loadItems() {
        String sessionID = getIntent2().getStringExtra("intent_picture_msg_sessionid");

        // CHAT_TYPE defaults to -1 when the extra is missing.
        List<ChatMessageModel> messages = ChatMessageSender.getExportableMessages(sessionID, getIntent2().getIntExtra("CHAT_TYPE", -1));

        // Sorts ascending by rowid, so grid order and the position search below both follow rowid.
        Collections.sort(messages, new Comparator<ChatMessageModel>() {
            @Override
            public int compare(ChatMessageModel msg1, ChatMessageModel msg2) {
                return AppUtils.compareLong(msg1.getRowid(), msg2.getRowid());
            }
        });

        if (null != items) {
            items.clear();

            // index of the message the viewer was opened with
            int position = 0;
            boolean found = false;
            for (ChatMessageModel message : messages) {
                // File messages become FileItem and music messages become MusicItem. Every other
                // type, short videos included, becomes PictureItem.
                if (ChatMessageModel.kChatMsgType_File == message.getMsgtype()) {
                    items.add(new FileItem(message));
                } else if (ChatMessageModel.kChatMsgType_Music == message.getMsgtype()) {
                    items.add(new MusicItem(message));
                } else {
                    items.add(new PictureItem(message));
                }
                if (null != pictureMessage) {
                    if (!found && message.rowid == pictureMessage.rowid) {
                        found = true;
                    }
                    if (!found) {
                        position++;
                    }
                }
            }

            // Reuses the adapter when one exists. Otherwise it is built with the three cell
            // layouts that the item types return from getLayoutId.
            if (null != adapter) {
                adapter.setItems(items);
            } else {
                adapter = new MultiTypeListAdapter(
                        gridView,
                        new int[]{R.layout.grid_item_pic, R.layout.grid_item_file, R.layout.grid_item_music},
                        items);
            }
            AZusLog.d("PictureViewAllActivity", "position == " + position);
            gridView.setSelection(position);
        }
    }

    private void readArguments() {
        // A missing external storage only triggers a warning toast; setup still continues.
        if (!FileUtil.isExternalStorage()) {
            showShortToast(R.string.NoSDCard);
        }
        // Creates the media directory when it is missing, before any item is bound.
        if (!new File(AppPaths.MEDIA_DIR).exists()) {
            new File(AppPaths.MEDIA_DIR).mkdirs();
        }
        pictureMessage = (ChatMessageModel) getIntent2().getSerializableExtra("intent_picture_msg");
        chatType = getIntent2().getIntExtra("CHAT_TYPE", -1);
    }

    @Override
    public void onDestroy() {
        // Detaches the adapter and clears the list, so later scroll callbacks see null items and
        // return early.
        gridView.setAdapter(null);
        adapter = null;
        if (null != items) {
            items.clear();
            items = null;
        }
        super.onDestroy();
    }

    @Override
    public int getFragmentKey() {
        return 3;
    }

    /**
     * Cell for pictures and short videos. It shows a cached thumbnail, a GIF badge, and for videos
     * a duration caption.
     */
    public class PictureItem extends BaseListItem {
        private ChatMessageModel message;
        private ImageView imageView;

        private PictureItem(ChatMessageModel message) {
            this.message = message;
            // Placeholder passed to loadImage while the thumbnail decodes.
            this.defaultDrawable = PictureViewAllFragment.this.getResources2().getDrawable(R.drawable.picfolder_item_default);
        }

        public ImageView getImageView() {
            return imageView;
        }

        @Override
        public ChatMessageModel getMessage() {
            return message;
        }

        @SuppressLint("NewApi")
        @Override
        public void bindView(ViewCache viewCache, int position, View convertView, ViewGroup parent) {

            ImageViewEx imageView = (ImageViewEx) viewCache.getView2(R.id.pic_item_image);
            View gifTag = viewCache.getView2(R.id.gif_tag);
            // Cells are reused, so the badge is set both ways on every bind.
            if (message.isGif()) {
                gifTag.setVisibility(View.VISIBLE);
            } else {
                gifTag.setVisibility(View.GONE);
            }

            TextView tv = (TextView) viewCache.getView2(R.id.grid_desc);
            ((View) tv.getParent()).setVisibility(View.GONE);
            // Thumbnails are decoded at one third of the screen width, square. For example, a
            // width of 1080 gives 360 by 360.
            int size = AppUtils.ScreenSize.x / 3;
            if (ChatMessageModel.kChatMsgType_ShortVideo == message.getMsgtype()) {
                ShortVideoBlob shortVideoBlob = ((VideoChatMessage) message).getBlobObj();
                // Formats the duration as minutes and seconds. For example, 125 gives "02:05".
                tv.setText(String.format("%02d:%02d", shortVideoBlob.duration / 60, shortVideoBlob.duration % 60));
                ((View) tv.getParent()).setVisibility(View.VISIBLE);
            }

            // Remembered for getImageView and used as the fallback view in onAttach.
            this.imageView = imageView;
            String url = message.getImgUrl();
            // The image is loaded only when the URL is non-empty, it maps to a non-empty cache
            // path, and that file exists. Every other case shows the default drawable, so images
            // not yet in the cache are not fetched here.
            if (TextUtils.isEmpty(url)) {
                imageView.setImageResource(R.drawable.picfolder_item_default);
            } else {
                String localPath = FileCacheStore.getCacheFilePathByUrl(url);
                if (TextUtils.isEmpty(localPath)) {
                    imageView.setImageResource(R.drawable.picfolder_item_default);
                } else {
                    File localFile = new File(localPath);
                    if (!localFile.exists()) {
                        imageView.setImageResource(R.drawable.picfolder_item_default);
                    } else {
                        imageView.loadImage(url, defaultDrawable, size, size);
                    }
                }
            }

        }

        @Override
        public View createView(Context context, ViewCache viewCache, int layoutId, ViewGroup parent) {
            View view = super.createView(context, viewCache, layoutId, parent);

            // Registers the child views so that getView2 in bindView can find them.
            viewCache.setViewFor(view, R.id.pic_item_image);
            viewCache.setViewFor(view, R.id.grid_desc);
            viewCache.setViewFor(view, R.id.gif_tag);
            return view;
        }

        @Override
        public void onAttach(Context context) {
            // Short videos play directly unless a walkie-talkie session is active, in which case
            // only a toast is shown.
            if (ChatMessageModel.kChatMsgType_ShortVideo == message.getMsgtype()) {
                if (CallStateManager.getInstance().isWalkieTalkActive()) {
                    CallUtil.showSemInModeToast();
                } else {
                    AppUtils.playVideo(((VideoChatMessage) message).getBlobObj().local16mpath, activity);
                }

            } else {
                // Other media open in MainTabActivity with key_fragment 2, the message and its
                // session type.
                Intent intent = new Intent();
                intent.setClass(context, MainTabActivity.class);
                intent.putExtra("key_fragment", 2);
                intent.putExtra("intent_picture_msg", message);
                intent.putExtra("CHAT_TYPE", message.getSessionType());
                PicViewerActivityHelper helper = new PicViewerActivityHelper((CocoBaseActivity) context, intent);
                // The cell on screen: the grid also binds a spare cell each time it measures.
                View cell = gridView.getChildAt(items.indexOf(this) - gridView.getFirstVisiblePosition());
                // The child index is the item index minus the first visible position. For example,
                // item 14 with first visible 12 gives child 2. When the cell is off screen
                // getChildAt returns null, and the last bound imageView is kept.
                if (cell != null) {
                    imageView = (ImageView) cell.findViewById(R.id.pic_item_image);
                }

                // Thumbnail info is built from the grid, the message rowid and the chosen view,
                // then passed to the helper.
                helper.init(ZoomThumbnailInfo.fromImageView(gridView, message.getRowid(), imageView));
            }
        }

        @Override
        public int getLayoutId() {
            return R.layout.grid_item_pic;
        }

        private Drawable defaultDrawable;
    }

    /**
     * Cell for file messages. It shows the file name on a solid color tile instead of a thumbnail.
     */
    public class FileItem extends BaseListItem {
        private ChatMessageModel message;
        private ImageView imageView;

        private FileItem(ChatMessageModel message) {
            this.message = message;
            this.defaultDrawable = PictureViewAllFragment.this.getResources2().getDrawable(R.drawable.picfolder_item_default);
        }

        public ImageView getImageView() {
            return imageView;
        }

        @Override
        public ChatMessageModel getMessage() {
            return message;
        }

        @SuppressLint("NewApi")
        @Override
        public void bindView(ViewCache viewCache, int position, View convertView, ViewGroup parent) {

            ImageViewEx imageView = (ImageViewEx) viewCache.getView2(R.id.pic_item_image);
            TextView tv = (TextView) viewCache.getView2(R.id.file_text);

            FileChatMessage message = (FileChatMessage) this.message;
            // Falls back to the generic file label when the message has no blob.
            if (null != message.getBlobObj()) {
                tv.setText(message.getBlobObj().name);
            } else {
                tv.setText(R.string.baba_common_file);
            }
            tv.setVisibility(View.VISIBLE);

            this.imageView = imageView;
            // Uses a plain color in place of an image, so no loading or cache lookup happens for
            // files.
            imageView.setImageResource(R.color.color_00bcd7);
        }

        @Override
        public View createView(Context context, ViewCache viewCache, int layoutId, ViewGroup parent) {
            View view = super.createView(context, viewCache, layoutId, parent);

            viewCache.setViewFor(view, R.id.pic_item_image);
            viewCache.setViewFor(view, R.id.file_text);
            return view;
        }

        @Override
        public void onAttach(Context context) {
            // Any exception from the cast or from openFile, such as a null blob, is printed and
            // the tap otherwise does nothing.
            try {
                AppUtils.openFile(((FileChatMessage) message).getBlobObj(), (CocoBaseActivity) PictureViewAllFragment.this.getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getLayoutId() {
            return R.layout.grid_item_file;
        }

        private Drawable defaultDrawable;
    }

    /**
     * Cell for music messages. It shows the track name and a duration computed once in the
     * constructor.
     */
    public class MusicItem extends BaseListItem {
        private ChatMessageModel message;
        private String durationSTR;

        private MusicItem(ChatMessageModel message) {
            this.message = message;
            MusicBlob blob = ((MusicChatMessage) message).getBlobObj();
            if (null != blob) {
                // Formats playTime as minutes and zero-padded seconds. For example, 185 gives
                // "3:05". With no blob, durationSTR stays null and the duration label shows empty
                // text.
                durationSTR = String.format("%d:%02d", blob.playTime / 60, blob.playTime % 60);
            }
        }

        @Override
        public ChatMessageModel getMessage() {
            return message;
        }

        @SuppressLint("NewApi")
        @Override
        public void bindView(ViewCache viewCache, int position, View convertView, ViewGroup parent) {


            MusicChatMessage message = (MusicChatMessage) this.message;
            TextView tv = (TextView) viewCache.getView2(R.id.file_text);
            if (null != message.getBlobObj()) {
                tv.setText(message.getBlobObj().name);
            } else {
                tv.setText(R.string.baba_common_file);
            }
            TextView durationTV = (TextView) viewCache.getView2(R.id.music_duration);
            durationTV.setText(durationSTR);
        }

        @Override
        public View createView(Context context, ViewCache viewCache, int layoutId, ViewGroup parent) {
            View view = super.createView(context, viewCache, layoutId, parent);

            viewCache.setViewFor(view, R.id.pic_item_image);
            viewCache.setViewFor(view, R.id.file_text);
            viewCache.setViewFor(view, R.id.music_duration);
            return view;
        }

        @Override
        public void onAttach(Context context) {
            try {
                MusicChatMessage message = (MusicChatMessage) this.message;
                // Copies only the name and local path into a new FileBlob with a fixed audio/mpeg
                // type before calling openFile. A null blob throws here and is caught below.
                FileBlob blob = new FileBlob();
                blob.name = message.getBlobObj().name;
                blob.localPath = message.getBlobObj().localPath;
                blob.mimeType = "audio/mpeg";
                AppUtils.openFile(blob, (CocoBaseActivity) PictureViewAllFragment.this.getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getLayoutId() {
            return R.layout.grid_item_music;
        }
    }



}
