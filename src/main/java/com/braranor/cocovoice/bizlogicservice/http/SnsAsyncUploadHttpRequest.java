/*
 * Handles the outcome of uploading one image of a social-feed draft through the TCP upload base
 * class. On success it reloads the draft by row id to confirm it still exists, then swaps the
 * matching image's local path for the returned server url and a size-suffixed preview url,
 * broadcasts the replaced blob locally and hands the draft to the SNS service to save and send.
 * Every failure goes through processFailed, including the lookup failures inside processResult.
 * processFailed either queues the draft for resending or marks it status 3 and saves it.
 */
package com.braranor.cocovoice.bizlogicservice.http;

import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.social.friendcircle.SnsBroadcastUtil;
import com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.SnsDao;
import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;
import com.braranor.cocovoice.dao.model.sns.blobdata.ImageBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.MultiImagesBlob;
import com.braranor.cocovoice.tcpupload.TcpUploadFileBase;
import com.braranor.cocovoice.tcpupload.UploadResult;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.CocoLruFileCacheManager;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.Iterator;
import java.util.List;

public class SnsAsyncUploadHttpRequest extends TcpUploadFileBase {
    
    /**
     * Draft that owns the image; this object is the one edited and resent, not the copy reloaded
     * from the database.
     */
    protected SnsDraftModel draft; 
    /**
     * The image being uploaded; its imgUrl finds the matching entry in the draft, and its preWidth
     * and preHeight size the preview url.
     */
    protected ImageBlob imageBlob;
    
    
    public SnsAsyncUploadHttpRequest(SnsDraftModel topicModel, ImageBlob imageBlob) {
        super(BabaApplication.getAppContext());
        this.draft = topicModel;
        this.imageBlob = imageBlob;
    }

    @Override
    public void processResult(UploadResult uploadResult) {
        String url = uploadResult.url;
        // An empty url counts as a failure. Every failure path in this method passes 1002, which
        // processFailed treats as a discard rather than a resend.
        if(TextUtils.isEmpty(url)) {
            processFailed(1002);
        } else {
            SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
            if(snsDao == null) {
                processFailed(1002);
                return;
            }
            
            // The reload only confirms that the draft was not deleted during the upload; the
            // reloaded model is otherwise unused.
            SnsDraftModel refDraftModel = snsDao.getDraftByRowid(draft.getRowid());
            if(refDraftModel == null) {
                processFailed(1002);
                return;
            }
            
            // multi-image draft: replace the uploaded image's local url with the server url
            if(23 == draft.getDatatype()) {
                MultiImagesBlob multiImagesBlob = (MultiImagesBlob)draft.getBlob();
                List<ImageBlob> imgBlogbs = multiImagesBlob.getBlobs();
                if(imgBlogbs != null && imgBlogbs.size() > 0) {
                    ImageBlob imgBlogb = null;
                    Iterator<ImageBlob> itr = imgBlogbs.iterator();
                    while(itr.hasNext()) {
                        imgBlogb = itr.next();
                        // Matching uses the local path before it is replaced, and the loop breaks
                        // after the first match, so only one image is updated.
                        if(imageBlob.imgUrl.equals(imgBlogb.imgUrl)) {
                            // The cached file moves from the local key to the server url, so the
                            // image need not be fetched again.
                            CocoLruFileCacheManager.getMomentsInstance().migrateFile(imgBlogb.imgUrl, url);
                            imgBlogb.imgUrl = url;
                            
                            int pos = url.lastIndexOf(".");
                            String prevUrl = url;
                            if(pos != -1) {
                                // Example: url x/abc.png with preview 200x150 gives
                                // x/abc_200x150.jpg; a url with no dot uses the full url as the
                                // preview.
                                prevUrl = url.substring(0, pos) + "_"+ imageBlob.preWidth + "x"+ imageBlob.preHeight + ".jpg";
                            }
                            if(imgBlogb.canMigratePreUrl && !TextUtils.isEmpty(imgBlogb.prevUrl)) {
                                CocoLruFileCacheManager.getMomentsInstance().migrateFile(imgBlogb.prevUrl, prevUrl);
                            }
                            imgBlogb.prevUrl = prevUrl;
                            Intent intent = new Intent("action_replace_imageblob");
                            intent.putExtra("extra_replaceblob", (Parcelable) imgBlogb);
                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
                            break;
                        }
                    }
                }
                // Runs even when no image matched, so the draft is still saved and sent.
                CocoBizServiceMgr.getSnsService().saveDraftAndSend(draft);
            }
        }
    }

    @Override
    public void processFailed(int nErrorCode) {
        SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
        if(null == snsDao) {
            CocoBizServiceMgr.getResendService().removeResendable(draft);
            return;
        }
        
        SnsDraftModel refDraftModel = snsDao.getDraftByRowid(draft.getRowid());
        
        if(null == refDraftModel) {
            CocoBizServiceMgr.getResendService().removeResendable(draft);
        } else {
            boolean bDiscard = false;
            // Codes 1001 and 1002, or airplane mode, discard at once. Otherwise the draft is
            // resent unless more than 120 seconds (120 * 1000 ms) have passed since
            // getStartSendTime.
            int nNetStatus = nErrorCode;
            if(1001 == nNetStatus
                    || 1002 == nNetStatus
                    || HelperFunc.isRealAirplaneMode(BabaApplication.getAppContext())
                    ) {
                bDiscard = true;
            }
            if(!bDiscard) {
                bDiscard = (System.currentTimeMillis() - draft.getStartSendTime() > 120 * 1000) ? true : false;
            }
            if(bDiscard) {
                CocoBizServiceMgr.getResendService().removeResendable(draft);
                // The draft leaves the resend queue before it is saved with status 3. The refresh
                // broadcast waits for the save callback, so listeners read the stored state.
                draft.setDrafstatus(3);
                SnsDao.DBOperationCallback callback = new SnsDao.DBOperationCallback() {
                    @Override
                    public void onFinished() {
                        SnsBroadcastUtil.broadcastSnsRefresh(draft);
                    }
                };
                snsDao.saveDraft(draft, callback);
            } else {
                // Within the time window the draft stays queued for another attempt.
                CocoBizServiceMgr.getResendService().addResendable(draft);
            }
        }
    }
    
}
