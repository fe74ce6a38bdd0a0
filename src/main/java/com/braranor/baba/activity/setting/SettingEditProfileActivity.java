/*
 * Profile editing screen: a square center area with the avatar, plus a ProfileInfoLayout showing
 * the name and status. onCreate binds the views, loads the current user and creates PhotoPicker,
 * then attaches the click listeners. onResume re-reads the user each time the screen returns, so
 * edits made in SettingSelectStatusActivity or EnterYourNameActivity appear. Tapping the header or
 * the avatar opens the gallery or camera menu. PhotoPicker calls onPhotoPicked after
 * onActivityResult is forwarded to it. That stores the new avatar on the user, uploads it and
 * reloads the image from the local file. The upload result only dismisses the waiting dialog.
 */
package com.braranor.baba.activity.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.cache.UnsyncUserStore;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.bizlogicservice.upload.AvatarUploadTask;
import com.braranor.cocovoice.bizlogicservice.upload.UploadListener;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.uiwidget.ProfileInfoLayout.ProfileEditListener;
import com.braranor.cocovoice.uiwidget.ProfileInfoLayout;
import com.braranor.cocovoice.uiwidget.RoundedImageView;
import com.braranor.cocovoice.uiwidget.dialog.DialogBuilder;
import com.braranor.cocovoice.uiwidget.dialog.DialogFactory;
import com.braranor.cocovoice.utils.Analytics;
import com.braranor.cocovoice.utils.DisplayUtils;
import com.braranor.cocovoice.utils.PhotoPickListener;
import com.braranor.cocovoice.utils.PhotoPicker;
import com.braranor.cocovoice.utils.screen.ScreenSize;

import java.io.File;

public class SettingEditProfileActivity extends BaseActivity implements ProfileEditListener, PhotoPickListener {
    private static final String TAG = SettingEditProfileActivity.class.getSimpleName();
    
    private TextView headerTextView;
    private RoundedImageView avatarView;
    private ImageView editIcon;
    private ProfileInfoLayout infoLayout;
    private RelativeLayout centerLayout;


