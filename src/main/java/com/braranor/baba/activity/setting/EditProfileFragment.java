/*
 * Profile editing screen that shows the current user's avatar, name and status. It also has a
 * QR-code menu item that opens MainTabActivity. Tapping the avatar or its caption opens an action
 * sheet that starts PictureHelper's gallery pick or camera capture. PictureHelper is given this
 * fragment as its listener. In onFileReady, the chosen file becomes the local avatar at once, is
 * stored as unsynced user data and is uploaded with AvatarUploader. The upload callback then
 * either writes the returned URL into the current user or, on failure, asks PropertySyncService to
 * sync the avatar. Taps on the name and status fields open their own activities, and onResume2
 * reloads both fields.
 */
package com.braranor.baba.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.PropertySyncService;
import com.braranor.cocovoice.activity.cache.UnsyncUserStore;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.bizlogicservice.avatar.AvatarUploader;
import com.braranor.cocovoice.bizlogicservice.impl.AccountRequestManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.uiwidget.ProfileInfoLayout;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheetFactory;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.ChatMediaListener;
import com.braranor.cocovoice.utils.DisplayUtils;
import com.braranor.cocovoice.utils.ImageUrlUtils;
import com.braranor.cocovoice.utils.InviteShareHelper;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.PictureHelper;

import java.io.File;

public class EditProfileFragment extends ActionBarBaseFragment implements ProfileInfoLayout.ProfileEditListener, ChatMediaListener {

