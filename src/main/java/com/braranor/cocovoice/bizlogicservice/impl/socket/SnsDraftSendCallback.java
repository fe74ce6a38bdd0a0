/*
 * Completes one queued social-feed draft once the server replies: a topic post, topic delete,
 * like, comment post or comment delete, chosen by draft type 1 to 5. ResponseSuccess parses the
 * reply class matching the draft type. On a zero ret it copies server-assigned ids into the draft,
 * removes it from the resend queue, and writes status 2 plus the derived topic or comment rows
 * through the SNS DAO. ResponseFail, non-zero ret codes and parse errors all go to onSendFailure.
 * That method either re-queues the draft or saves it with status 3 and broadcasts a refresh once
 * the save completes.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket;

import android.content.Intent;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.social.friendcircle.SnsBroadcaster;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.SnsDao;
import com.braranor.cocovoice.dao.model.sns.SnsCommentModel;
import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.snsapp.proto.DelTopicCommentResponse;
import com.selvevik.javaserver.snsapp.proto.DelTopicResponse;
import com.selvevik.javaserver.snsapp.proto.LikeTopicResponse;
import com.selvevik.javaserver.snsapp.proto.PostTopicCommentResponse;
import com.selvevik.javaserver.snsapp.proto.PostTopicResponse;

/**
 * Handles the server response for a sent sns draft.
 */
public final class SnsDraftSendCallback extends  EmptyAsyncCallback{
    private static final String TAG = "i";


    /**
     * Changed in place by response handling (ids, server time, status) and then saved, so this
     * same object is what the DAO stores.
     */
    protected SnsDraftModel draft = null;
    public SnsDraftSendCallback(SnsDraftModel snsDraft) {
        super();
        this.draft  = snsDraft;
    }

    @Override
    public void ResponseFail(int errorCode, String operationCode, final String errMsg, byte[] data) {
        AZusLog.e(TAG, "error code =="+errMsg + " " + errorCode);
        onSendFailure(errorCode);
    }

    @Override
    public void ResponseSuccess(String operationCode, byte[] errorBody, byte[] respBody) {
        handleResponse(respBody);
    }

    private void onSendFailure(int errorCode) {
    	boolean needResend = false;
        SnsDao snsDao2 = DaoManager.getInstance().getSnsCache();
        // If the DAO or the stored draft row is gone, the draft is only dropped from the queue,
        // with no status change.
        if (null == snsDao2) {
            ServiceLocator.getResendQueue().removeSendingDraft(draft);
            return;
        }
        SnsDraftModel dbModel = snsDao2.getDraft(draft.getRowid());
        if (null == dbModel) {
            ServiceLocator.getResendQueue().removeSendingDraft(draft);
            return;
        }
        // Any positive server code is final. Zero (a parse error, or a post reply without a topic
        // id) or a negative code is retried only while offline and within 300000 ms (5 * 60 *
        // 1000) of getStartSendTime.
        if(errorCode > 0){
        	needResend = false;
        }
        else{
        	needResend = (!AppUtils.isNetworkAvailable(BabaApplication.getAppContext()) && System.currentTimeMillis() - draft.getStartSendTime() <= 5 * 60 * 1000);
        }
        if (!needResend) {
            AZusLog.e(TAG, "send fail");
            ServiceLocator.getResendQueue().removeSendingDraft(draft);
            draft.setDrafstatus(3);
            // The status-3 save completes asynchronously; the refresh broadcast waits for
            // onComplete so listeners see the saved state.
            snsDao2.saveDraftWithCallback(draft, new SnsDao.SyncDone() {
                @Override
                public void onComplete() {
                    SnsBroadcaster.sendDraftRefresh(draft);
                }
            });
        }else {
            // wait for resend
            if (draft.getDatatype() == 5) {
                // For datatype 5, this intent is broadcast locally with errcode 834 while the
                // draft is re-queued.
                Intent intent = new Intent("action_delTopicComment_end");
                putErrorExtra(intent, "extra_errcode", 834);
            }

            AZusLog.e(TAG, "fail , add to wait for resend " + errorCode);
            ServiceLocator.getResendQueue().addResendDraft(draft);
        }
    }

