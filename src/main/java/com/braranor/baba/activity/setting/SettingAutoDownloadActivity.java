/*
 * Shows the user's auto-download choice for six media kinds and lets the user change each one.
 * Each row shows the label at its stored option index in autoDownloadChoices. Tapping a row opens
 * a single-choice dialog, and the pick goes to UserDataManager.requestUserRange behind a loading
 * indicator; the reset row calls UserDataManager.refreshUsers. Both requests are answered by local
 * broadcasts that hide the loading and, on success, redraw the rows from UserPrefs, or on failure
 * show a network error dialog with the returned code.
 */
package com.braranor.baba.activity.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.selvevik.javaserver.accountapp.proto.EBabaAutoDownloadSettingType;

public class SettingAutoDownloadActivity extends BaseActivity
{
    private TextView photosText;
    private TextView videoText;
    private TextView originalPhotoText;
    private TextView gifText;
    private TextView musicText;
    private TextView fileText;
    /**
     * Kept so that a tap while a dialog is already showing reuses it instead of stacking a second
     * one.
     */
    private AlertDialog choiceDialog;
    
    public SettingAutoDownloadActivity() {
        this.choiceDialog = null;
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setTitle(R.string.baba_settings_autodl);
        this.inflateAndAddView(R.layout.settings_auto_download);
        this.setBackNavigation(true);
        this.photosText = (TextView)this.findViewById(R.id.row_photos_text2);
        this.videoText = (TextView)this.findViewById(R.id.row_video_text2);
        this.originalPhotoText = (TextView)this.findViewById(R.id.row_original_photo_text2);
        this.gifText = (TextView)this.findViewById(R.id.row_gif_text2);
        this.musicText = (TextView)this.findViewById(R.id.row_music_text2);
        this.fileText = (TextView)this.findViewById(R.id.row_file_text2);
        // Fills the rows from UserPrefs before any request, so the screen opens with the stored
        // choices.
        this.refreshSettings();
        this.findViewById(R.id.row_photos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                SettingAutoDownloadActivity.this.showChoiceDialog(EBabaAutoDownloadSettingType.EBabaAutoDownloadSettingType_PHOTO.getValue());
            }
        });
        this.findViewById(R.id.row_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                SettingAutoDownloadActivity.this.showChoiceDialog(EBabaAutoDownloadSettingType.EBabaAutoDownloadSettingType_VIDEO.getValue());
            }
        });
        this.findViewById(R.id.row_original_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                SettingAutoDownloadActivity.this.showChoiceDialog(EBabaAutoDownloadSettingType.EBabaAutoDownloadSettingType_FULL_IMAGE.getValue());
            }
        });
        this.findViewById(R.id.row_gif).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                SettingAutoDownloadActivity.this.showChoiceDialog(EBabaAutoDownloadSettingType.EBabaAutoDownloadSettingType_GIF.getValue());
            }
        });
        this.findViewById(R.id.row_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                SettingAutoDownloadActivity.this.showChoiceDialog(EBabaAutoDownloadSettingType.EBabaAutoDownloadSettingType_MUSIC.getValue());
            }
        });
        this.findViewById(R.id.row_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                SettingAutoDownloadActivity.this.showChoiceDialog(EBabaAutoDownloadSettingType.EBabaAutoDownloadSettingType_FILE.getValue());
            }
        });
        this.findViewById(R.id.row_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The loading stays up until action_resetAutodownloadOption arrives.
                SettingAutoDownloadActivity.this.showCancelableLoading();
                UserDataManager.refreshUsers();
            }
        });
    }
    
    /**
     * Every stored option must be a valid index into autoDownloadChoices, or the array lookup
     * throws.
     */
    private void refreshSettings() {
        final int t = UserPrefs.getPhotoAutoDownloadOption();
        final int v = UserPrefs.getVideoAutoDownloadOption();
        final int w = UserPrefs.getOriginalPhotoAutoDownloadOption();
        final int x = UserPrefs.getGifAutoDownloadOption();
        final int y = UserPrefs.getMusicAutoDownloadOption();
        final int z = UserPrefs.getFileAutoDownloadOption();
        final String[] stringArray = this.getResources().getStringArray(R.array.autoDownloadChoices);
        this.photosText.setText(stringArray[t]);
        this.videoText.setText(stringArray[v]);
        this.originalPhotoText.setText(stringArray[w]);
        this.gifText.setText(stringArray[x]);
        this.musicText.setText(stringArray[y]);
        this.fileText.setText(stringArray[z]);
        // The reset row is hidden only when photo, video, full image, GIF and music hold 2, 1, 1,
        // 2 and 1; the file option is not checked. For example, photo 2, video 1, full image 1,
        // GIF 2 and music 0 shows the row. 8 is View.GONE and 0 is View.VISIBLE.
        if (t == 2 && v == 1 && w == 1 && x == 2 && y == 1) {
            this.findViewById(R.id.row_reset).setVisibility(8);
        }
        else {
            this.findViewById(R.id.row_reset).setVisibility(0);
        }
    }
    
    private void showChoiceDialog(final int type) {
        // A new dialog is built only when none is showing, so its checked item matches the current
        // prefs; a showing dialog is just shown again.
        if (this.choiceDialog == null || !this.choiceDialog.isShowing()) {
            final String[] stringArray = this.getResources().getStringArray(R.array.autoDownloadChoices);
            final AlertDialog.Builder builder = AlertDialogBuilder.newBuilder(this);
            int checkedItem = 0;
            int titleId = R.string.photo_title;
            // Cases 0 to 5 pick the title and the current option; any other type keeps the photo
            // title and checks index 0.
            switch (type) {
                case 0:
                    checkedItem = UserPrefs.getPhotoAutoDownloadOption();
                    break;
                case 1:
                    titleId = R.string.baba_videos_title;
                    checkedItem = UserPrefs.getVideoAutoDownloadOption();
                    break;
                case 2:
                    titleId = R.string.pic_fullimage;
                    checkedItem = UserPrefs.getOriginalPhotoAutoDownloadOption();
                    break;
                case 3:
                    titleId = R.string.baba_chats_gif;
                    checkedItem = UserPrefs.getGifAutoDownloadOption();
                    break;
                case 4:
                    titleId = R.string.baba_common_music;
                    checkedItem = UserPrefs.getMusicAutoDownloadOption();
                    break;
                case 5:
                    titleId = R.string.baba_file_under500;
                    checkedItem = UserPrefs.getFileAutoDownloadOption();
                    break;
                default:
                    break;
            }
            builder.setTitle(titleId);
            // Picking an item closes the dialog and sends the type with the chosen index; the rows
            // only change once the update broadcast arrives.
            builder.setSingleChoiceItems(stringArray, checkedItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int which) {
                    dialogInterface.dismiss();
                    SettingAutoDownloadActivity.this.showCancelableLoading();
                    UserDataManager.requestUserRange(type, which);
                }
            });
            builder.setCancelable(true);
            (this.choiceDialog = builder.create()).setCanceledOnTouchOutside(true);
        }
        this.choiceDialog.show();
    }
    
    @Override
    protected void registerExtraActions(final IntentFilter intentFilter) {
        super.registerExtraActions(intentFilter);
        intentFilter.addAction("action_updateAutodownloadOption");
        intentFilter.addAction("action_resetAutodownloadOption");
    }
    
    @Override
    protected void onLocalBroadcast(final Context context, final Intent intent) {
        super.onLocalBroadcast(context, intent);
        final String action = intent.getAction();
        // extra_errcode 165 is the only value that redraws the rows, through postSafely; any other
        // value, including the 166 used when the extra is missing, shows a network error dialog
        // with the code extra (0 when missing).
        if ("action_updateAutodownloadOption".equals(action)) {
            this.dismissLoading();
            if (intent.getIntExtra("extra_errcode", 166) != 165) {
                this.showErrorDialog(R.string.network_error, intent.getIntExtra("code", 0));
            }
            else {
                this.postSafely(new Runnable() {
                    @Override
                    public void run() {
                        SettingAutoDownloadActivity.this.refreshSettings();
                    }
                });
            }
        }
        else if ("action_resetAutodownloadOption".equals(action)) {
            // Handled the same way as the update action, so a reset also redraws all six rows and
            // the reset row's visibility.
            this.dismissLoading();
            if (intent.getIntExtra("extra_errcode", 166) != 165) {
                this.showErrorDialog(R.string.network_error, intent.getIntExtra("code", 0));
            }
            else {
                this.postSafely(new Runnable() {
                    @Override
                    public void run() {
                        SettingAutoDownloadActivity.this.refreshSettings();
                    }
                });
            }
        }
    }
}
