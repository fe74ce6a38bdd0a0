/*
 * Shows the signed-in user's profile for editing: avatar, name and status. Tapping the name or the
 * status row of the profile layout starts a separate activity, while tapping the avatar or the
 * status text view opens a photo menu that sends the user to the gallery or the camera through
 * PictureHelper. Results reach the helper through onActivityResult, and setPicture receives the
 * chosen file. It stores the local file as the avatar at once, marks the user unsynced, starts the
 * upload and redraws. The upload callback then swaps the local paths for the server URLs and
 * clears the unsynced tag, or shows an error and leaves the user unsynced. If no user is signed in
 * at view creation or on resume, the fragment finishes.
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
import com.braranor.baba.BabaAppRuntime;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.base.SomaActionbarBaseFragment;
import com.braranor.cocovoice.activity.helper.UserSyncHelper;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.bizlogicservice.SomaVoipManager;
import com.braranor.cocovoice.bizlogicservice.http.UploadPhotoHttpRequest;
import com.braranor.cocovoice.bizlogicservice.impl.UserRPCRequestServicelmpl;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.uiwidget.ProfileInfoLayout;
import com.braranor.cocovoice.uiwidget.dialog.CocoContextMenu;
import com.braranor.cocovoice.uiwidget.dialog.ICocoContextMenu;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.ImageManager;
import com.braranor.cocovoice.utils.PictureCallback;
import com.braranor.cocovoice.utils.PictureHelper;
import com.braranor.cocovoice.utils.ShareHelper;
import com.braranor.cocovoice.utils.device.ScreenTool;

import java.io.File;

public class SettingEditProfileFragment extends SomaActionbarBaseFragment implements ProfileInfoLayout.ProfileEditListener ,PictureCallback{

    private static final String TAG = SettingEditProfileFragment.class.getSimpleName();
    private TextView statusTv;
    private ImageViewEx avatarView;// 头像
    private ImageView editIcon;// 修改信息编辑器
    private ProfileInfoLayout profileInfoLayout;
    private RelativeLayout centerLayout;
    private PictureHelper pictureHelper = null;
    private CurrentUser currentUser = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before the views, so it exists whenever onActivityResult forwards a
        // result to it.
        pictureHelper = new PictureHelper(this.context, this, this);
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedState) {
        View layoutView = super.onCreateView(aInflater, aContainer, aSavedState);

        setSubContentView(R.layout.activity_baba_editprofile);
        initViews(layoutView);
        loadCurrentUser();
        bindListeners();
        return layoutView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user is reloaded on every resume so that a name or status changed in the other
        // activities shows on return.
        currentUser = LoginedUserMgr.getCurrentLoginedUser();
        if (currentUser != null) {
            profileInfoLayout.setStatusEditable(currentUser.getDisPlayNote(), true);
            profileInfoLayout.setName(currentUser.getNickName(), true);
        }else{
            finish();
        }
    }

    private void initViews(View layoutView) {
        setTitle(R.string.Profile);
        setLeftButtonBack(true);
        statusTv = (TextView) layoutView.findViewById(R.id.editprofile_tv);
        avatarView = (ImageViewEx) layoutView.findViewById(R.id.editprofile_avatar);
        editIcon = (ImageView) layoutView.findViewById(R.id.editprofile_edit);
        this.profileInfoLayout  = (ProfileInfoLayout) layoutView.findViewById(R.id.editprofile_info_layout);
        centerLayout = (RelativeLayout) layoutView.findViewById(R.id.editprofile_center);
        // Screen width minus two 14 dp margins becomes the height of the center area; if
        // dip2px(14) returns 42 on a 1080-pixel screen, the height is 1080 - 84 = 996.
        int screenWidth = (int) (ScreenTool.getScreenWidth() - 2.0F * HelperFunc.dip2px(14.0F));
        centerLayout.getLayoutParams().height = screenWidth;
    }

    private void loadCurrentUser() {
        currentUser = LoginedUserMgr.getCurrentLoginedUser();
        if (currentUser == null) {
            // Without a signed-in user the fragment closes and the avatar is not loaded.
            finish();
        }else {
            loadAvatar();
        }
    }

    private void bindListeners() {
        profileInfoLayout.setEditOnClick(this);
        statusTv.setOnClickListener(clickListener);
        avatarView.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both the status text view and the avatar open the same photo menu.
            switch (v.getId()) {
            case R.id.editprofile_tv:
                showPhotoMenu();
                break;
            case R.id.editprofile_avatar:
                showPhotoMenu();
                break;
            }

        }
    };

    private void loadAvatar() {
        // The default large avatar image is passed as the placeholder drawable.
        avatarView.loadImage(currentUser.getAvatarUrl(), getResources().getDrawable(R.drawable.default_avatar_big));
    }

    @Override
    public void onStatusClick() {
        startActivity(new Intent(getContext(), SettingSelectStatusActivity.class));

    }

    @Override
    public void onNameClick()   {
        startActivity(new Intent(getContext(), EnterYourNameActivity.class));
    }

    private void showPhotoMenu() {
        ICocoContextMenu menu = CocoContextMenu.createContextMenu(getContext());
        menu.setHeaderTitle(R.string.Photo);
        menu.addItem(0, R.string.baba_photo_gallery);
        // The gallery item is always offered, but the camera item only outside a group call room.
        if (!SomaVoipManager.getInstance().isInGroupCallRoom()) {
            menu.addItem(1, R.string.send_photo_camera);
        }
        menu.setCocoMenuItemClickListener(new ICocoContextMenu.ICocoContextMenuItemClickListener() {
            @Override
            public void onCocoContextMenuItemClick(Context aContext, int aMenuItem) {
                switch (aMenuItem) {
                case 0:
                    // Both choices set updateChecked before handing over to the picture helper.
                    CocoBaseActivity.updateChecked.set(true);
                    pictureHelper.pickPicture();
                    break;
                case 1:
                    CocoBaseActivity.updateChecked.set(true);
                    pictureHelper.takePhoto();
                    break;
                default:
                    break;
                }
            }
        });
        menu.show();
    }

    @Override
    public void setPicture(File aFile,ChatMessageModel relatedMsg) {
        // A null file is logged and ignored, and without a current user nothing is changed.
        if (aFile == null) {
            AZusLog.e(TAG, "setPicture f==null");
            return;
        }
        if (currentUser == null) {
            return;
        }
        // When zoomAvatar returns null, nothing is stored and no upload starts.
        String previewUrl = HelperFunc.zoomAvatar(aFile.getAbsolutePath());
        if (previewUrl != null) {
            // The local paths and the server time are saved and the user is marked unsynced before
            // the upload, so the new avatar shows even if the upload fails.
            currentUser.setAvatarPrevUrl(previewUrl);
            currentUser.setAvatarUrl(aFile.getAbsolutePath());
            currentUser.setAvatarUpdatedTime(BabaAppRuntime.getInstance().getServerTimeMillisecond());

            UserSyncHelper.setUnsyncUser(currentUser);
            LoginedUserMgr.setCurrentLoginedUser(currentUser);

            UploadPhotoHttpRequest req = new UploadPhotoHttpRequest(1, aFile.getAbsolutePath(), uploadCallBack);
            req.aPostFile();
            // The avatar reload is queued through post, and it is skipped if the user field is
            // null by the time it runs.
            post(new Runnable() {
                @Override
                public void run() {
                    if (currentUser != null) {
                        loadAvatar();
                    }
                }
            });

            // The share counter is raised only when the config check passes.
            if (SomaConfigMgr.getInstance().checkUpdateAvator()) {
                ShareHelper.addCount("update_avator");
            }
        }

    }

    UploadPhotoHttpRequest.CocoAsyncUploadCallBack uploadCallBack = new UploadPhotoHttpRequest.CocoAsyncUploadCallBack() {
        @Override
        public void publishProgress(long newposition, long total) {
        }

        @Override
        public void processResult(boolean severuploaded, String sourceFile, String fileUrl, String previewUrl) {
            // The loading dialog is hidden in both branches.
            hideLoadingDialog();
            if (severuploaded) {
                // The user is read again from the manager instead of the field, and the server URL
                // and the preview URL from ImageManager replace the local paths before the
                // unsynced tag is cleared.
                CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
                if (currentUser != null) {
                    String url = fileUrl;
                    String prevUrl = ImageManager.getAvatarPreUrl(fileUrl);
                    currentUser.setAvatarPrevUrl(prevUrl);
                    currentUser.setAvatarUrl(url);
                    LoginedUserMgr.setCurrentLoginedUser(currentUser);
                    UserSyncHelper.clearUnsyncUserTag(true);
                    CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent("action_updateavatar_end"), "extra_errcode", 165);
                }
            } else {
                // If the server did not record the avatar, the returned URLs are passed to the
                // updateAvatar request.
                UserRPCRequestServicelmpl.getInstance().updateAvatar(fileUrl, previewUrl);
            }
        }

        @Override
        public void processFailed(int failType) {
            // On failure the error is shown, and the user keeps the local avatar, gets a fresh
            // update time and stays marked unsynced.
            showUploadError(failType);
            CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
            if (currentUser == null) {
                return;
            }
            currentUser.setAvatarUpdatedTime(BabaAppRuntime.getInstance().getServerTimeMillisecond());
            LoginedUserMgr.setCurrentLoginedUser(currentUser);
            UserSyncHelper.setUnsyncUser(currentUser);
        }
    };

    private void showUploadError(final int failType) {
        post(new Runnable() {
            @Override
            public void run() {
                hideLoadingDialog();
                // The message is the network error text followed by the failure type in
                // parentheses, so type 3 ends in "(3)".
                showError(getContext().getResources().getString(R.string.network_error) + "(" + failType + ")");
            }
        });
    }

    @Override
    public ChatMessageModel getRelatedMessage() {
        // No chat message is tied to an avatar picture.
        return null;
    }

    @Override
    public Integer[] needCropImage( File _file) {
        // Returns the same pair, 720 and 720, for every file; the file argument is not read.
        return new Integer[]{720,720};
    }

    @Override
    public void setOriginalPicture(String _file,ChatMessageModel relatedMsg) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AZusLog.e(TAG, "onActivityResult");
        if (pictureHelper != null) {
            pictureHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getFragmentIndex() {
        return SomaFragmentPageUtil.FRAGMENT_SETTING_EDIT;
    }
}
