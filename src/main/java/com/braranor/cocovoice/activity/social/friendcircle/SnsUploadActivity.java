/*
 * Runs a screen for composing a moments post, where the user types text, attaches up to nine
 * photos or a forwarded web clip, picks a location and an audience, then publishes through the
 * draft service. onCreate wires the views and listeners, reads the intent's photo paths and
 * forwarded message, and draws the thumbnail grid. The imagePaths list is the shared state that
 * the grid, the browse screen, the photo pickers and the Post action all read or change. Camera,
 * gallery and audience results come back through onActivityResult, while location picks and photo
 * deletions from other screens arrive as local broadcasts. A layout-resize callback tracks the
 * soft keyboard height so the emoji panel can open at that same height.
 */
package com.braranor.cocovoice.activity.social.friendcircle;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.SnsHelper;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.map.UserLocation;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.WebclipChatMessage;
import com.braranor.cocovoice.dao.model.sns.blobdata.ImageBlob;
import com.braranor.cocovoice.permission.PermissionUtils;
import com.braranor.cocovoice.uiwidget.BitmapLoader;
import com.braranor.cocovoice.uiwidget.OnRectChangedListener;
import com.braranor.cocovoice.uiwidget.ResizeRelativeLayout;
import com.braranor.cocovoice.uiwidget.bitmap.BitmapProcessor;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheetFactory;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.ImageHelper;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.PictureHelper;
import com.braranor.cocovoice.utils.SdkHelper;
import com.braranor.cocovoice.utils.device.ScreenUtil;
import com.braranor.cocovoice.utils.emoji.EmojiManager;
import com.braranor.cocovoice.utils.emoji.EmojiPanel;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 玩吧圈,上传图片
 */
public class SnsUploadActivity extends BaseActivity implements OnRectChangedListener {
    /**
     * Upper bound on attached photos; refreshImages stops drawing the add tile once imagePaths
     * reaches this count.
     */
    private final int maxPhotos = 9;

    private EditText editText;

    private TextView locationText;
    private ImageView locationIcon;
    private ImageView iconShareFlag;

    /**
     * Intent extra keys shared with the browse and share-to screens; the same keys are used both
     * to send data and to read it back, so both sides must agree on them.
     */
    public static String extraPaths = "extras_paths";
    public static String extraBrowsePaths = "extras_browse_paths";
    public static String extraBrowseIndex = "extras_browse_index";
    public static String extraBrowseFrom = "extras_browse_from";

    public static String extraShareToType = "intent_key_shareto_type";
    public static String extraShareToData = "intent_key_shareto_data";

    /**
     * Menu id of the Post action; findMenuItem(postActionId) enables or disables it as photos are
     * added or removed.
     */
    private int postActionId = 1;

    /**
     * Thumbnail side and gap in pixels, scaled by density; at density 3 they are 192 and 42, and
     * createImageView uses their sum, 234, as the grid pitch.
     */
    private final int thumbSize = (int) (64 * ScreenUtil.getScreenDensity());
    private final int photoGap = (int) (14 * ScreenUtil.getScreenDensity());

    /**
     * Width used to count grid columns; onConfigurationChanged swaps in the screen height whenever
     * the orientation is not portrait.
     */
    private int screenWidth = ScreenUtil.getScreenWidth();

    private BitmapLoader imageCache;
    private PictureHelper photoPicker;
    private RelativeLayout imageFrame;

    /**
     * Ordered local file paths of the photos to post; each thumbnail's tag is its index here, so
     * list order is grid order.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>(10);

    protected EmojiPanel emojiInput;
    private View emojiContainer;
    private ImageView emojiButton;
    private boolean keyboardShown;
    private ResizeRelativeLayout contentLayout;

    /**
     * Set only from the location broadcast; null means no location, and it is passed as is to the
     * publish calls.
     */
    private UserLocation selectedLocation;
    private String locationAddress = "";

    private TextView shareLabel;

    /**
     * Audience mode read back from the share-to screen: updateShareLabel shows the All label for
     * 0, the private label for 1, the listed user names for 2 and an exclude-selected text for 3.
     */
    private int shareType = 0;
    private List<Long> shareUserIds = new ArrayList<Long>();

    private boolean isLandscape = false;
    private ScrollView scrollView;

