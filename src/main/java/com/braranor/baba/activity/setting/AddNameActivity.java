/*
 * Lets the logged-in user set a nickname and, optionally, an avatar. onCreate inflates a custom
 * toolbar with a Done button, loads the shared CurrentUser from LoginedUserManager into the editor
 * and attaches the listeners. Done writes the trimmed text as the nickname and hands the user to
 * UnsyncUserStore. A remaining-character counter based on 25 follows the trimmed text and switches
 * the Done button between its enabled and disabled look. Tapping the avatar opens a gallery or
 * camera menu served by PhotoPicker. PhotoPicker reports back through onPhotoPicked once
 * onActivityResult is forwarded to it, and the upload result then arrives on uploadListener.
 */
package com.braranor.baba.activity.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
import com.braranor.cocovoice.uiwidget.RoundedImageView;
import com.braranor.cocovoice.uiwidget.dialog.DialogBuilder;
import com.braranor.cocovoice.uiwidget.dialog.DialogFactory;
import com.braranor.cocovoice.utils.Analytics;
import com.braranor.cocovoice.utils.DisplayUtils;
import com.braranor.cocovoice.utils.PhotoPickListener;
import com.braranor.cocovoice.utils.PhotoPicker;

import java.io.File;

public class AddNameActivity extends BaseActivity implements PhotoPickListener {
    /**
     * Log tag used with AZusLog for the picture and activity-result messages.
     */
    private static final String TAG = AddNameActivity.class.getSimpleName();

    private RoundedImageView avatarView;
    private TextView doneButton;
    EditText statusEditText;
    TextView charCountView;

    /**
     * Created only in loadUser when a logged-in user exists, so it stays null otherwise;
     * onActivityResult checks for that.
     */
    PhotoPicker photoPicker = null;
    CurrentUser currentUser = null;
    /**
     * Set in loadUser to true when the user has a name but no avatar preview path.
     */
    boolean avatarPending = false;


