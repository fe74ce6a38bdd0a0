/*
 * Drives a full-screen viewer for chat media. It builds a pager of picture, short-video and GIF
 * pages, zooms in from a chat thumbnail and back out to it, and offers toolbar actions for the
 * page in view. The caller constructs it with an activity and intent, then calls init with the
 * thumbnail info to inflate the layout and start the zoom-in. Next it calls loadAsync, which reads
 * the intent on a background thread and hands the message list to the UI thread through
 * showPictures. The static sInstance points at the live helper from construction until close or
 * showAllMedia clears it, so refreshActions can reach its overlay. QR extraction posts a cached
 * file path to a CaptureHandler, whose result comes back through onScanResult.
 */
package com.braranor.cocovoice.activity.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileCacheStore;
import com.obrilia.android.util.FileUtil;
import com.google.zxing.Result;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.base.ToolbarHelper;
import com.braranor.cocovoice.activity.chat.item.ImageMessageItem;
import com.braranor.cocovoice.activity.chat.mention.GifManager;
import com.braranor.cocovoice.activity.chat.voip.AdClickHandler;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.chat.voip.ChatMessageSender;
import com.braranor.cocovoice.activity.chat.imagezoom.ImageZoomTransition;
import com.braranor.cocovoice.activity.chat.imagezoom.ZoomThumbnailInfo;
import com.braranor.cocovoice.activity.forward.ForwardActivity;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.config.AppPaths;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.GifChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ImageChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.VideoChatMessage;
import com.braranor.cocovoice.uiwidget.BitmapLoader;
import com.braranor.cocovoice.uiwidget.ImageScaleUtil;
import com.braranor.cocovoice.uiwidget.ViewHolder;
import com.braranor.cocovoice.uiwidget.animated.AnimatedDrawable;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.photoview.PhotoView;
import com.braranor.cocovoice.uiwidget.photoview.OnViewCloseListener;
import com.braranor.cocovoice.uiwidget.photoview.OnViewTapListener;
import com.braranor.cocovoice.uiwidget.viewpager.HackyViewPager;
import com.braranor.cocovoice.utils.VoipManager;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.qrcode.decoding.CaptureHandler;

import pl.droidsonroids.gif.GifDrawable;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Serves as the tap, close and long-click listener of each PhotoView page and as the callback for
 * QR decode results.
 */
public class PicViewerActivityHelper implements View.OnLongClickListener, OnViewCloseListener, OnViewTapListener, CaptureHandler.CaptureCallback {

    /**
     * Set to the newest helper by the constructor and cleared by close and showAllMedia;
     * refreshActions only acts while it is non-null.
     */
    private static PicViewerActivityHelper sInstance = null;

    /**
     * Taken from the CHAT_TYPE extra when that is not -1; it is passed to getForwardableMessages
     * and forwarded to the media tab in showAllMedia.
     */
    private int chatType;

    private ToolbarHelper toolbarHelper;
    private HackyViewPager viewPager;
    private int screenWidth;
    private int screenHeight;
    /**
     * The pager's pages in pager order, so index i here is page i. It starts empty and is replaced
     * on the UI thread by showPictures.
     */
    private List<ChatMessageModel> messages = new ArrayList<ChatMessageModel>();
    private PicturePagerAdapter pagerAdapter;
    private BitmapLoader imageLoader;
    private LayoutInflater inflater;
    private ImageZoomTransition actionHelper;
    /**
     * Thumbnail info given to init. Its drawable stands in on GIF pages and on original images
     * still loading, and its adapter supplies the visible chat rows when close computes the index
     * range.
     */
    private ZoomThumbnailInfo chatData;
    /**
     * Set from the intent_need_play_video extra in showPictures; any play-button click clears it,
     * so playVideoRunnable clicks at most once.
     */
    private boolean autoPlayVideo = false ;
    private Intent intent;

    private CocoBaseActivity activity;
    private static final String TAG = "l";

    public static int MAX_PREVIEW_SIZE = 150;

    /**
     * The hide animation only fades the toolbar; the toolbar is actually hidden in the end
     * listener added in the constructor.
     */
    private Animation hideAnimation;
    private Animation showAnimation;

    private View currentView = null;
    /**
     * Indexes into messages of the first and last visible chat-list rows holding a picture or
     * file. -1 means not computed yet, or that the row's message is not in messages.
     */
    private int firstPictureIndex = -1;
    private int lastPictureIndex = -1;

