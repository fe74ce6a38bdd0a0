/*
 * Builds social-feed drafts, stores them through the SnsDao cache and then sends each one with the
 * SnsRequestManager call chosen by its draft type, passing an SnsDraftSendCallback. The building
 * methods fill common fields with fillDraftDefaults and then call publishDraft, which saves the
 * draft and calls dispatchDraft only from the save's completion callback. Image posts first copy
 * and compress every picture; sendPostDraft then uploads one local image per call and posts the
 * topic only when no local image is left. markDraftsFailed sets every stored draft to status 3,
 * and resendFailedDrafts re-saves and re-sends the status-3 drafts that are not type 1.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.braranor.cocovoice.uiwidget.image.ImageUtil;
import com.braranor.cocovoice.uiwidget.image.ImageUtil.CGSize;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileStore;
import com.obrilia.android.util.FileUtil;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.cache.SnsHelper;
import com.braranor.cocovoice.activity.map.UserLocation;
import com.braranor.cocovoice.activity.social.friendcircle.SnsBroadcaster;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.SnsDraftService;
import com.braranor.cocovoice.bizlogicservice.avatar.SnsDraftImageUpload;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SnsDraftSendCallback;
import com.braranor.cocovoice.dao.DaoBroadcasts;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SnsDao;
import com.braranor.cocovoice.dao.SnsDao.SyncDone;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.chatmessage.WebclipChatMessage;
import com.braranor.cocovoice.dao.model.sns.SnsCommentModel;
import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;
import com.braranor.cocovoice.dao.model.sns.blobdata.GeoBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.ImageBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.MultiImagesBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.MultiWebclipBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.WebclipBlob;
import com.braranor.cocovoice.uiwidget.bitmap.BitmapProcessor;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.ImageHelper;
import com.braranor.cocovoice.utils.PictureHelper;
import com.braranor.cocovoice.utils.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SnsPublisher implements SnsDraftService {

    public static final String TAG = "p";

    /**
     * 填充草稿公共字段
     */
    private void fillDraftDefaults(final SnsDraftModel draft) {

        // Without a logged-in user it returns early, leaving the row id, times and sender unset on
        // the draft.
        CurrentUser cluser = LoginedUserManager.getCurrentUser();
        if (null == cluser) {
            return;
        }
        long rowId = SessionManager.getInstance().allocateRowId();
        draft.setRowid(rowId);

        long now = SessionManager.getInstance().getServerTime();
        // Both timestamps are placed five seconds past server time; for example, server time
        // 1000000 gives 1005000 for msgtime and srvtime.
        long newDateTime = now + 5 * 1000;
        draft.setMsgtime(newDateTime);
        draft.setSrvtime(newDateTime);
        draft.setSenderuid(cluser.getUserId());
    }

    @Override
    public void sendImages(final String text, final List<String> images, final UserLocation locaiton, final int shareTo,
            final List<Long> uids) {

        // Only this user check runs on the calling thread. Copying, compressing and publishing run
        // in the Runnable handed to ThreadUtils.execute under the label postsnstopic.
        CurrentUser cuser = LoginedUserManager.getCurrentUser();
        if (null == cuser) {
            return;
        }

        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                SnsDraftModel draft = new SnsDraftModel(1);
                fillDraftDefaults(draft);
                draft.setContent(text);
                draft.setShareTo(shareTo);
                draft.setTouids(uids);

                MultiImagesBlob imageBlobList = new MultiImagesBlob();
                imageBlobList.desc = text;

                for (String imagePath : images) {
                    ImageBlob imgBlob = new ImageBlob();
                    // Each picture is copied to a fresh FileStore path first, so the later
                    // compression and deletion of the source act on the copy and not on the
                    // caller's file.
                    String orgImagePath = FileStore.genNewFilePath();
                    try {
                        FileUtil.copyFile(new File(imagePath), new File(orgImagePath));
                        imgBlob.imgUrl = orgImagePath;
                        imgBlob.prevUrl = orgImagePath;
                    } catch (IOException e) {
                        AZusLog.e(TAG, "copy original pic error");
                        // A failed copy ends the whole post: publish-ended is broadcast with false
                        // and no draft is published, even when earlier images were already copied.
                        SnsBroadcaster.sendPublishEnded(false);
                        return;
                    }

                    // Each image gets its own row id, separate from the draft's.
                    imgBlob.imageUploadRowId = SessionManager.getInstance().allocateRowId();

                    imageBlobList.addImageBlob(imgBlob);
                    // The blob is already in the list, and compression changes that same object,
                    // so the list ends up with the compressed path and sizes. The image count
                    // decides between single and grid preview sizes.
                    compressImageBlob(imgBlob, images.size());
                }

                if (locaiton != null) {
                    GeoBlob geoBlob = new GeoBlob();
                    geoBlob.lat = locaiton.getLatitude();
                    geoBlob.lngt = locaiton.getLongitude();
                    if (!TextUtils.isEmpty(locaiton.city)) {
                        geoBlob.city = locaiton.city;
                    }
                    geoBlob.poiname = locaiton.getName();
                    imageBlobList.setGeo(geoBlob);
                }

                // 23 is the same value sendPostDraft tests against getDatatype() to take the
                // image-upload path.
                draft.encodeBlob(23, imageBlobList);
                // publishDraft stores this new draft and dispatches it for sending once the store
                // completes.
                publishDraft(draft);
                // Sent right after publishDraft returns, so it does not report the outcome of the
                // network send.
                SnsBroadcaster.sendPublishEnded(true);
            }
        }, "postsnstopic");

    }

    @Override
    public void sendWebclip(final String text, WebclipChatMessage msg, UserLocation currLoc, final int shareTo,
            final List<Long> uids) {
        // Unlike sendImages, this builds and publishes the draft on the calling thread.
        CurrentUser cuser = LoginedUserManager.getCurrentUser();
        if (null == cuser) {
            return;
        }

        if (null == msg) {
            return;
        }

        SnsDraftModel draft = new SnsDraftModel(1);
        fillDraftDefaults(draft);
        draft.setContent(text);
        draft.setShareTo(shareTo);
        draft.setTouids(uids);

        // create webclip topic
        MultiWebclipBlob webBlob = new MultiWebclipBlob();
        webBlob.desc = text;

        // create webclip
        WebclipBlob webclip = new WebclipBlob();
        webclip.title = msg.getTitle();
        webclip.imgurl = msg.getImage();
        webclip.desc = msg.getDescription();
        webclip.url = msg.getUrl();
        webBlob.web = webclip;

        if (currLoc != null) {
            GeoBlob geoBlob = new GeoBlob();
            geoBlob.lat = currLoc.getLatitude();
            geoBlob.lngt = currLoc.getLongitude();
            if (!TextUtils.isEmpty(currLoc.city)) {
                geoBlob.city = currLoc.city;
            }
            geoBlob.poiname = currLoc.getName();
            webBlob.setGeo(geoBlob);
        }

        // 17 is the datatype value sendPostDraft tests to post a topic without any image upload.
        draft.encodeBlob(17, webBlob);

        publishDraft(draft);
        SnsBroadcaster.sendPublishEnded(true);
    }

    @Override
    public void postTopicDeletion(final long clickedId, final long draftId) {
        final SnsDao dao = DaoManager.getInstance().getSnsCache();

        if (null == dao) {
            return;
        }

        // When a local draft with draftId exists, it is saved again, removed from the resend queue
        // through removeDraft and broadcast as deleted, and no new draft is published.
        SnsDraftModel draft = dao.getDraft(draftId);
        if (null != draft) {
            dao.saveDraft(draft);
            ServiceLocator.getResendQueue().removeDraft(draft);
            DaoBroadcasts.notifySnsDraftDeleted(draft);
            return;
        }

        // Otherwise a new draft for the topic is published, and the topic's comments and topic
        // data are synced through SnsHelper with a one-element id set.
        draft = new SnsDraftModel(2);
        fillDraftDefaults(draft);
        draft.setTopicid(clickedId);
        publishDraft(draft);

        Set<Long> delList = new HashSet<Long>();
        delList.add(draft.getTopicid());
        SnsHelper.syncComments(delList, null);
        SnsHelper.fetchTopicsByIds(delList, null);
        SnsHelper.syncTopicComments(delList, null, true);

        DaoBroadcasts.notifySnsDraftDeleted(draft);
    }

    @Override
    public void postComment(long clickedId, String draft, long commentId) {
        AZusLog.d(TAG, " topicid == " + clickedId + "  content == " + draft + " replyto == " + commentId);
        SnsDraftModel model = new SnsDraftModel(4);
        fillDraftDefaults(model);
        model.setContent(draft);
        // Datatype 2 is needed because sendCommentDraft sends only drafts whose datatype is 2; any
        // other value would be stored but never posted.
        model.setDatatype(2);
        model.setContent(draft);
        model.setCommenttype(1);
        model.setTopicid(clickedId);

        // Only a positive commentId becomes the reply target; -1, 0 and other negatives leave
        // replyto unset.
        if (commentId != -1 && commentId > 0) {
            model.setReplyto(commentId);
        }

        publishDraft(model);
    }

    @Override
    public void postCommentDeletion(long clickedId, long commentId, long draftId) {
        final SnsDao dao = DaoManager.getInstance().getSnsCache();
        if (null == dao) {
            return;
        }

        // Same local path as postTopicDeletion: an existing draft is saved again, removed from the
        // queue and announced, with no new request.
        SnsDraftModel draft = dao.getDraft(draftId);
        if (null != draft) {
            dao.saveDraft(draft);
            ServiceLocator.getResendQueue().removeDraft(draft);
            DaoBroadcasts.notifySnsDraftDeleted(draft);
            return;
        }

        draft = new SnsDraftModel(5);
        fillDraftDefaults(draft);
        draft.setTopicid(clickedId);
        draft.setCommentid(commentId);
        publishDraft(draft);

        // The comment sync and the deleted broadcast happen only when the comment is found locally
        // with comment type 0; otherwise the draft is still published but no broadcast is sent.
        SnsCommentModel sdmf = dao.findComment(commentId);
        if (null != sdmf && sdmf.getCommenttype() == 0) {
            dao.syncComments(sdmf.getTopicid(), sdmf.getSenderuid(), null);
            DaoBroadcasts.notifySnsDraftDeleted(draft);
        }
    }

    @Override
    public void postLike(long clickedId) {
        SnsDraftModel model = new SnsDraftModel(3);
        fillDraftDefaults(model);
        model.setTopicid(clickedId);
        // Comment type 0 together with draft type 3 is the pair that publishDraft's duplicate
        // check looks for.
        model.setCommenttype(0);
        publishDraft(model);
    }

    @Override
    public void saveDraft(final SnsDraftModel draft) {
        if (null == draft) {
            return;
        }

        CurrentUser cuser = LoginedUserManager.getCurrentUser();
        if (null == cuser) {
            return;
        }

        final SnsDao dao = DaoManager.getInstance().getSnsCache();
        if (null == dao) {
            return;
        }

        // Unlike publishDraft, this always saves and dispatches with no duplicate check, refreshes
        // srvtime, and broadcasts a refresh instead of an added event. resendFailedDrafts uses it
        // to retry stored drafts.
        draft.setStartSendTime(System.currentTimeMillis());
        draft.setSrvtime(SessionManager.getInstance().getServerTime());
        draft.setDrafstatus(1);
        dao.saveDraftWithCallback(draft, new SyncDone() {
            @Override
            public void onComplete() {
                SnsBroadcaster.sendDraftRefresh(draft);
                dispatchDraft(draft);
            }
        });

    }

    @Override
    public void updateDraft(SnsDraftModel draft) {
        if (null == draft) {
            return;
        }

        CurrentUser cuser = LoginedUserManager.getCurrentUser();
        if (null == cuser) {
            return;
        }
        // The draft is dispatched as it is, with no save and no change to its status or times.
        dispatchDraft(draft);
    }

    @Override
    public void publishDraft(final SnsDraftModel draft) {
        if (null == draft) {
            return;
        }

        CurrentUser cuser = LoginedUserManager.getCurrentUser();
        if (null == cuser) {
            return;
        }

        final SnsDao dao = DaoManager.getInstance().getSnsCache();
        if (null == dao) {
            return;
        }

        draft.setStartSendTime(System.currentTimeMillis());
        // isAdd is read before the status is forced to 1. For example, a new draft at status 0
        // triggers sendDraftAdded, while re-publishing a status-1 draft only sends it again.
        final boolean isAdd = 1 != draft.getDrafstatus();

        draft.setDrafstatus(1);
        // A type-3 draft with comment type 0 is dropped when one already exists for the same
        // topic, sender and type. Start time and status have already been changed on the passed
        // object by then.
        if (draft.getCommenttype() == 0
                && draft.getDraftype() == 3) {
            SnsDraftModel common = dao.getDraftByKey(draft.getTopicid(), draft.getSenderuid(), draft.getDraftype());
            if (null != common) {
                AZusLog.e(TAG, "本地存在草稿like-----》");
                return;
            }
        }

        // Dispatch waits for the save callback, so the network request is made only after the DAO
        // reports the draft stored.
        dao.saveDraftWithCallback(draft, new SyncDone() {
            @Override
            public void onComplete() {
                if (isAdd) {
                    SnsBroadcaster.sendDraftAdded(draft);
                }
                dispatchDraft(draft);
            }
        });
    }

    private void dispatchDraft(SnsDraftModel draft) {
        // Draft type 1 posts a topic, 2 calls delTopic, 3 calls likeTopic, 4 calls
        // postTopicComment and 5 calls delTopicComment; any other type sends nothing.
        switch (draft.getDraftype()) {
        case 1:
            sendPostDraft(draft);
            break;
        case 2:
            sendTopicLikeDraft(draft);
            break;
        case 3:
            sendTopicUnlikeDraft(draft);
            break;
        case 4:
            sendCommentDraft(draft);
            break;
        case 5:
            sendCommentLikeDraft(draft);
            break;
        default:
            break;
        }
    }

    private void sendPostDraft(SnsDraftModel draft) {
        if (23 == draft.getDatatype()) {
            MultiImagesBlob blobs = (MultiImagesBlob) draft.getBlob();
            List<ImageBlob> list = blobs.getBlobs();
            if (null != list && list.size() > 0) {
                for (ImageBlob blob : list) {
                    // 图片消息需要上传
                    String urlstr = blob.imgUrl;
                    // Empty and http URLs are skipped, so only local paths reach the upload.
                    if (TextUtils.isEmpty(urlstr) || urlstr.startsWith("http")) {
                        continue;
                    }

                    String imagepath = urlstr;
                    // compressImageBlob clears isOrgUrl after compressing, so such images go
                    // straight to the upload below.
                    if (blob.isOrgUrl) {
                        File toimg = null;
                        // A local file is used as it is. Anything else is compressed through
                        // PictureHelper, and only on success is its source file deleted.
                        boolean islocalfile = AppUtils.isLocalFile(urlstr);
                        if (islocalfile) {
                            toimg = new File(urlstr);
                        } else {
                            toimg = PictureHelper.compressPicture(urlstr, 1280, 1920, 40);
                        }
                        if (toimg != null) {
                            if (!islocalfile) {
                                FileUtil.deleteFile(urlstr);
                            }
                            imagepath = toimg.getAbsolutePath();
                            blob.imgUrl = imagepath;
                            blob.isOrgUrl = false;

                            CGSize imgsize = ImageUtil.getImageSize(imagepath);
                            blob.imgWidth = imgsize.getWidth();
                            blob.imgHeight = imgsize.getHeight();
                            blob.imgSize = FileUtil.getFileSize(imagepath);

                            // inJustDecodeBounds reads only width and height, not pixels. A single
                            // image gets a preview sized by fitWithinBounds; with several images
                            // each preview is a square grid cell of getGridColumnWidthPx.
                            if (list.size() == 1) {
                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                opts.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(imagepath, opts);
                                int[] size =
                                        ImageHelper.fitWithinBounds(opts.outWidth,
                                                opts.outHeight);
                                blob.preWidth = size[0];
                                blob.preHeight = size[1];
                            } else {
                                blob.preWidth = ImageHelper.getGridColumnWidthPx();
                                blob.preHeight = blob.preWidth;
                            }

                            // For a local file the preview is a copy at a new FileStore path. Any
                            // Throwable from the copy is caught, and f.exists() decides between
                            // that copy and falling back to the image itself with migration
                            // disabled.
                            if (islocalfile) {
                                String orgpre = FileStore.genNewFilePath();
                                File f = new File(orgpre);
                                try {
                                    FileUtil.copyFile(toimg, f);
                                } catch (Throwable t) {
                                }
                                if (f.exists()) {
                                    blob.prevUrl = orgpre;
                                    blob.canMigratePreUrl = true;
                                } else {
                                    blob.prevUrl = imagepath;
                                    blob.canMigratePreUrl = false;
                                }
                            } else {
                                // An empty result from createPreviewFile falls back to the main
                                // image path and disables preview migration.
                                blob.prevUrl = ImageHelper.createPreviewFile(blob);
                                if (TextUtils.isEmpty(blob.prevUrl)) {
                                    blob.prevUrl = imagepath;
                                    blob.canMigratePreUrl = false;
                                } else {
                                    blob.canMigratePreUrl = true;
                                }
                            }
                            // The draft is saved again after the blob changes, without waiting for
                            // completion; with no DAO the method returns before the upload.
                            SnsDao dao = DaoManager.getInstance().getSnsCache();
                            if (null == dao) {
                                return;
                            }
                            dao.saveDraftWithCallback(draft, new SyncDone() {
                                @Override
                                public void onComplete() {
                                }
                            });
                        }
                    } else {
                        imagepath = blob.imgUrl;
                    }
                    // Only one image is uploaded per call, and the method returns here, so
                    // postTopic below is not reached while any local image remains.
                    SnsDraftImageUpload snsDraftImageUpload = new SnsDraftImageUpload(draft, blob);
                    snsDraftImageUpload.upload("avatar", imagepath, false, true);
                    return;
                }
            }
            try {
                SnsRequestManager.postTopic(draft, new SnsDraftSendCallback(draft));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (17 == draft.getDatatype()) {
            try {
                SnsRequestManager.postTopic(draft, new SnsDraftSendCallback(draft));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void compressImageBlob(ImageBlob blob, int imagesize) {
        // Returns unchanged for empty or http paths, missing files, files rejected by
        // AppUtils.isBadImage, a decode result of 0, or blobs without isOrgUrl set.
        String imagepath = blob.imgUrl;
        if (TextUtils.isEmpty(imagepath) || imagepath.startsWith("http")) {
            return;
        }
        File f = new File(imagepath);
        if (!f.exists()) {
            return;
        }
        if (AppUtils.isBadImage(f)) {
            return;
        }
        int result = BitmapProcessor.getDecodeResult(f);
        if (result == 0) {
            return;
        }
        if (blob.isOrgUrl) {
            File toimg = PictureHelper.compressPicture(imagepath, 1280, 1920, 40);
            // When compressPicture returns null, the blob keeps the copied path and its isOrgUrl
            // flag, so sendPostDraft still sees it as uncompressed.
            if (toimg != null) {
                // delete old file
                FileUtil.deleteFile(imagepath);

                imagepath = toimg.getAbsolutePath();
                blob.imgUrl = imagepath;
                blob.isOrgUrl = false;

                CGSize imgsize = ImageUtil.getImageSize(imagepath);
                blob.imgWidth = imgsize.getWidth();
                blob.imgHeight = imgsize.getHeight();
                blob.imgSize = FileUtil.getFileSize(imagepath);

                // imagesize is the number of images in the post, not a byte size: 1 selects the
                // fitted single preview and anything else selects grid squares.
                if (imagesize == 1) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imagepath, opts);
                    int[] size =
                            ImageHelper.fitWithinBounds(opts.outWidth,
                                    opts.outHeight);
                    blob.preWidth = size[0];
                    blob.preHeight = size[1];
                } else {
                    blob.preWidth = ImageHelper.getGridColumnWidthPx();
                    blob.preHeight = blob.preWidth;
                }

                blob.prevUrl = ImageHelper.createPreviewFile(blob);
                if (TextUtils.isEmpty(blob.prevUrl)) {
                    blob.prevUrl = imagepath;
                    blob.canMigratePreUrl = false;
                } else {
                    blob.canMigratePreUrl = true;
                }
            }
        }
    }

    private void sendTopicLikeDraft(SnsDraftModel draft) {
        // Exceptions while building or sending the request are printed and dropped; the draft
        // stays stored at status 1.
        try {
            SnsRequestManager.delTopic(draft, new SnsDraftSendCallback(draft));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendTopicUnlikeDraft(SnsDraftModel draft) {
        try {
            SnsRequestManager.likeTopic(draft, new SnsDraftSendCallback(draft));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendCommentDraft(SnsDraftModel draft) {
        // Comment drafts whose datatype is not 2 are not sent.
        if (draft.getDatatype() == 2) {
            try {
                SnsRequestManager.postTopicComment(draft, new SnsDraftSendCallback(draft));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void sendCommentLikeDraft(SnsDraftModel draft) {
        try {
            SnsRequestManager.delTopicComment(draft, new SnsDraftSendCallback(draft));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resendFailedDrafts() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                final SnsDao dao = DaoManager.getInstance().getSnsCache();
                if (null == dao) {
                    return;
                }
                List<SnsDraftModel> list = dao.listDrafts();
                if (list == null || list.isEmpty()) {
                    return;
                }

                // Only status-3 drafts that are not type 1 are retried. saveDraft sets each one
                // back to status 1, saves it and dispatches it; for example, a type-4 comment at
                // status 3 is posted again.
                for (SnsDraftModel old : list) {
                    if (3 == old.getDrafstatus()
                            && old.getDraftype() != 1) {
                        saveDraft(old);
                    }
                }
            }
        }, "checkAndResendAllDraft");

    }

    @Override
    public void markDraftsFailed() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                final SnsDao dao = DaoManager.getInstance().getSnsCache();
                if (null == dao) {
                    return;
                }
                List<SnsDraftModel> list = dao.listDrafts();
                if (list == null || list.isEmpty()) {
                    return;
                }

                // Every stored draft, whatever its status, is set to 3 and saved with a null
                // callback, so a later resendFailedDrafts picks up all of them except type 1.
                for (SnsDraftModel old : list) {
                    old.setDrafstatus(3);
                    dao.saveDraftWithCallback(old, null);
                }
            }
        }, "checkResetErrorStatusDraft");

    }

}