    PhotoPicker photoPicker = null;
    /**
     * Reloaded from LoginedUserManager in loadUser and again in every onResume. Methods that use
     * it assume it is non-null once those have run.
     */
    CurrentUser currentUser = null; 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateAndAddView(R.layout.activity_baba_editprofile);
        initViews();
        loadUser();
        bindClicks();
    }

    /**
     * Runs after onCreate and on every return from the name or status screens. It re-reads the
     * user so the latest nickname and note show, and finishes when the user has gone.
     */
    @Override
    protected void onResume() {
        super.onResume();
        currentUser = LoginedUserManager.getCurrentUser();
        if(currentUser != null) {
            // Both fields are passed true, which keeps them editable so taps reach onStatusClick
            // and onNameClick.
            infoLayout.setStatusEditable(currentUser.getDisPlayNote(),true);
            infoLayout.setName(currentUser.getNickName(),true);
        }else{
            finish();
        }
    }

    private void initViews() {
        setTitle(R.string.Profile);

        setBackNavigation(true);
        headerTextView = (TextView) findViewById(R.id.editprofile_tv);
        avatarView = (RoundedImageView) findViewById(R.id.editprofile_avatar);
        editIcon = (ImageView) findViewById(R.id.editprofile_edit);
        infoLayout = (ProfileInfoLayout) findViewById(R.id.editprofile_info_layout);
        centerLayout = (RelativeLayout) findViewById(R.id.editprofile_center);

        // Makes the center area as tall as the screen is wide minus 14 dp of margin on each side,
        // giving a square. Example: a 1080 px wide screen at 3 px per dp gives 1080 - 42 * 2 = 996
        // px.
        int centerLayoutHeight = (int) (ScreenSize.getWidth() - DisplayUtils.dpToPx(14)*2);
        centerLayout.getLayoutParams().height = centerLayoutHeight;

    }

    private void loadUser() {
        currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null) {
            // finish() does not stop onCreate, so bindClicks still runs; photoPicker stays null
            // when there is no user.
            finish();
        } else { 
            photoPicker = new PhotoPicker(this, this);
            refreshAvatar();
        }
    }

    private void bindClicks() {
        // This activity is the ProfileEditListener, so status and name taps arrive at
        // onStatusClick and onNameClick.
        infoLayout.setEditOnClick(this);
        headerTextView.setOnClickListener(avatarClickListener);
        avatarView.setOnClickListener(avatarClickListener);
    }

    View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPhotoMenu();
        }
    };

    /**
     * Each handled result ends in notifyUploadResult, which only dismisses the waiting dialog. The
     * avatar was already shown from the local file in onPhotoPicked, so success needs no reload.
     * Result codes other than these three do nothing.
     */
    UploadListener uploadListener = new UploadListener() {
        @Override
        public void onPhotoUploadFinished(int result, String fromPath, String rspFileName, long l1, long l2) {

            switch (result) {
                case EXCEPTION:
                    notifyUploadResult(-1);
                    break;
                case FILE404:
                    notifyUploadResult( 405);
                    break;
                case OK:
                    notifyUploadResult(0);
                    break;
            }

        }
    };

    /**
     * Unlike the checks elsewhere, this needs currentUser to be non-null. Both callers only reach
     * it after a user was found.
     */
    final void refreshAvatar() {
        avatarView.loadImage(currentUser.getAvatarUrl(), getResources().getDrawable(R.drawable.default_avatar_big));
    }

    @Override
    public void onStatusClick() {
        // The status picked there is shown on return because onResume rebuilds infoLayout from the
        // current user.
        startActivity(new Intent(this, SettingSelectStatusActivity.class));
    }

    @Override
    public void onNameClick() {
        startActivity(new Intent(this, EnterYourNameActivity.class));
    }

    final void showPhotoMenu() {
        DialogBuilder dialogBuilder = DialogFactory.create(this);
        dialogBuilder.setTitle(R.string.Photo);
        dialogBuilder.addItem(0, R.string.baba_photo_gallery);

        // The camera item (id 1) is offered only when no group call is active; the gallery item
        // (id 0) is always present.
        if (!(CallStateManager.getInstance().isGroupCallActive())) {
            dialogBuilder.addItem(1, R.string.send_photo_camera);
        }

        dialogBuilder.setOnItemClickListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: {
                        photoPicker.pickFromGallery();
                        break;
                    }
                    case 1: {
                        photoPicker.takePhoto();
                        break;
                    }
                }
            }
        });
        dialogBuilder.show();
    }

    /**
     * A null file is only logged, and a failed preview leaves the user unchanged. Otherwise the
     * preview path, the local file path as avatar URL and the server time are set. The user is
     * then saved to UnsyncUserStore and as current user before the upload starts, so the new
     * avatar shows at once.
     */
    @Override
    public void onPhotoPicked(final File f) {
        if (f == null) {
            AZusLog.e(TAG,"setPicture f==null");
            return;
        }
        if (currentUser == null)
            return;

        String picPrevPath = DisplayUtils.makePreviewImage(f.getAbsolutePath());
        if(picPrevPath == null){
            return;
        }

        currentUser.setAvatarPrevUrl(picPrevPath);
        currentUser.setAvatarUrl(f.getAbsolutePath());
        currentUser.setAvatarUpdatedTime(SessionManager.getInstance().getServerTime());

        // The user is written to both stores before the upload starts, so other screens reading
        // LoginedUserManager see the new avatar immediately.
        UnsyncUserStore.setUnsyncUser(currentUser);
        LoginedUserManager.setCurrentUser(currentUser);

        new AvatarUploadTask(1, f.getAbsolutePath(), uploadListener).start();

        postSafely(new Runnable() {
            @Override
            public void run() {
                refreshAvatar();
            }
        });

        // Analytics is logged only when the remote config flag from SomaConfigManager is on.
        if(SomaConfigManager.getInstance().isTriggerUpdateAvatar()){
            Analytics.logEvent("update_avator");
        }

    }

    /**
     * Dismissing the dialog is posted through postSafely, so it runs through the activity's
     * posting path rather than inline in the upload callback.
     */
    private void notifyUploadResult( int errorCode) {
        postSafely(new Runnable() {
            @Override
            public void run() {
                dismissWaitingDialog();
            }
        });
    }

    @Override
    public Integer[] getPhotoSize(File f) {
        return new Integer[]{720,720};
    }

    @Override
    public void onPhotoSaved(String id) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AZusLog.e(TAG,"onActivityResult");
        if (photoPicker != null) {
            photoPicker.onActivityResult(requestCode, resultCode, data);
        }
    }
}
