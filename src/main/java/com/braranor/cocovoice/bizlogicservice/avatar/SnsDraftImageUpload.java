/*
 * Uploads one image of a moments draft and patches the draft when the server URL comes back. On
 * success, the matching image in a multi-image draft gets the server URL and a derived preview
 * URL. Its cached files move to the new keys, and listeners get a replace broadcast. A missing
 * URL, store or draft record is routed into the failure path with code 1002. On failure, the draft
 * is either marked status 3 and refreshed, or handed to the resend queue for a retry.
 */
package com.braranor.cocovoice.bizlogicservice.avatar;

import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.social.friendcircle.SnsBroadcaster;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.SnsDao;
import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;
import com.braranor.cocovoice.dao.model.sns.blobdata.ImageBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.MultiImagesBlob;
import com.braranor.cocovoice.transfer.FileTransferTask;
import com.braranor.cocovoice.transfer.TransferResult;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.FileCacheManager;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

import java.util.List;

public class SnsDraftImageUpload extends FileTransferTask {
    protected SnsDraftModel draft;
    protected ImageBlob imageBlob;

    public SnsDraftImageUpload(SnsDraftModel mDraft, ImageBlob blob) {
        super(BabaApplication.getAppContext());
        draft = mDraft;
        imageBlob = blob;
    }

    @Override
    public void onTransferSuccess(TransferResult result) {
        String imgUrlHttp = result.url;

        if (TextUtils.isEmpty(imgUrlHttp)) {
            onTransferFailed(1002);
			return;
		}

		SnsDao messageDao = DaoManager.getInstance().getSnsCache();

		if (messageDao == null) {
			onTransferFailed(1002);
			return;
		}
		final SnsDraftModel dbRecord = messageDao.getDraft(draft.getRowid());
		if (dbRecord == null) {
			onTransferFailed(1002);
			return;
		}
		// Only datatype 23 drafts are patched and removed from the draft service. For other
		// datatypes, success does nothing further.
		if (23 == draft.getDatatype()) {
			MultiImagesBlob multiImagesBlob = (MultiImagesBlob) draft.getBlob();
			List<ImageBlob> images = multiImagesBlob.getBlobs();
			if (null != images && images.size() > 0) {
				for (ImageBlob t : images) {
					// Images are matched by their local imgUrl, and only the first match is
					// updated.
					if (imageBlob.imgUrl.equals(t.imgUrl)) {
						FileCacheManager.getMomentsCache().migrateFile(t.imgUrl, imgUrlHttp);
						t.imgUrl = imgUrlHttp;
						String prevUrl=imgUrlHttp;
						
						// For example, "x/photo.png" with preWidth 200 and preHeight 150 gives
						// "x/photo_200x150.jpg". With no dot, the preview URL is the full image
						// URL.
						int extensionIndex=imgUrlHttp.lastIndexOf(".");
						if(extensionIndex!=-1){
							String namePrefix=imgUrlHttp.substring(0, extensionIndex);
							prevUrl=namePrefix+"_"+imageBlob.preWidth+"x"+imageBlob.preHeight+".jpg";                      							
						}
						// The cached preview file is moved only when the image allows it and has a
						// preview path.
						if(t.canMigratePreUrl&&!TextUtils.isEmpty(t.prevUrl)){
							FileCacheManager.getMomentsCache().migrateFile(t.prevUrl, prevUrl);
						}
						t.prevUrl=prevUrl;
						Intent intent=new Intent("action_replace_imageblob");
						intent.putExtra("extra_replaceblob", (Parcelable) t);
						LocalBroadcastHelper.sendLocalBroadcast(intent);
						break;
					}
				}
			}
            ServiceLocator.getSnsDraftService().removeTask(draft);
        }
    }

    @Override
    public void onTransferFailed(int errorCode) {
        SnsDao messageDao = DaoManager.getInstance().getSnsCache();

        if (messageDao == null) {
            ServiceLocator.getResendQueue().removeDraftTask(draft);
            return;
        }
        final SnsDraftModel dbRecord = messageDao.getDraft(draft.getRowid());
        if (dbRecord == null) {
            ServiceLocator.getResendQueue().removeDraftTask(draft);
            return;
        }

        boolean shouldCancel = false;

        // Codes 1001 and 1002 give up. Other codes give up when the network is available or more
        // than 120000 ms (two minutes) have passed since the draft started sending; otherwise the
        // draft is retried.
        if (errorCode == 1001 || errorCode == 1002) {
            shouldCancel = true;
        } else if (AppUtils.isNetworkAvailable(BabaApplication.getAppContext())
                || System.currentTimeMillis() - draft.getStartSendTime() > 120000L) {
            shouldCancel = true;
        }

        if (shouldCancel) {
            ServiceLocator.getResendQueue().removeDraftTask(draft);
            draft.setDrafstatus(3);
            // The refresh broadcast waits for the save callback, so listeners read status 3.
            messageDao.saveDraftWithCallback(draft, new SnsDao.SyncDone() {

                @Override
                public void onComplete() {
                    SnsBroadcaster.sendDraftRefresh(draft);
                }
            });
        } else {
            ServiceLocator.getResendQueue().retryDraftTask(draft);
            return;
        }
    }

}