    private void handleResponse(byte[] resp) {
        // Draft types outside 1 to 5 skip parsing entirely and go straight to the success
        // bookkeeping below.
        switch (draft.getDraftype()) {
            case 1:
                try {
                    PostTopicResponse postTopicResponse = WireUtils.parseMessage(resp, PostTopicResponse.class);
                    final int ret = postTopicResponse.ret.intValue();
                    if (ret != 0) {
                        onSendFailure(ret);
                        return;
                    }
                    Long topicId = postTopicResponse.topicid;
                    // A zero ret with no topic id reaches onSendFailure with 0, so it takes the
                    // offline-and-time resend check instead of being dropped.
                    if (topicId == null) {
                        onSendFailure(ret);
                        return;
                    }
                    AZusLog.e(TAG, "PostTopicResponse ok");
                    draft.setTopicid(topicId);
                    draft.updateSrvTime();
                } catch (Exception e) {
                    onSendFailure(0);
                    return;

                }
                break;
            case 2:
                try {
                    DelTopicResponse delTopicResponse = WireUtils.parseMessage(resp, DelTopicResponse.class);
                    final int ret = delTopicResponse.ret.intValue();
                    if (ret != 0) {
                        onSendFailure(ret);
                        return;
                    }
                } catch (Exception e) {
                    onSendFailure(0);
                    return;

                }
                break;
            case 3:
                try {
                    LikeTopicResponse postLikeResponse = WireUtils.parseMessage(resp, LikeTopicResponse.class);
                    final int ret = postLikeResponse.ret.intValue();
                    if (ret != 0) {
                    	// A duplicated-like code counts as success, so the draft is still
                    	// completed and the stored comment updated.
                    	if(ECocoErrorcode.ECocoErrorcode_SNS_DUPLICATED_LIKE.getValue() != ret){
                    		onSendFailure(ret);
                    		return;
                    	}
                    }
                    Long commentid = postLikeResponse.commentid;
                    // commentid may be absent; the draft then keeps its previous id and server
                    // time.
                    if (commentid != null) {
                        draft.setCommentid(commentid);
                        draft.updateSrvTime();
                    }
                } catch (Exception e) {
                    onSendFailure(0);
                    return;

                }
                break;
            case 4:
                try {
                    PostTopicCommentResponse commentResponse = WireUtils.parseMessage(resp, PostTopicCommentResponse.class);
                    final int ret = commentResponse.ret.intValue();
                    if (ret != 0) {
                        onSendFailure(ret);
                        return;
                    }
                    Long commentid = commentResponse.commentid;
                    if (commentid != null) {
                        draft.setCommentid(commentid);
                        draft.updateSrvTime();
                    }

                } catch (Exception e) {
                    onSendFailure(0);
                    return;

                }
                break;
            case 5:
                try {
                    DelTopicCommentResponse commentResponse = WireUtils.parseMessage(resp, DelTopicCommentResponse.class);
                    final int ret = commentResponse.ret.intValue();
                    if (ret != 0) {
                        onSendFailure(ret);
                        return;
                    }
                    AZusLog.e(TAG, "DelTopicCommentResponse ok");
                } catch (Exception e) {
                    onSendFailure(0);
                    return;

                }
                break;
        }
        // Leaving the queue happens before the DAO checks, so a successful draft is not resent
        // even if its row is gone.
        ServiceLocator.getResendQueue().removeSendingDraft(draft);

        SnsDao snsDao2 = DaoManager.getInstance().getSnsCache();
        if (null == snsDao2) {
            return;
        }
        SnsDraftModel dbModel = snsDao2.getDraft(draft.getRowid());
        if (null == dbModel) {
            return;
        }
        // Status 2 marks completion; the writes that follow depend on draft type: 1 saves the
        // topic with topictype 1, 4 saves a comment, 3 updates or inserts a comment, and 5 deletes
        // the comment.
        draft.setDrafstatus(2);
        snsDao2.saveDraft(draft);
        if (draft.getDraftype() == 1) {
            draft.setTopictype((byte) 1);
            snsDao2.saveTopic(draft.toTopicModel());
        } else if (draft.getDraftype() == 4) {
            snsDao2.saveComment(draft.toCommentModel());
        } else if (draft.getDraftype() == 3) {
            // Looked up by topic, sender and comment type, so a repeated like updates the existing
            // row's id and server time instead of adding a second row.
            SnsCommentModel model = snsDao2.getComment(draft.getTopicid(), draft.getSenderuid(), draft.getCommenttype());
            if (model == null) {
                snsDao2.saveComment(draft.toCommentModel());
            } else {
                model.setCommentid(draft.getCommentid());
                model.setSrvtime(draft.getSrvtime());
                snsDao2.saveComment(model);
            }
        } else if (draft.getDraftype() == 5) {
            snsDao2.deleteComment(draft.toCommentModel());
        }
    }

    /**
     * The intent is sent through the local broadcast helper with a single int extra.
     */
    private void putErrorExtra(Intent intent, String extra, int value){
        LocalBroadcastHelper.sendBroadcastWithExtra(intent, extra, value);
    }
}