    /**
     * Returning false opts out of the base class's default action bar; setupActionBar inflates its
     * own bar into the toolbar instead.
     */
    protected boolean showsDefaultActionBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateAndAddView(R.layout.activity_add_name); 
        // setupActionBar also looks up the avatar, editor and counter views, so it must run before
        // loadUser and bindListeners, which use them.
        setupActionBar();
        loadUser();
        bindListeners();
    }

    private void setupActionBar() {
        // disable the default up arrow
        setBackNavigation(false);
        // The Done button, the left divider and the title all come from this inflated custom bar,
        // not from the activity layout.
        View view = inflateIntoToolbar(R.layout.custom_action_bar_right_func);
        doneButton =  ((TextView) view.findViewById(R.id.action_bar_right_function_button));
        view.findViewById(R.id.diver_left_view).setVisibility(View.VISIBLE);
        doneButton.setText(R.string.Done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a whitespace-only entry count as empty, so it shows the
                // sStatusTip toast and the screen stays open.
                String newStatus = statusEditText.getText().toString().trim();
                if (TextUtils.isEmpty(newStatus)) {
                    showShortToast(R.string.sStatusTip);
                } else {
                    // The nickname is synced before finish(), so the screen closes only after a
                    // non-empty name has been handed to UnsyncUserStore.
                    currentUser.setNickName(newStatus);
                    UnsyncUserStore.setUnsyncUser(currentUser);
                    showShortToast(R.string.ProfileSuccess);
                    finish();
                }
            }
        });

        // Done starts enabled even before any typing; textWatcher only disables it later, once the
        // trimmed text becomes empty.
        setDoneEnabled(true);

        ((TextView) view.findViewById(R.id.action_bar_title)).setText(R.string.Profile);

        avatarView = (RoundedImageView) findViewById(R.id.editprofile_avatar);
        statusEditText = (EditText) findViewById(R.id.status_editText);
        charCountView = (TextView) findViewById(R.id.status_count_tv);
        // Makes the keyboard show a Done action, which the OnEditorActionListener in bindListeners
        // receives.
        statusEditText .setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    private void loadUser() {
        // With no logged-in user the activity finishes, photoPicker stays null and nothing is
        // prefilled.
        currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null) {
            finish();
        } else { 
            // The counter is computed by hand here because textWatcher is attached only later in
            // bindListeners, so this setText does not trigger it. Example: nickname "Sam" puts the
            // caret after the m and shows 25 - 3 = 22.
            if(!TextUtils.isEmpty(currentUser.getNickName())){
                statusEditText.setText(currentUser.getNickName());
                statusEditText.setSelection(currentUser.getNickName().length());
                int c = 25 - currentUser.getNickName().length();
                charCountView.setText("" + c);
            }

            photoPicker = new PhotoPicker(this, this);

            refreshAvatar();

            // True only when there is no avatar preview path yet and the user name is not empty.
            avatarPending = TextUtils.isEmpty(currentUser.getAvatarPrevUrl()) && !TextUtils.isEmpty(currentUser.getName());
        }
    }

   

    private void bindListeners() {
        avatarView.setOnClickListener(avatarClickListener);
        // On the Done action the button is re-enabled, but the name is submitted only when a
        // KeyEvent accompanies the action and the trimmed text is non-empty. Returning false lets
        // TextView run its own Done handling afterwards.
        statusEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    setDoneEnabled(true);
                    if(event != null) {
                         if (statusEditText.getText()
                                 .toString()
                                 .trim()
                                 .length() > 0) {
                             doneButton.performClick();
                         }
                    }
                }
                return false;
            }
        });
        statusEditText.addTextChangedListener(textWatcher);
    }

    View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPhotoMenu();
        }
    };

    /**
     * Maps the upload outcome onto notifyPictureResult: OK counts as success, EXCEPTION passes -1
     * and FILE404 passes 405. Any other result code does nothing. The UI work is posted through
     * postSafely inside notifyPictureResult.
     */
    UploadListener uploadListener = new UploadListener() {
        @Override
        public void onPhotoUploadFinished(int result, String fromPath, String rspFileName, long l1, long l2) {

            switch (result) {
                case EXCEPTION:
                    notifyPictureResult(false, -1);
                    break;
                case FILE404:
                    notifyPictureResult(false, 405);
                    break;
                case OK:
                    notifyPictureResult(true, 0);
                    break;
            }
        }
    };

    /**
     * Checks for a null view and user because it also runs from posted runnables. It falls back to
     * default_avatar_big when the URL does not load.
     */
    final void refreshAvatar() {
        if (avatarView != null && currentUser != null) {
            avatarView.loadImage(currentUser.getAvatarUrl(), getResources().getDrawable(R.drawable.default_avatar_big));
        }
    }

    /**
     * The camera item (id 1) is offered only while no group call is active. The gallery item (id
     * 0) is always shown, and the ids select the PhotoPicker call below.
     */
    final void showPhotoMenu() {
        DialogBuilder dialogBuilder = DialogFactory.create(this);
        dialogBuilder.setTitle(R.string.Photo);
        dialogBuilder.addItem(0, R.string.baba_photo_gallery);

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

    @Override
    public void onPhotoPicked(final File f) {
        if (f == null) {
            notifyPictureResult(false, -1);
            AZusLog.e(TAG, "setPicture f==null");
            return;
        }
        if (currentUser == null)
            return;

        String picPrevPath = DisplayUtils.makePreviewImage(f.getAbsolutePath());
        if(picPrevPath == null){
            return;
        }
        // The avatar URL becomes the local absolute path, so refreshAvatar can show the picked
        // image before the upload finishes.
        currentUser.setAvatarPrevUrl(picPrevPath);
        currentUser.setAvatarUrl(f.getAbsolutePath());
        currentUser.setAvatarUpdatedTime(SessionManager.getInstance().getServerTime());

        // The updated user goes into the unsynced store and also becomes the current user, so
        // LoginedUserManager returns the new avatar data right away.
        UnsyncUserStore.setUnsyncUser(currentUser);
        LoginedUserManager.setCurrentUser(currentUser);

        // The upload starts only after the user record has been updated; its outcome comes back
        // through uploadListener.
        new AvatarUploadTask(1, f.getAbsolutePath(), uploadListener).start();

        postSafely(new Runnable() {
            @Override
            public void run() {
                refreshAvatar();
            }
        });

        // The analytics event is logged only when the remote config flag from SomaConfigManager is
        // on.
        if(SomaConfigManager.getInstance().isTriggerUpdateAvatar()){
            Analytics.logEvent("update_avator");
        }

    }

    /**
     * The flag is copied into a final local for the anonymous Runnable. On success the avatar
     * reloads, and in every case the waiting dialog is dismissed on the posted runnable.
     */
    private void notifyPictureResult(boolean isok, int errorCode) {
        final boolean tmp = isok;
        postSafely(new Runnable() {
            @Override
            public void run() {
                if (tmp)
                    refreshAvatar();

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

    /**
     * setBounds is required because setCompoundDrawables draws with the drawable's bounds; without
     * it the icon would have empty bounds and not show.
     */
    private void setDoneEnabled(boolean enabled) {
        doneButton.setEnabled(enabled);
        Drawable icon = null;
        if (enabled) {
            doneButton.setTextColor(getResources().getColor(R.color.white));
            icon = getResources().getDrawable(R.drawable.nav_icon_choose);
        } else {
            doneButton.setTextColor(getResources().getColor(R.color.color_5da89e));
            icon = getResources().getDrawable(R.drawable.nav_icon_choose_disable);
        }

        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        doneButton.setCompoundDrawables(icon, null, null, null);

    }

    /**
     * Recomputes the counter from the trimmed text after each edit. For empty text Done is
     * disabled and the counter reads 0, not 25. For "Alexander" it reads 25 - 9 = 16. For 30
     * characters the result is -5, which is clamped to 0, and the editor is tagged "LimitExceed".
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            String str = statusEditText.getText().toString().trim();
            int c = 0;
            if (TextUtils.isEmpty(str)) {
                setDoneEnabled(false);
            } else {
                setDoneEnabled(true);
                int len = str.length();
                c = 25 - len;
            }
            if (c < 0) {
                statusEditText.setTag("LimitExceed");
                c = 0;
            }
            charCountView.setText(c + "");

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };
}