    /**
     * The message named in the intent, set on the loader thread. Swiping does not change it, so
     * the GIF checks in the title, menu, saveGif and close follow the opened message rather than
     * the page in view.
     */
    private ChatMessageModel currentMessage;

    /**
     * Loads both toolbar animations and registers this as the live instance. The hide listener
     * calls toolbarHelper, so init must have run before any hide is started.
     */
    public PicViewerActivityHelper(CocoBaseActivity activity, Intent intent) {
        this.activity = activity;
        setIntent(intent);
        hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.picviewer_hidetitle);
        showAnimation = AnimationUtils.loadAnimation(activity, R.anim.picviewer_showtitle);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding at the end of the fade keeps the toolbar on screen while the animation
                // plays.
                toolbarHelper.hide();
            }
        });

        sInstance = this;

        // The capture handler reports the decode of each path posted to it back through
        // onScanResult.
        qrHandler = new CaptureHandler(this);
    }

    /**
     * Must run before loadAsync delivers its list, because showPictures uses the viewPager,
     * toolbarHelper and actionHelper created here.
     */
    public void init(ZoomThumbnailInfo viewerInfo) {
        this.chatData = viewerInfo;

        imageLoader = new BitmapLoader(activity, null, null);
        inflater = activity.getLayoutInflater();
        View root = inflater.inflate(R.layout.pic_view_main, null);

        Toolbar toolbar = (Toolbar) root.findViewById(R.id.tool_bar);
        toolbarHelper = new ToolbarHelper(toolbar);

        viewPager = (HackyViewPager) root.findViewById(R.id.HackyViewPager);
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;

        toolbarHelper.setNavigationIconEnabled(true);

        toolbarHelper.setBackgroundResource(R.color.viewpic_toolbar_color);
        toolbarHelper.setNavigationListener(new ToolbarHelper.OnNavigationClickListener() {
            @Override
            public void onNavigationClick() {
                close();
            }
        });

        // The pager stays hidden while the thumbnail zoom plays. showPictures reveals it once
        // pages exist, and close hides it again.
        viewPager.setVisibility(View.INVISIBLE);

        actionHelper = new ImageZoomTransition(this);
        actionHelper.setupViews(activity, root);
        // Starts the zoom-in from the chat thumbnail described by viewerInfo.
        actionHelper.showFrom(viewerInfo, activity);

        // The toolbar starts hidden; showPictures shows it once the message list is in place.
        toolbarHelper.hide();

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            // The title shows a 1-based position: selecting index 2 of 7 messages gives "3 of 7".
            // A GIF viewer shows no title, because loadPictureData gives it a one-message list.
            @Override
            public void onPageSelected(int position) {
                //toolbar title
                if (currentMessage != null && currentMessage.getMsgtype() == ChatMessageModel.kChatMsgType_Gif) {
                    toolbarHelper.setTitleText("");
                } else {
                    toolbarHelper.setTitleText((position + 1) + " of " + messages.size());
                }

                //toolbar menu
                rebuildMenu();
            }

        });
    }

    /**
     * Clears and refills the toolbar menu for the page in view. Forward (key 0) is always added,
     * and share-to-moments (key 1) only for message types 4 and 1. If the opened message is a GIF,
     * only save-to-GIFs (key 6) follows, and only when the config allows GIFs. Otherwise it adds
     * system share, save to phone, two show-all-media entries and QR extraction. Keys 0 to 7 each
     * fill their own slot, so rebuilding after a swipe replaces the earlier set.
     */
    private void rebuildMenu() {
        toolbarHelper.clearMenuItems();
        toolbarHelper.putMenuItem(0, new ToolbarHelper.MenuItemData(0,R.string.chat_forward,-1,1,new ToolbarHelper.OnMenuItemActionListener() {
                            @Override
                            public void onMenuItemAction() {
                                Intent intent = new Intent();
                                // Reads the current item when clicked, not when the menu was
                                // built. The result returns to the activity with request code
                                // 9010.
                                intent.putExtra("forward_msg", (Serializable) messages.get(viewPager.getCurrentItem()));
                                intent.setClass(activity, ForwardActivity.class);
                                activity.startActivityForResult(intent, 9010);
                            }
                        }
                )
        );

        int current = viewPager.getCurrentItem();
        // Guards the lookup while the list is still empty, where getCurrentItem is 0 and size is
        // 0. The try also swallows any failure, leaving msg null and skipping the share-to-moments
        // entry.
        if (messages.size() > current) {
            ChatMessageModel msg  = null;
            try{
                msg = messages.get(viewPager.getCurrentItem());
            }catch (Throwable t){}
            if(msg != null){
                // The type test controls only this one putMenuItem call; the GIF-or-not entries
                // below are added regardless.
                if (4 == msg
                        .getMsgtype() || 1 == msg
                        .getMsgtype())
                toolbarHelper.putMenuItem(1, new ToolbarHelper.MenuItemData(1, R.string.share_on_moments, -1, 1, new ToolbarHelper.OnMenuItemActionListener() {
                            @Override
                            public void onMenuItemAction() {
                                ChatMessageModel message = messages.get(viewPager.getCurrentItem());
                                message.shareMediaToSomaMoments(activity);
                            }
                        }
                ));
            }
        }

        // Tests the opened message, so swiping never switches between the GIF and non-GIF menus.
        if (currentMessage != null && currentMessage.getMsgtype() == ChatMessageModel.kChatMsgType_Gif) {
            if (SomaConfigManager.getInstance().isGifVisible())
                toolbarHelper.putMenuItem(6, new ToolbarHelper.MenuItemData(6, R.string.baba_chats_savetogifs, -1, 1, new ToolbarHelper.OnMenuItemActionListener() {

                            @Override
                            public void onMenuItemAction() {
                                saveGif();
                            }
                        }
                ));
        } else {
            toolbarHelper.putMenuItem(2, new ToolbarHelper.MenuItemData(2, R.string.baba_moments_share, -1, 1, new ToolbarHelper.OnMenuItemActionListener() {
                        @Override
                        public void onMenuItemAction() {
                            ChatMessageModel message = messages.get(viewPager.getCurrentItem());
                            message.shareMediaToSystem(activity);
                        }
                    }
            ));
            toolbarHelper.putMenuItem(3, new ToolbarHelper.MenuItemData(3, R.string.chat_photo_savetophone, -1, 1, new ToolbarHelper.OnMenuItemActionListener() {
                        @Override
                        public void onMenuItemAction() {
                            messages.get(viewPager.getCurrentItem()).saveMediaToSomaFolder(true);
                        }
                    }
            ));

            // Entries 4 and 5 both open the media tab with the same label. Entry 4 carries an icon
            // and passes 0 where the other entries pass 1.
            toolbarHelper.putMenuItem(4, new ToolbarHelper.MenuItemData(4, R.string.baba_media_showallmedia, R.drawable.ic_show_all_white,
                    0, new ToolbarHelper.OnMenuItemActionListener() {
                        @Override
                        public void onMenuItemAction() {
                            showAllMedia();
                        }
                    }
            ));
            toolbarHelper.putMenuItem(5, new ToolbarHelper.MenuItemData(5, R.string.baba_media_showallmedia, -1, 1, new ToolbarHelper.OnMenuItemActionListener() {
                        @Override
                        public void onMenuItemAction() {
                            showAllMedia();
                        }
                    }
            ));

            toolbarHelper.putMenuItem(7, new ToolbarHelper.MenuItemData(7, R.string.baba_qr_code_extract, -1, 1, new ToolbarHelper.OnMenuItemActionListener() {

                        @Override
                        public void onMenuItemAction() {
                            extractQrCode();
                        }
                    }
            ));
        }

        toolbarHelper.refreshMenu();
    }

    /**
     * Saves the blob only when the opened message is a GifChatMessage; any other type does
     * nothing.
     */
    private void saveGif() {
        if (currentMessage instanceof GifChatMessage) {
            GifManager.saveGifBlob(((GifChatMessage) currentMessage).getBlobObj(), true);
        }
    }

    /**
     * Hands off to the main tab screen with key_fragment 3, after removing the zoom overlay. It
     * passes the message in view, the chat type and the session of the opened message. It does
     * nothing while the list is empty or the pager index is out of range. Clearing sInstance stops
     * later refreshActions calls from reaching this helper.
     */
    private void showAllMedia() {
        if (messages.size() > 0 && messages.size() > viewPager.getCurrentItem()) {
            actionHelper.removeOverlay();
            Intent data = new Intent();
            data.setClass(activity, MainTabActivity.class);
            data.putExtra("key_fragment", 3);
            data.putExtra("intent_picture_msg", messages.get(viewPager.getCurrentItem()));
            data.putExtra("CHAT_TYPE", chatType);
            data.putExtra("intent_picture_msg_sessionid", currentMessage.getSessionid());
            MainTabActivity.launch(activity, data);
            sInstance = null;
        }
    }

    private CaptureHandler qrHandler;

    /**
     * Only image messages are scanned, and the decode reads the locally cached file of getImgUrl.
     * An empty path or a file not on disk shows the failure toast and returns; other message types
     * do nothing.
     */
    private void extractQrCode() {
        ChatMessageModel message = messages.get(viewPager.getCurrentItem());
        if (message instanceof ImageChatMessage) {
            String path = getCachePath(((ImageChatMessage) message).getImgUrl());
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                AppUtils.makeToast(BabaApplication.getAppContext(), R.string.video_saving_failed_tips,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // A message with what 1 and the file path as obj is the request the capture handler
            // receives; its answer arrives in onScanResult.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = path;
            qrHandler.sendMessage(msg);
        }
    }

    /**
     * Runs loadPictureData on a new thread because it creates directories and fetches the
     * session's message list. Everything it shows is posted back to the UI thread by showPictures.
     */
    public void loadAsync() {
        new Thread() {
            @Override
            public void run() {
                loadPictureData();
            }
        }.start();
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        // A tap on any page toggles the toolbar: if visible it fades out, otherwise it is shown
        // and fades in.
        if (toolbarHelper.getToolbar().getVisibility() == View.VISIBLE) {
            hideChrome();
        } else {
            showChrome();
        }
    }


    @Override
    public void onViewClose(View view, float x, float y) {
        close();
    }

    /**
     * Consumes each long press on a page's picture without doing anything, so the press goes no
     * further.
     */
    @Override
    public boolean onLongClick(View view) {
        return true;
    }

    private void hideChrome() {
        toolbarHelper.getToolbar().startAnimation(hideAnimation);
    }

    private void showChrome() {
        // The toolbar is made visible before the animation starts so the fade-in can be seen.
        toolbarHelper.show();
        toolbarHelper.getToolbar().startAnimation(showAnimation);
    }

    /**
     * Zooms the page in view back out. A GIF viewer always returns to the opening thumbnail.
     * Otherwise the page index is compared with the visible picture range of the chat list. Below
     * the first index or above the last, the transition gets no target, with a last argument of
     * true or false respectively. Inside the range it targets that message's row. Example: with
     * visible rows at indexes 3 to 5, closing on page 4 targets row 4's thumbnail, and closing on
     * page 1 takes the untargeted true branch.
     */
    public void close() {
        // Computes the range only on the first close, since updateIndexRange returns at once when
        // firstPictureIndex is already set.
        updateIndexRange(chatData.adapter);
        // createPage tags each page and its PhotoView with the position, which is how the view of
        // the current item is found.
        PhotoView pv = (PhotoView) viewPager.findViewWithTag(viewPager.getCurrentItem()).findViewById(R.id.pic_view);
        if (currentMessage.getMsgtype() == ChatMessageModel.kChatMsgType_Gif) {
            actionHelper.transition(true, chatData, pv, true);
        } else if (viewPager.getCurrentItem() < firstPictureIndex) {
            actionHelper.transition(true, null, pv, true);
        } else if (viewPager.getCurrentItem() > lastPictureIndex) {
            actionHelper.transition(true, null, pv, false);
        } else {
            ZoomThumbnailInfo info = ZoomThumbnailInfo.fromItem(chatData.adapter, messages.get(viewPager.getCurrentItem()).getRowid());
            actionHelper.transition(true, info, pv, true);
        }
        viewPager.setVisibility(View.INVISIBLE);

        sInstance = null;
    }

    /**
     * Walks the list view's visible rows in order. The first row holding an image, picture or file
     * item sets both ends, and each later one moves lastPictureIndex. Nothing happens without a
     * list view or once computed. If both stay -1, any page (index 0 or more) is above
     * lastPictureIndex, so close takes the untargeted false branch.
     */
    private void updateIndexRange(AdapterView mChatListView) {
        //update index range
        if (firstPictureIndex == -1 && mChatListView != null) {
            for (int i = mChatListView.getFirstVisiblePosition(); i <= mChatListView.getLastVisiblePosition(); i++) {
                Object obj = mChatListView.getItemAtPosition(i);
                if (obj instanceof ImageMessageItem) {
                    ImageMessageItem item = (ImageMessageItem) obj;
                    if (firstPictureIndex == -1) {
                        firstPictureIndex = indexOfRowid(item.getMessageRowId());
                        lastPictureIndex = firstPictureIndex;
                    } else {
                        lastPictureIndex = indexOfRowid(item.getMessageRowId());
                    }
                } else if (obj instanceof PictureViewAllFragment.PictureItem) {
                    PictureViewAllFragment.PictureItem item = (PictureViewAllFragment.PictureItem) obj;
                    if (firstPictureIndex == -1) {
                        firstPictureIndex = indexOfRowid(item.getMessage().getRowid());
                        lastPictureIndex = firstPictureIndex;
                    } else {
                        lastPictureIndex = indexOfRowid(item.getMessage().getRowid());
                    }
                } else if (obj instanceof PictureViewAllFragment.FileItem) {
                    PictureViewAllFragment.FileItem item = (PictureViewAllFragment.FileItem) obj;
                    if (firstPictureIndex == -1) {
                        firstPictureIndex = indexOfRowid(item.getMessage().getRowid());
                        lastPictureIndex = firstPictureIndex;
                    } else {
                        lastPictureIndex = indexOfRowid(item.getMessage().getRowid());
                    }
                }
            }
        }
    }

    /**
     * Linear search by row id over messages; it returns the first matching index, or -1 when none
     * matches.
     */
    private int indexOfRowid(long id) {
        for (int i = 0; i < messages.size(); i++) {
            if (id == messages.get(i).getRowid()) {
                return i;
            }
        }
        return -1;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    private Intent getIntent() {
        return intent;
    }

    /**
     * Runs on the loader thread. Missing external storage only shows a toast, and loading goes on.
     * The intent must carry the opened message as intent_picture_msg; without it nothing is shown
     * and the pager stays hidden.
     */
    private void loadPictureData() {
        if (!FileUtil.isExternalStorage()) {
            activity.showShortToast(R.string.NoSDCard);
        }

        if (!new File(AppPaths.MEDIA_DIR).exists()) {
            new File(AppPaths.MEDIA_DIR).mkdirs();
        }

        // -1 is the default for an absent extra, and then the earlier chatType (0 unless set
        // before) is kept.
        int chatType = getIntent().getIntExtra("CHAT_TYPE", -1);
        if (-1 != chatType) {
            this.chatType = chatType;
        }

        ChatMessageModel message = (ChatMessageModel) getIntent().getSerializableExtra("intent_picture_msg");

        if (message == null) {
            return;
        }

        currentMessage = message;
        // A GIF is shown alone. Any other message loads every forwardable message of its session,
        // sorted by row id through AppUtils.compareLong, so paging follows row order.
        if (currentMessage.getMsgtype() == ChatMessageModel.kChatMsgType_Gif) {
            List<ChatMessageModel> gifMessageList = new ArrayList<ChatMessageModel>();
            gifMessageList.add(message);
            showPictures(message.getRowid(), gifMessageList);
        } else {
            List<ChatMessageModel> messageList = ChatMessageSender.getForwardableMessages(
                    message.getSessionid(), this.chatType);
            Collections.sort(messageList, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByRowid((ChatMessageModel) lhs, (ChatMessageModel) rhs);
                }

                public int compareByRowid(ChatMessageModel lhs, ChatMessageModel rhs) {
                    return AppUtils.compareLong(lhs.getRowid(), rhs.getRowid());
                }
            });
            showPictures(message.getRowid(), messageList);
        }
    }

    /**
     * Runs on the UI thread through postSafely. A null list keeps the previous one. It creates the
     * adapter on the first call and otherwise resets its models, then jumps without animation to
     * the page whose row id equals id. Next it builds the menu, shows the toolbar, reveals the
     * pager, hides the zoom image on a later post, and schedules autoplay when the intent asks for
     * it.
     */
    private void showPictures(final long id, final List<ChatMessageModel> messages) {
        activity.postSafely(new Runnable() {
            @Override
            public void run() {
                if (messages != null) {
                    PicViewerActivityHelper.this.messages = messages;
                }
                if (pagerAdapter == null) {
                    pagerAdapter = new PicturePagerAdapter(PicViewerActivityHelper.this.messages);
                    viewPager.setAdapter(pagerAdapter);
                    // A limit of 1 keeps one page on each side alive, so createPage runs for
                    // neighbours before they are swiped in.
                    viewPager.setOffscreenPageLimit(1);
                } else {
                    pagerAdapter.setModels(PicViewerActivityHelper.this.messages);
                }

                // 1-based for the title. If no row id matches, the pager stays on its current item
                // and the title still says "1 of n".
                int currentPosition = 1;

                for (int i = 0; i < PicViewerActivityHelper.this.messages.size(); i++) {
                    ChatMessageModel model = PicViewerActivityHelper.this.messages.get(i);
                    if (id == model.getRowid()) {
                        viewPager.setCurrentItem(i, false);
                        currentPosition = i + 1;
                        break;
                    }
                }

                rebuildMenu();
                showChrome();

                if (currentMessage != null && currentMessage.getMsgtype() == ChatMessageModel.kChatMsgType_Gif) {
                    toolbarHelper.setTitleText("");
                } else {
                    toolbarHelper.setTitleText(currentPosition + " of " + PicViewerActivityHelper.this.messages.size());
                }

                viewPager.setVisibility(View.VISIBLE);

                // Hidden on a later post, after the pager has been made visible in this pass.
                activity.postSafely(new Runnable() {

                    @Override
                    public void run() {
                        actionHelper.hideImage();
                    }
                });

                autoPlayVideo = PicViewerActivityHelper.this.getIntent().getBooleanExtra("intent_need_play_video", false);
                if (autoPlayVideo) {
                    // Waits 100 ms, after which playVideoRunnable keeps retrying until the adapter
                    // reports a primary page.
                    activity.postDelayedSafely(playVideoRunnable, 100);
                }
            }
        });
    }

    private ActionSheet.ActionSheetListener menuListener = new ActionSheet.ActionSheetListener() {
        @Override
        public void onActionSelected(Context c, int key) {
            switch (key) {
                case R.string.Cancel:
                    break;
                case R.string.chat_forward:
                    Intent data = new Intent();
                    data.putExtra("forward_msg", (Serializable) messages.get(viewPager.getCurrentItem()));
                    data.setClass(activity, ForwardActivity.class);
                    activity.startActivityForResult(data, 9010);
                    break;
                case R.string.chat_photo_savetophone:
                    ChatMessageModel message = messages.get(viewPager.getCurrentItem());
                    message.saveMediaToSomaFolder(true);
                    break;
            }
        }
    };

    /**
     * Polls every 100 ms until the pager has set a primary page. It then clicks that page's play
     * button, but only if autoplay is still wanted and the message in view is a short video.
     */
    private Runnable playVideoRunnable = new Runnable() {

        @Override
        public void run() {
            // retry until the current page has been set as primary
            if (pagerAdapter == null || pagerAdapter.getPrimaryView() == null) {
                activity.postDelayedSafely(playVideoRunnable, 100);
            } else {
                if (autoPlayVideo && ChatMessageModel.kChatMsgType_ShortVideo == messages.get(viewPager.getCurrentItem()).getMsgtype()) {
                    pagerAdapter.getPrimaryView().findViewById(R.id.video_play).performClick();
                }
            }

        }

    };

    /**
     * Builds one page per message on demand. Each page view and its PhotoView are tagged with
     * their position, which close uses to find the page in view.
     */
    class PicturePagerAdapter extends android.support.v4.view.PagerAdapter {

        private List<ChatMessageModel> models;
        private View currentView;
        private ChatMessageModel currentModel;

        public PicturePagerAdapter(List<ChatMessageModel> models) {
            this.models = models;
        }

        public void setModels(List<ChatMessageModel> models) {
            this.models = models;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this with the page it treats as current; playVideoRunnable waits for
            // it to be non-null.
            currentView = (View) object;
        }

        public View getPrimaryView() {
            return currentView;
        }

        @SuppressLint("NewApi")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @SuppressLint("NewApi")
        public View createPage(ViewGroup container, final int position) {
            // Falls back to the activity's inflater when init has not yet set one.
            if (inflater == null) {
                inflater = LayoutInflater.from(activity);
            }

            View pageview = inflater.inflate(R.layout.pic_viewer_item, null);
            PhotoView pv = (PhotoView) pageview.findViewById(R.id.pic_view);
            // The spinner is a sibling of the PhotoView, found through its parent;
            // imageLoadListener hides it the same way.
            View loadingProgress = ((View) pv.getParent()).findViewById(R.id.pic_viewer_loading_progress);

            ImageView playButton = (ImageView) pageview.findViewById(R.id.video_play);
            // Hidden by default; only short-video pages make it visible.
            playButton.setVisibility(View.GONE);

            pv.setOnViewTapListener(PicViewerActivityHelper.this);
            pv.setOnLongClickListener(PicViewerActivityHelper.this);
            pv.setOnViewCloseListener(PicViewerActivityHelper.this);
            pv.setTag(position);
            // currentModel is shared by all pages and names whichever page was built last.
            currentModel = models.get(position);

            Drawable drawable = null;
            if (ChatMessageModel.kChatMsgType_OrigImage == models.get(position).getMsgtype() ||
                    ChatMessageModel.kChatMsgType_Image == models.get(position).getMsgtype()) {
                // Types 4 and 1 read the local cache file for getImgUrl. A cached GIF file becomes
                // an animated GifDrawable whatever the type; if that fails it is decoded as a
                // still picture, and only when that fails too is drawable null and the spinner shows.
                String localPath = getCachePath(currentModel.getImgUrl());
                if (AppUtils.isGifFile(localPath)) {
                    try {
                        drawable = new GifDrawable(localPath);
                    }catch (Throwable t){
                        AZusLog.e(TAG, "GIF DECODE EXCEPTION " + t);
                        Bitmap bitmap = BitmapLoader.getBitmapByWidth(localPath,
                                (int) (screenWidth - AppUtils.dpToPx(20)), 1, screenHeight);
                        if (bitmap != null) {
                            drawable = new BitmapDrawable(BabaApplication.getAppContext().getResources(), bitmap);
                        }
                    }
                } else if (ChatMessageModel.kChatMsgType_OrigImage == models.get(position).getMsgtype()) {
                    // Original images load through the BitmapLoader at the screen width less 20
                    // dp, with imageLoadListener as the callback. If no bitmap comes back at once
                    // and this page is the opened message, the thumbnail drawable stands in until
                    // the callback sets the full bitmap.
                    ViewHolder holder = new ViewHolder();
                    holder.imageView = pv;
                    holder.path = localPath;
                    holder.position = position;
                    Bitmap bitmap = imageLoader.loadBitmapSized(localPath, imageLoadListener, holder,
                            (int) (screenWidth - AppUtils.dpToPx(20)), 0, screenHeight);
                    if (bitmap != null) {
                        drawable = new BitmapDrawable(BabaApplication.getAppContext().getResources(), bitmap);
                    }

                    if (bitmap == null && chatData != null && chatData.itemId == currentModel.getRowid()) {
                        drawable = chatData.drawable;
                    }
                } else {
                    // Plain images decode synchronously from the cache file, with no callback; a
                    // failed decode leaves the spinner showing.
                    Bitmap bitmap = BitmapLoader.getBitmapByWidth(localPath,
                            (int) (screenWidth - AppUtils.dpToPx(20)), 1, screenHeight);
                    if (bitmap != null) {
                        drawable = new BitmapDrawable(BabaApplication.getAppContext().getResources(), bitmap);
                    }
                }
            } else if (ChatMessageModel.kChatMsgType_ShortVideo == models.get(position).getMsgtype()) {
                // Short-video pages show the thumbnail from localimgpath and make the play button
                // visible.
                VideoChatMessage message = (VideoChatMessage) currentModel;
                playButton.setVisibility(View.VISIBLE);
                Bitmap thumbBitmp = BitmapLoader.getBitmapByWidth(message.getBlobObj().localimgpath,
                        (int) (screenWidth - AppUtils.dpToPx(20)), 1, screenHeight);

                if (thumbBitmp != null) {
                    drawable = new BitmapDrawable(BabaApplication.getAppContext().getResources(), thumbBitmp);
                }

                playButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Any click, by the user or by playVideoRunnable, ends autoplay so the
                        // runnable will not click again.
                        autoPlayVideo = false;
                        // while a call is going on, show a toast instead of playing the video
                        if (CallStateManager.getInstance().isInAnyCall()) {
                            CallUtil.showVoipDuringCallToast();
                            return;
                        }
                        if (CallStateManager.getInstance().isWalkieTalkActive()) {
                            CallUtil.showSemInModeToast();
                            return;
                        }

                        // Prefers local16mpath and falls back to localorgpath when it is empty.
                        String videopath = message.getBlobObj().local16mpath;
                        if (TextUtils.isEmpty(videopath)) {
                            videopath = message.getBlobObj().localorgpath;
                        }

                        AppUtils.playVideo(videopath, activity);
                    }

                });
            } else if (ChatMessageModel.kChatMsgType_Gif == models.get(position).getMsgtype()) {
                // GIF pages reuse the opening thumbnail's drawable, binding it to this PhotoView
                // when it is animated. Without that drawable the spinner shows.
                GifChatMessage message = (GifChatMessage) currentModel;
                if (chatData != null && chatData.drawable != null) {
                    drawable = chatData.drawable;
                    if (drawable instanceof AnimatedDrawable) {
                        ((AnimatedDrawable) drawable).bindView(pv);
                    }
                }
            }

            if (drawable != null) {
                // The scale type is chosen from the drawable's intrinsic size against the pager
                // before the image is set.
                ImageScaleUtil.applyScaleType(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(),viewPager,pv);
                pv.setImageDrawable(drawable);
            } else {
                loadingProgress.setVisibility(View.VISIBLE);
            }


            container.addView(pageview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // close calls findViewWithTag with the current item to reach this page, then its
            // PhotoView.
            pageview.setTag(position);
            return pageview;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ChatMessageModel message = models.get(position);
            if (message.getMsgtype() == ChatMessageModel.kChatMsgType_OrigImage) {
                getCachePath(message.getImgUrl());
            }
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, so after setModels every existing page is dropped
            // and rebuilt from the new list.
            return -2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own key object, because instantiateItem returns the page view.
            return view == object;
        }
    }

    /**
     * Receives full bitmaps for original-image pages. A recycled bitmap is dropped. Otherwise the
     * update is posted to the UI thread, the view is made visible, and the bitmap is applied only
     * when the loaded path equals the holder's path. In that case the scale type is set from the
     * bitmap's size and the page's spinner is hidden.
     */
    private BitmapLoader.BitmapCallback imageLoadListener = new BitmapLoader.BitmapCallback() {

        @Override
        public void onBitmapLoaded(final ViewHolder holder, final Bitmap bitmap, final String path) {
            if (bitmap.isRecycled()) {
                return;
            }
            activity.postSafely(new Runnable() {

                @Override
                public void run() {
                    holder.imageView.setVisibility(View.VISIBLE);
                    if (path != null && path.equals(holder.path) && bitmap != null) {
                        ImageScaleUtil.applyScaleType(bitmap.getWidth(), bitmap.getHeight(),
                                viewPager, holder.imageView);
                        holder.imageView.setImageBitmap(bitmap);
                        ((View) holder.imageView.getParent()).findViewById(R.id.pic_viewer_loading_progress).setVisibility(View.GONE);
                    }
                }
            });

        }
    };

    /**
     * Maps a media URL to its local cache file path; extractQrCode checks that the file exists
     * before scanning it.
     */
    private String getCachePath(String url) {
        return FileCacheStore.getCacheFilePath(url);
    }

    /**
     * A missing or empty result shows the no-code toast. Otherwise the trimmed text is logged,
     * parsed as a URI and passed to handleUriFull with the fixed arguments shown.
     */
    @Override
    public void onScanResult(final Result result, final Bitmap barcode) {
        if (result == null || TextUtils.isEmpty(result.getText())) {
            activity.showShortToast(R.string.scan_qr_nocode);
            return;
        }

        String text = result.getText().trim();
        AZusLog.e(TAG, "QR Code = " + text);
        // Text made only of whitespace becomes empty after trimming and is ignored without a
        // toast.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        Uri data = Uri.parse(text);
        AdClickHandler.handleUriFull(activity, data,
                false, true, null, 13, -1, null);
    }

    /**
     * Static entry point usable from other screens. It removes the zoom overlay of the live
     * viewer, and does nothing once close or showAllMedia has cleared sInstance.
     */
    public static void refreshActions() {
        if (sInstance != null) {
            if (sInstance.actionHelper != null) {
                sInstance.actionHelper.removeOverlay();
            }
        }
    }
}
