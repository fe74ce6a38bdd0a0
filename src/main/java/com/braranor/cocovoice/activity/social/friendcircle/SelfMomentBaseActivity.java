/*
 * Lets the user pick or shoot a picture and, when the pick came from the cover path, uploads it
 * and asks the server to change the user's cover. showPhotoDialog records in the uploading field
 * which path opened it, then starts a PictureHelper flow. The result returns through
 * onActivityResult2 to the helper, and the picked file arrives in onFileReady. Only when uploading
 * is false does onFileReady start an AvatarUploader, whose callback stores sourcePath and
 * pictureUrl for the subclass and then sends modifyUserCover.
 */
package com.braranor.cocovoice.activity.social.friendcircle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.bizlogicservice.avatar.AvatarUploader;
import com.braranor.cocovoice.bizlogicservice.impl.SnsRequestManager;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheetFactory;
import com.braranor.cocovoice.utils.SdkHelper;
import com.braranor.cocovoice.utils.ChatMediaListener;
import com.braranor.cocovoice.utils.PictureHelper;

import java.io.File;

public abstract class SelfMomentBaseActivity extends ActionBarBaseFragment implements ChatMediaListener {
    private static final String TAG = "SelfMomentBaseActivity";
    PictureHelper photoPicker;
    /**
     * Set by each dialog action before the picker starts; true means the add path opened the
     * dialog, and onFileReady and getVideoSize read it to decide whether to act.
     */
    boolean uploading = false;
    /**
     * Indexed by Date.getMonth(), which is zero-based, so 0 gives "Jan" and 11 gives "Dec".
     */
    public static final String[] MONTH_NAMES = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
                                                "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        // This fragment is passed in as the listener, so its ChatMediaListener methods receive the
        // picked file.
        photoPicker = new PictureHelper(activity, this, this);

    }

    protected void showPhotoDialog(boolean uploading) {
        // Copied into a final local so the anonymous listener below can read the argument.
        final boolean tempUploading = uploading;
        ActionSheet as = ActionSheetFactory.create(getContext());

        // 1: take a photo, 2: choose from the gallery
        as.addItem(1, R.string.take_photo);
        as.addItem(2, R.string.choose_photo);

        as.setListener(new ActionSheet.ActionSheetListener() {

            @Override
            public void onActionSelected(Context context, int actionFlag) {
                switch (actionFlag) {
                    case 1: {
                        // The path is stored in the field before the picker starts, because the
                        // file arrives later through onFileReady, which reads only the field.
                        if (tempUploading) {
                            SelfMomentBaseActivity.this.uploading = true;
                            // The request code given to requestPhoto depends on whether SdkHelper
                            // reports ready.
                            if (SdkHelper.isReady()) {
                                photoPicker.requestPhoto(8041);
                            } else {
                                photoPicker.requestPhoto(8023);
                            }
                        } else {
                            SelfMomentBaseActivity.this.uploading = false;
                            photoPicker.takePhoto();
                        }
                        break;
                    }

                    case 2: {
                        if (tempUploading) {
                            SelfMomentBaseActivity.this.uploading = true;
                            photoPicker.pickSinglePicture();
                        } else {
                            SelfMomentBaseActivity.this.uploading = false;
                            photoPicker.pickPictureBlackToolbar();
                        }
                        break;
                    }

                    default:
                        break;
                }
            }
        });
        as.show();
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        if (photoPicker != null) {
            photoPicker.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean isHeightFixed() {
        return false;
    }

    AvatarUploader.UploadCallback uploadCallback = new AvatarUploader.UploadCallback() {
        @Override
        public void onUploadProgress(long uploaded, long total) {
        }

        @Override
        public void onUploadFinished(boolean success, String sourceFilePath,
                               String url, String prevUrl) {

            AZusLog.d(TAG, "processResult url = " + url);
            AZusLog.d(TAG, "processResult prevUrl = " + prevUrl);
            AZusLog.d(TAG, "processResult sourceFilePath = " + sourceFilePath);
            // Both values are kept on the instance so the subclass can use them when the
            // cover-change reply arrives. The success flag is not consulted; a cover change is
            // requested only when url is non-null.
            SelfMomentBaseActivity.this.sourcePath = sourceFilePath;

            pictureUrl = url;

            if (pictureUrl != null) {
                SnsRequestManager.getInstance().modifyUserCover(pictureUrl);
            }

        }

        @Override
        public void onUploadFailed(final int iRetcode) {
            // The loading dismissal and toast are handed to post rather than run inline in the
            // callback.
            post(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    postLongToast(R.string.network_error);
                }
            });
        }
    };
    String pictureUrl;
    String sourcePath;

    @Override
    public void onFileReady(File f, ChatMessageModel metaData) {
        // Only a pick made with uploading false, which is the cover path, is uploaded; for the add
        // path this does nothing, and a null file is only logged.
        if (!uploading) {
            if (f == null) {
                AZusLog.e(TAG, "setPicture f==null");
            } else {
                finishHost();

                // type 3: sns cover
                new AvatarUploader(3,
                                   f.getAbsolutePath(), uploadCallback).startUpload();
            }
        }
    }

    @Override
    public void onUrlReady(String url, ChatMessageModel metaData) {

    }

    @Override
    public Integer[] getVideoSize(File f) {
        // Gives the picker a size only for cover picks.
        if (uploading) {
            return null;
        }
        return new Integer[]{640, 640};
    }


    @Override
    public ChatMessageModel getChatMessage() {
        return null;
    }
}