    /**
     * Static, so the last measured keyboard height carries over to later instances of this screen
     * and toggleEmoji can size the panel before a new measurement.
     */
    private static int keyboardHeight;
    /**
     * Smallest layout height change, 50dp, that onRectChanged treats as the keyboard appearing or
     * disappearing.
     */
    private static final int keyboardThreshold = AppUtils.dpToPx(50);
    /**
     * Thumbnails decoded here for rotated photos, keyed by path; entries are dropped when a photo
     * is deleted and all are cleared in onCleanup.
     */
    private HashMap<String, Bitmap> thumbCache = new HashMap<String, Bitmap>(maxPhotos);

    @Override
    protected void registerExtraActions(IntentFilter filter) {
        // Subscribes to the publish-finished broadcast so that onLocalBroadcast can close this
        // screen.
        filter.addAction("ACTION_SNS_PUBLISHACTION_END");
    }

    @Override
    protected void onLocalBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if ("ACTION_SNS_PUBLISHACTION_END".equals(action)) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait; onResume sets it again each time the screen comes back to the front.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        inflateAndAddView(R.layout.activity_snsupload);
        showToolbar();
        SnsHelper.initToolbar(getToolbar());
        setBackNavigation(true);
        findViews();
        bindListeners();
        // Without extras there is nothing to post, so the screen closes before the picker and the
        // grid are built.
        if (!readIntentData()) {
            finish();
            return;
        }
        photoPicker = new PictureHelper(this, null);
        // Draws the initial thumbnails and the add tile, and enables Post only when at least one
        // path is present.
        refreshImages();
        editText.setText(getIntent().getStringExtra("KEY_SHARE_TEXT"));
        // A forwarded message can be posted without photos, so Post is enabled again after
        // refreshImages disabled it for an empty list; only web clips get a preview.
        if (forwardMessage != null) {
            findMenuItem(postActionId).setEnabled(true);
            if (forwardMessage instanceof WebclipChatMessage) {
                showWebclip();
            }
        }
        initEmoji();
        // Location picks and browse-screen deletions arrive through this receiver; onCleanup
        // unregisters it.
        LocalBroadcastHelper.registerReceiverActions(shareReceiver, "DELETE_BROWSE_PHOTO_ACTION", "SELECTED_LOCATION_ACTION");
    }

    private void initEmoji() {
        emojiInput = new EmojiPanel(this, editText, true);
        // Also renders the audience label for the starting shareType of 0.
        updateShareLabel();
    }

    @Override
    public void onResume() {
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than portrait, including undefined, counts as landscape, which
        // later delays the grid refresh after a camera result.
        isLandscape = newConfig.orientation != Configuration.ORIENTATION_PORTRAIT;
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            screenWidth = ScreenUtil.getScreenWidth();
        else
            screenWidth = ScreenUtil.getScreenHeight();
        AZusLog.d("SnsUploadActivity", newConfig.toString());
    }

    private void findViews() {
        imageFrame = (RelativeLayout) findViewById(R.id.image_frame);
        editText = (EditText) findViewById(R.id.sns_edit);
        locationText = (TextView) findViewById(R.id.sns_location);
        locationIcon = (ImageView) findViewById(R.id.icon_location);
        emojiContainer = findViewById(R.id.emoji_btn_contain);
        // The emoji bar stays hidden until the keyboard opens or the edit field is touched.
        emojiContainer.setVisibility(View.INVISIBLE);
        emojiButton = (ImageView) findViewById(R.id.showEmojiBtn);
        shareLabel = (TextView) findViewById(R.id.tv_selected);
        iconShareFlag = (ImageView) findViewById(R.id.iv_shareto);
        contentLayout = (ResizeRelativeLayout) findViewById(R.id.sns_upload_content);
        // Makes this activity receive onRectChanged, which is how keyboard show and hide are
        // detected.
        contentLayout.setCallback(this);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
    }


    private void bindListeners() {
        findViewById(R.id.share_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current audience so the share-to screen can preselect it; the answer
                // returns with request code 102 into applyShareSettings.
                Intent intent = new Intent(SnsUploadActivity.this, FriendQuanShareToActivity.class);
                intent.putExtra(extraShareToType, shareType);
                // User ids are copied into a long[] for the intent extra; with no users the extra
                // is left out entirely.
                if (shareUserIds != null && shareUserIds.size() != 0) {
                    long[] userIds = new long[shareUserIds.size()];
                    for (int i = 0; i < shareUserIds.size(); i++) {
                        userIds[i] = shareUserIds.get(i);
                    }
                    intent.putExtra(extraShareToData, userIds);
                }
                SnsUploadActivity.this.startActivityForResult(intent, 102);
            }
        });

        // The toolbar back arrow always asks for discard confirmation, unlike handleBack, which
        // first closes an open emoji panel.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogBuilder.newBuilder(SnsUploadActivity.this)
                        .setTitle(R.string.NotificationAlert)
                        .setMessage(R.string.moments_discard)
                        .setPositiveButton(R.string.OK, discardListener)
                        .setNegativeButton(R.string.Cancel, discardListener)
                        .create().show();
            }
        });

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.sns_edit) {
                    // Keeps the ScrollView from taking over drags that start in the edit field, so
                    // long text can scroll inside it; ACTION_UP hands the touch stream back.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            // Tapping the field while the emoji panel is open switches back to the
                            // keyboard: the bar stays visible and the panel is hidden after a 250
                            // ms delay.
                            if (emojiInput.isVisible()) {
                                showEmojiBar();
                                postDelayedSafely(new Runnable() {
                                    @Override
                                    public void run() {
                                        emojiInput.hide();
                                    }
                                }, 250);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }

                // Returning false lets the EditText still handle the touch for focus and cursor
                // placement.
                return false;
            }
        });

        editText.addTextChangedListener(contentWatcher);
        // Post publishes either the forwarded web clip or, if there is no forwarded message, the
        // photo list together with the filtered text, location and audience.
        putMenuItem(postActionId, new ActionItem(postActionId
                , R.string.Post
                , -1, 0
                , new ActionCallback() {
            @Override
            public void onAction() {
                // When a message is forwarded, only a web clip is published; for any other
                // forwarded type Post does nothing and the photo path is skipped.
                if (forwardMessage != null) {
                    if (forwardMessage instanceof WebclipChatMessage) {
                        LocalBroadcastHelper.sendLocalBroadcast(new Intent("action_senddraf_end"));
                        ServiceLocator.getSnsDraftService().publishWebclip(filterText(editText.getText().toString()),
                                (WebclipChatMessage) forwardMessage, selectedLocation, shareType, shareUserIds);
                        setResult(RESULT_OK);
                    }
                    return;
                }
                // Without photos there is nothing to publish, so the tap is ignored.
                if (imagePaths.size() == 0) {
                    return;
                }
                // Sends the draft-end broadcast, hands the post to the draft service, closes the
                // screen and then broadcasts the share-ok event, in that order.
                LocalBroadcastHelper.sendLocalBroadcast(new Intent("action_senddraf_end"));
                ServiceLocator.getSnsDraftService().publishImages(filterText(editText.getText().toString()),
                        imagePaths, selectedLocation, shareType, shareUserIds);
                finishActivity();
                LocalBroadcastHelper.sendLocalBroadcast(new Intent("action_nordeno_share_ok"));
            }

        }));
        refreshMenu();
        findViewById(R.id.location_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When requestLocationPermission returns true, opening the picker is left to the
                // callback, which does it only if the permission check then passes; a false return
                // opens the picker at once.
                if (PermissionUtils.requestLocationPermission(SnsUploadActivity.this, new PermissionUtils.PermissionCallback(){
                    @Override
                    public void onComplete() {
                        if(PermissionUtils.checkLocationPermission(SnsUploadActivity.this)){
                            openLocationPicker();
                        }
                    }
                })){
                    return;
                }
                openLocationPicker();
            }
        });

        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEmoji();
            }
        });

        // A touch in the scroll area closes whichever input is up: the emoji panel, restoring
        // resize mode, or else the keyboard; returning false keeps scrolling working.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        if (emojiInput.isVisible()) {
                            emojiContainer.setVisibility(View.INVISIBLE);
                            emojiInput.hide();
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        } else {
                            CocoBaseActivity.hideIME(editText);
                        }
                }
                return false;
            }
        });
    }

    private void openLocationPicker() {
        Intent intent = new Intent(SnsUploadActivity.this, SnsLocationActivity.class);
        // The current address and location go to the picker so it can show them; its choice comes
        // back through the SELECTED_LOCATION_ACTION broadcast, not through onActivityResult.
        intent.putExtra("address", locationAddress);
        if (selectedLocation != null) {
            intent.putExtra("location", selectedLocation);
        }
        startActivity(intent);
    }

    /**
     * Turns null into "", trims the text, then collapses runs of line breaks.
     */
    private String filterText(String str) {
        if (str == null)
            return "";

        AZusLog.d("SnsUploadActivity", "filteString " + str);
        str = str.trim();
        AZusLog.d("SnsUploadActivity", "filteString " + str);
        if (!TextUtils.isEmpty(str)) {
            // A line break followed by blank space and more of the same line break becomes one;
            // for example "a\n\n\nb" and "a\n \nb" both become "a\nb".
            str = str.replaceAll("((\r\n)|\n)[\\s\t ]*(\\1)+", "$1");
            AZusLog.d("SnsUploadActivity", "filteString " + str);
            str = str.replaceAll("^((\r\n)|\n)", "");
            AZusLog.d("SnsUploadActivity", "filteString " + str);
        }
        return str;
    }

    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("SELECTED_LOCATION_ACTION".equals(action)) {
                if (intent.getExtras() != null) {
                    // An empty address clears the location and restores the black icon; otherwise
                    // the location object is read from the same intent and the icon turns blue.
                    locationAddress = intent.getExtras().getString("address");

                    if (TextUtils.isEmpty(locationAddress)) {
                        locationText.setText(R.string.send_location_title);
                        locationIcon.setImageResource(R.drawable.ic_location_black_24px);
                        selectedLocation = null;
                    } else {
                        selectedLocation = (UserLocation) intent.getSerializableExtra("location");
                        locationText.setText(locationAddress);
                        locationIcon.setImageResource(R.drawable.ic_location_blue_24px);
                    }
                }

            } else if ("DELETE_BROWSE_PHOTO_ACTION".equals(action)) {
                if (intent.getExtras() != null) {
                    // A photo deleted in the browse screen is removed by path from both the list
                    // and the thumbnail cache, and the grid is rebuilt.
                    String path = intent.getExtras().getString("path");
                    if (!TextUtils.isEmpty(path)) {
                        int pos = imagePaths.indexOf(path);
                        imagePaths.remove(pos);
                        thumbCache.remove(path);
                        refreshImages();
                    }
                }
            }
        }
    };

    private boolean readIntentData() {
        Bundle extr = getIntent().getExtras();
        if (extr == null)
            return false;

        // The forward_msg extra may be absent, which leaves forwardMessage null and the screen in
        // photo mode.
        forwardMessage = (ChatMessageModel) extr.getSerializable("forward_msg");

        List<String> paths = getIntent().getExtras().getStringArrayList(extraPaths);

        // Paths from the intent are appended to the list in the order given.
        if (paths != null && paths.isEmpty() == false) {
            imagePaths.addAll(paths);
        }
        return true;
    }

    @Override
    protected void onCleanup() {
        // Releases the bitmap loader cache, the emoji panel and the local thumbnails, and
        // unregisters the receiver set up in onCreate.
        super.onCleanup();

        if (imageCache != null)
            imageCache.clearCache();

        if (emojiInput != null) {
            emojiInput.release();
        }

        thumbCache.clear();

        LocalBroadcastHelper.unregisterReceiver(shareReceiver);
    }


    @Override
    public void handleBack() {
        // With the emoji panel open, back only closes it and restores resize mode; a further back
        // then asks whether to discard the post.
        if (emojiInput.isVisible()) {
            emojiContainer.setVisibility(View.INVISIBLE);
            emojiInput.hide();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            AlertDialogBuilder.newBuilder(this)
                    .setTitle(R.string.NotificationAlert)
                    .setMessage(R.string.moments_discard)
                    .setPositiveButton(R.string.OK, discardListener)
                    .setNegativeButton(R.string.Cancel, discardListener)
                    .create().show();
        }
    }

    /**
     * Both dialog buttons use this listener; only the positive button dismisses the dialog and
     * finishes the screen.
     */
    DialogInterface.OnClickListener discardListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                dialog.dismiss();
                finish();
            }
        }
    };

    /**
     * Rebuilds the whole grid from imagePaths and then appends the add tile if there is room.
     */
    private void refreshImages() {
        imageFrame.removeAllViews();

        for (int i = 0; i < imagePaths.size(); ++i) {
            String path = imagePaths.get(i);
            ImageViewEx view = createImageView(i);

            Bitmap bitmap = null;

            SoftReference<Bitmap> sb;
            // Looks in the shared soft-reference memory cache first, locking the map while
            // reading; a collected reference falls through to thumbCache.
            synchronized (BitmapLoader.MemoryCache.cache) {
                sb = BitmapLoader.MemoryCache.cache.get(path);
            }
            if (sb != null) {
                bitmap = sb.get();
            }

            if (bitmap == null) {
                bitmap = thumbCache.get(path);
            }

            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else if (BitmapProcessor.readRotation(new File(path)) != 0) {
                if (imageCache == null) {
                    // The loader is created lazily the first time one is needed, and onCleanup
                    // clears it.
                    imageCache = new BitmapLoader(this, null, null);
                }
                bitmap = BitmapLoader.getBitmapByWidth(path, thumbSize, 0, thumbSize);
                if (bitmap != null) {
                    thumbCache.put(path, bitmap);
                    view.setImageBitmap(bitmap);
                } else {
                    view.setImageResource(R.drawable.backgroud_loading);
                }
            } else {
                view.loadImage(path, thumbSize, thumbSize);
            }

            // The tag tells imageClickListener which photo was tapped.
            view.setTag(i);
            view.setOnClickListener(imageClickListener);

            imageFrame.addView(view);
        }

        int size = imagePaths.size();
        // Post is enabled only while at least one photo is attached.
        findMenuItem(postActionId).setEnabled(size > 0 ? true : false);

        // The add tile's tag equals the photo count, which the click listener reads as a request
        // for more photos; at nine photos no add tile is drawn.
        if (size < maxPhotos) {
            ImageViewEx view = createImageView(size);
            view.setImageResource(R.drawable.selector_btn_add);
            view.setOnClickListener(imageClickListener);
            view.setTag(size);
            imageFrame.addView(view);
        }
    }

    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer index = (Integer) v.getTag();
            CocoBaseActivity.hideIME(editText);

            // Only the add tile has an index equal to the photo count, so every other tap opens
            // the browser at the tapped photo.
            if (index == imagePaths.size()) {
                showPhotoChooser();
            } else {
                Intent intent = new Intent(SnsUploadActivity.this, SnsUploadBrowseActivity.class);

                // Paths are wrapped as ImageBlob for the browse screen; deletions made there come
                // back through DELETE_BROWSE_PHOTO_ACTION.
                ArrayList<ImageBlob> pathList = new ArrayList<ImageBlob>(imagePaths.size());
                for (String path : imagePaths) {
                    ImageBlob imgBlob = new ImageBlob();
                    imgBlob.imgUrl = path;
                    pathList.add(imgBlob);
                }
                intent.putParcelableArrayListExtra(extraBrowsePaths, pathList);
                intent.putExtra(extraBrowseIndex, index);
                intent.putExtra(extraBrowseFrom, 1);//浏览位置
                startActivity(intent);
            }
        }
    };

    private ChatMessageModel forwardMessage;

    private void showWebclip() {
        // The web clip preview replaces the photo grid; its text is the title, else the
        // description, else the URL.
        View frame = findViewById(R.id.web_frame);
        SimpleDraweeView imgIcon = (SimpleDraweeView) findViewById(R.id.web_icon);
        TextView txtDesc = (TextView) findViewById(R.id.web_desc);
        imageFrame.setVisibility(View.GONE);
        frame.setVisibility(View.VISIBLE);
        WebclipChatMessage message = (WebclipChatMessage) forwardMessage;
        ImageHelper.loadImage(imgIcon, message.getImage());
        if (TextUtils.isEmpty(message.getTitle()) == false) {
            txtDesc.setText(message.getTitle());
        } else if (TextUtils.isEmpty(message.getDescription()) == false) {
            txtDesc.setText(message.getDescription());
        } else {
            txtDesc.setText(message.getUrl());
        }
    }

    protected void showPhotoChooser() {
        ActionSheet dlg = ActionSheetFactory.create(getActivityContext());
        dlg.addItem(3, R.string.take_photo);
        dlg.addItem(4, R.string.choose_photo);
        dlg.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemClick(Context context, int itemId) {
                switch (itemId) {
                    case 4:
                        // The gallery picker is given the current photo count; the 8030 case in
                        // onActivityResult reads back a list of chosen files.
                        photoPicker.requestGalleryPick(imagePaths.size());
                        break;
                    case 3:
                        // The camera request code depends on SdkHelper.isReady(): a result with
                        // 8042 is parsed through parseActivityResult, while one with 8031 is read
                        // from the picker's current file.
                        if (SdkHelper.isReady())
                            photoPicker.requestPhoto(8042);
                        else
                            photoPicker.requestPhoto(8031);
                        break;
                }
            }
        });
        dlg.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled, so cancelled picks leave the state unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 8031:
                case 8042: {
                    File img = null;

                    if (requestCode == 8031) {
                        img = photoPicker.getCurrentFile();
                    } else {
                        SdkHelper.ClipInfo info = photoPicker.parseActivityResult(requestCode, resultCode, data);
                        if (info != null)
                            img = info.file;
                    }

                    // A missing or nonexistent file sends the no-sdcard broadcast and adds
                    // nothing.
                    if (img == null || !img.exists()) {
                        LocalBroadcastHelper.sendNoSdcardBroadcast();
                        return;
                    }

                    imagePaths.add(img.getAbsolutePath());
                    // In landscape the thread sleeps 400 ms and the grid refresh is posted 100 ms
                    // later; in portrait it refreshes at once.
                    if (isLandscape) {
                        try {
                            Thread.sleep(400);
                        } catch (Exception e) {
                        }
                        postDelayedSafely(new Runnable() {
                            @Override
                            public void run() {
                                refreshImages();
                            }
                        }, 100);
                    } else {
                        refreshImages();
                    }
                    break;
                }
                case 8030:
                    if (data != null) {
                        // Chosen gallery files are appended in the order returned, and the grid is
                        // redrawn only if the list is non-empty.
                        ArrayList<String> list = data.getStringArrayListExtra("KEY_PHOTO_MULTIPLE_FILES");
                        if (list != null && !list.isEmpty()) {
                            imagePaths.addAll(list);
                            refreshImages();
                        }
                    }
                    break;
                case 102:
                    applyShareSettings(data);
                    break;
            }
        }
    }

    /**
     * Joins the users' display names with commas, then cuts off the trailing comma; ids for users
     * x and y yield "x,y", and an empty list yields "".
     */
    private String formatShareNames(List<Long> userIds) {
        if (userIds == null || userIds.size() == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (Long userId : userIds) {
            sb.append(UserDataManager.getUser(userId).getDisplayName());
            sb.append(',');
        }
        return sb.substring(0, sb.length() - 1);
    }

    private void updateShareLabel() {
        if (shareType == 0) {
            iconShareFlag.setImageResource(R.drawable.ic_share_black_24px);
            shareLabel.setText(getResources().getText(R.string.All));
        } else if (shareType == 1) {
            iconShareFlag.setImageResource(R.drawable.ic_share_blue_24px);
            shareLabel.setText(getResources().getText(R.string.baba_moments_private));
        } else if (shareType == 2) {
            iconShareFlag.setImageResource(R.drawable.ic_share_blue_24px);
            shareLabel.setText(formatShareNames(shareUserIds));
        } else if (shareType == 3) {
            iconShareFlag.setImageResource(R.drawable.ic_share_blue_24px);
            shareLabel.setText(getResources().getString(R.string.baba_moments_exclude_selected, formatShareNames(shareUserIds)));
        }
    }

    /**
     * Null data leaves the audience unchanged; otherwise the type is read, defaulting to 0, the
     * user list is replaced and the label is redrawn.
     */
    private void applyShareSettings(Intent data) {
        if (data == null)
            return;

        shareType = data.getIntExtra(extraShareToType, 0);
        shareUserIds.clear();

        long[] userIds = data.getLongArrayExtra(extraShareToData);
        if (userIds != null && userIds.length != 0) {
            for (int i = 0; i < userIds.length; i++) {
                shareUserIds.add(userIds[i]);
            }
        }
        updateShareLabel();
    }

    /**
     * Places a tile by absolute margins on a fixed grid; at width 1080 and pitch 234 there are 4
     * columns, so index 5 lands on row 2, column 1, at x 234 and y 234.
     */
    private ImageViewEx createImageView(int index) {
        ImageViewEx view = new ImageViewEx(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(thumbSize, thumbSize);
        int cols = screenWidth / (thumbSize + photoGap);
        int row = (int) Math.ceil((float) (index + 1) / (float) cols);
        int col = index % cols;
        int x = col * (thumbSize + photoGap);
        int y = (row - 1) * (thumbSize + photoGap);
        // In right-to-left layouts the tile is anchored to the right edge and x becomes a right
        // margin, mirroring the grid.
        if (LanguageManager.isRtl()) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.setMargins(0, y, x, 0);
        } else {
            params.setMargins(x, y, 0, 0);
        }
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(params);
        return view;
    }

    @SuppressLint("NewApi")
    @Override
    public void onRectChanged(int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Resizes that happen while the screen is not active are ignored.
        if (!isActiveState())
            return;

        // The gap between the two reported values is taken as the keyboard change; a gap under
        // 50dp is treated as an ordinary layout change.
        int delta = oldBottom - oldTop;
        if (Math.abs(delta) < keyboardThreshold) {
            return;
        }

        // The keyboard height is stored only when both values are positive and bottom exceeds top,
        // so a negative gap never overwrites it.
        if (oldBottom > 0 && oldTop > 0 && oldBottom > oldTop) {
            keyboardHeight = delta;
        }

        // A gap above the threshold means the keyboard opened, for example 600 px against 150 px
        // at density 3; a negative gap means it closed.
        keyboardShown = delta > keyboardThreshold;
        if (keyboardShown) {
            showEmojiBar();
        } else {
            AZusLog.e("SnsUploadActivity", "ime off ime off");
            // When the keyboard closes, the bar is hidden after 180 ms, unless the emoji panel is
            // open and has taken the keyboard's place.
            if (!emojiInput.isVisible()) {
                hideEmojiBarDelayed();
            }
        }
    }

    /**
     * The icon is swapped first to show the other input: the keypad icon while the panel is open,
     * the emoticon icon otherwise. Opening sizes the panel by keyboardHeight; closing hides the
     * keyboard and then the panel after 250 ms.
     */
    private void toggleEmoji() {
        if (emojiButton != null) {
            if (emojiInput.isVisible()) {
                emojiButton.setImageResource(R.drawable.chatting_btn_emoticon);
            } else {
                emojiButton.setImageResource(R.drawable.chatting_btn_keypad);
            }
        }
        if (emojiInput != null) {
            if (!emojiInput.isVisible()) {
                emojiInput.toggle(editText, keyboardHeight);
            } else {
                hideIME(editText);
                postDelayedSafely(new Runnable() {
                    @Override
                    public void run() {
                        emojiInput.hide();
                    }
                }, 250);
            }
        }
    }

    private void showEmojiBar() {
        emojiButton.setImageResource(R.drawable.chatting_btn_emoticon);
        emojiContainer.setVisibility(View.VISIBLE);
    }

    private void hideEmojiBarDelayed() {
        postDelayedSafely(new Runnable() {
            @Override
            public void run() {
                emojiContainer.setVisibility(View.INVISIBLE);
            }
        }, 180);
    }

    /**
     * onTextChanged records where the last edit started and how many characters it inserted, so
     * afterTextChanged can add emoji spans for just that range.
     */
    private TextWatcher contentWatcher = new TextWatcher() {
        private int lastStart = 0;
        private int lastCount = 0;
        private boolean truncating = false;
        private int maxLength = 500;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            lastStart = start;
            lastCount = count;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = editText.getText().toString();

            int len = content.length();
            if (len > 0) {
                // Over 200 characters the whole text is re-rendered as an emoji spannable; the
                // truncating flag makes the nested afterTextChanged run by setText reset the flag
                // instead of rendering again.
                if (content.length() > 200) {
                    if (truncating == false) {
                        truncating = true;
                        int pos = editText.getSelectionStart();
                        editText.setText(EmojiManager.toEmojiSpannable(content, editText));

                        // The cursor goes back to its old position when that still lies inside the
                        // text, otherwise to the end.
                        if (pos >= 0 && pos < content.length()) {
                            editText.setSelection(pos);
                        } else {
                            editText.setSelection(content.length());
                        }
                    } else {
                        truncating = false;
                    }
                } else {
                    truncating = false;
                    // At 200 characters or fewer, only the range inserted by the last edit gets
                    // emoji spans.
                    EmojiManager.addEmojiSpansInRange(editText, lastStart, lastStart + lastCount);
                }
            }
        }


    };
}