    private final static String TAG = "i";
    private static int menuId = 1;
    private TextView changeAvatarText;
    private ImageViewEx avatarView;
    private ImageView editIcon;
    private ProfileInfoLayout infoLayout;
    private RelativeLayout centerLayout;
    private PictureHelper avatarPicker = null;
    private CurrentUser currentUser = null;

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        // Created in onCreate2, before createView runs, so the click handlers and
        // onActivityResult2 can use it.
        avatarPicker = new PictureHelper(activity, this, this);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createView(inflater, container, savedInstanceState);
        addCustomView(R.layout.activity_baba_editprofile);
        initViews4(view);
        loadCurrentUser();
        bindListeners();
        return view;
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // Runs on every resume, so a name or status changed in another activity shows up on
        // return. If the user has been logged out, the fragment is closed.
        currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser != null) {
            infoLayout.setStatusEditable(currentUser.getDisPlayNote(), true);
            infoLayout.setName(currentUser.getNickName(), true);
        } else {
            destroyFragment();
        }
    }

    private void initViews4(View view) {
        setTitleRes2(R.string.Profile);
        setNavigationBackVisible(true);
        changeAvatarText = (TextView) view.findViewById(R.id.editprofile_tv);
        avatarView = (ImageViewEx) view.findViewById(R.id.editprofile_avatar);
        editIcon = (ImageView) view.findViewById(R.id.editprofile_edit);
        infoLayout = (ProfileInfoLayout) view.findViewById(R.id.editprofile_info_layout);
        centerLayout = (RelativeLayout) view.findViewById(R.id.editprofile_center);
        // Sets the height of the centre block to the screen width less 14dp on each side. For
        // example, a 1080px-wide screen at density 3 gives 1080 - 42*2 = 996px. The cast truncates
        // any fraction.
        int len = (int) (DisplayUtils.ScreenUtil.getScreenWidth() - AppUtils.dpToPxFloat(14.0f) * 2.0f);
        centerLayout.getLayoutParams().height = len;
        setupMenu();
    }

    private void setupMenu() {
        // Clearing first keeps the QR item from being added twice when the view is created again.
        clearMenuItems();
        addMenuItem(menuId, new MenuItemInfo(menuId, R.string.scan_qr_code, R.drawable.ic_qr_code, 0, new MenuItemListener() {
            @Override
            public void onActionSelected() {
                Intent intent = new Intent();
                intent.setClass(activity, MainTabActivity.class);
                intent.putExtra("key_fragment", 42);
                MainTabActivity.launch(activity, intent);
            }
        }));
        refreshMenu();
    }

    /**
     * With no logged-in user, the fragment is destroyed and the avatar is not loaded. createView
     * still calls bindListeners afterward.
     */
    private void loadCurrentUser() {
        currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null) {
            destroyFragment();
        } else {
            loadAvatar();
        }
    }

    private void bindListeners() {
        infoLayout.setEditOnClick(this);
        changeAvatarText.setOnClickListener(clickListener);
        avatarView.setOnClickListener(clickListener);
    }

    private void loadAvatar() {
        // The big default avatar is shown while the URL loads or when no image is available.
        avatarView.loadImage(currentUser.getAvatarUrl(), getResources2().getDrawable(R.drawable.default_avatar_big));
    }

    @Override
    public void onStatusClick() {
        Intent intent = new Intent(getContext(), SettingSelectStatusActivity.class);
        startActivity2(intent);
    }

    @Override
    public void onNameClick() {
        Intent intent = new Intent(getContext(), EnterYourNameActivity.class);
        startActivity2(intent);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.editprofile_avatar) {
                showAvatarPicker();
            } else if (id == R.id.editprofile_tv) {
                showAvatarPicker();
            }
        }

    };
    AvatarUploader.UploadCallback uploadListener = new AvatarUploader.UploadCallback() {

        @Override
        public void onUploadProgress(long bytesUploaded, long bytesTotal) {
        }

        @Override
        public void onUploadFailed(int errorCode) {
            showNetworkError(errorCode);
            // This reads the latest stored user rather than the field. The server time is stamped
            // as the avatar update time, and the user is saved both as current and as unsynced
            // before PropertySyncService is asked to sync the avatar.
            CurrentUser currentUser = LoginedUserManager.getCurrentUser();
            currentUser.setAvatarUpdatedTime(SessionManager.getInstance().getServerTime());
            LoginedUserManager.setCurrentUser(currentUser);
            UnsyncUserStore.setUnsyncUser(currentUser);
            PropertySyncService.getInstance().requestAvatarSync();
        }

        @Override
        public void onUploadFinished(boolean successful, String fileId, String url,
                               String thumbUrl) {
            dismissLoading();
            if (!successful) {
                AccountRequestManager.getInstance().updateAvatar(url, thumbUrl);
                return;
            }
            // On success, the local file path set in onFileReady is replaced by the server URL,
            // and the preview URL becomes its 200-pixel thumbnail form.
            CurrentUser currentUser = LoginedUserManager.getCurrentUser();
            if (currentUser == null) return;
            currentUser.setAvatarPrevUrl(ImageUrlUtils.toThumbnail200(url));
            currentUser.setAvatarUrl(url);
            LoginedUserManager.setCurrentUser(currentUser);
            UnsyncUserStore.markUserDataUpdated(true);
            Intent intent = new Intent("action_updateavatar_end");
            // Sent with error code 165, the same value ChatsSettingFragment treats as success.
            LocalBroadcastHelper.sendBroadcastWithExtra(intent, "extra_errcode", 165);
        }

    };

    private void showAvatarPicker() {
        ActionSheet sheet = ActionSheetFactory.create(getContext());
        sheet.setTitle(R.string.Photo);
        sheet.addItem(0, R.string.baba_photo_gallery);
        // Gallery (item 0) is always offered. Camera (item 1) is left out while a group call is
        // active, so case 1 can only be reached when no group call is running.
        if (!CallStateManager.getInstance().isGroupCallActive()) {
            sheet.addItem(1, R.string.send_photo_camera);
        }
        sheet.setOnItemClickListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemClick(Context context, int item) {
                switch (item) {
                    case 0:
                        CocoBaseActivity.updateChecked.set(true);
                        avatarPicker.pickPicture();
                        break;
                    case 1:
                        CocoBaseActivity.updateChecked.set(true);
                        avatarPicker.takePhoto();
                        break;
                }
            }
        });
        sheet.show();
    }

    @Override
    public void onFileReady(File f, ChatMessageModel model) {
        // Each early return leaves the user unchanged: a null file, no loaded user, or a thumbnail
        // that could not be created.
        if (f == null) {
            AZusLog.e(TAG, "setPicture f==null");
            return;
        }

        if (currentUser == null) return;
        String newpic = f.getAbsolutePath();
        String thumb = AppUtils.createThumbnail(newpic);
        if (thumb == null) return;
        // The local path and its thumbnail become the avatar before uploading, so the new picture
        // shows at once. The server time stamp and the unsynced copy record the change even if the
        // upload later fails.
        currentUser.setAvatarPrevUrl(thumb);
        currentUser.setAvatarUrl(f.getAbsolutePath());
        currentUser.setAvatarUpdatedTime(SessionManager.getInstance().getServerTime());
        UnsyncUserStore.setUnsyncUser(currentUser);
        LoginedUserManager.setCurrentUser(currentUser);
        // uploadListener receives this upload's progress, failure or finish callbacks.
        AvatarUploader uploaderTask = new AvatarUploader(1, f.getAbsolutePath(), uploadListener);
        uploaderTask.startUpload();
        // Reloads the avatar view from the new local path through the view's message queue,
        // skipping it if the user was cleared in the meantime.
        post(new Runnable() {
            @Override
            public void run() {
                if (currentUser != null) {
                    loadAvatar();
                }
            }
        });

        // Fires the invite trigger with the "update_avator" key only when the config manager
        // enables it.
        if (SomaConfigManager.getInstance().isTriggerUpdateAvatar()) {
            InviteShareHelper.onInviteTriggered("update_avator");
        }
    }

    /**
     * Posts the work so it can be called from the upload callback. The toast shows the error code
     * in brackets. For example, code 7 gives the network-error text followed by "(7)".
     */
    private void showNetworkError(final int errorcode) {
        post(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                postLongToast(getContext().getResources().getString(R.string.network_error) + "(" + errorcode + ")");
            }
        });
    }

    @Override
    public Integer[] getVideoSize(File f) {
        return new Integer[]{720, 720};
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        super.onActivityResult2(requestCode, resultCode, data);
        AZusLog.e(TAG, "onActivityResult");
        if (avatarPicker == null) return;
        // Hands the camera or gallery result to PictureHelper; nothing happens if the helper was
        // never created.
        avatarPicker.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onUrlReady(String videoUrl, ChatMessageModel model) {

    }

    @Override
    public int getFragmentKey() {
        return 6;
    }

    @Override
    public ChatMessageModel getChatMessage() {
        return null;
    }

}
