/*
 * Handles the server's reply to one queued social-feed draft and moves the draft to its next
 * state. The socket layer calls ResponseSuccess or ResponseFail. On success the method parses the
 * response type that matches the draft type; if the reply is accepted, it drops the draft from the
 * resend service, deletes it from local drafts and stores the resulting topic or comment.
 * Transport failures, rejected replies and parse errors all go through handleSendFailure, which
 * either re-queues the draft or marks it with status 3, saves it and broadcasts a refresh. The
 * draft passed to the constructor is the shared state that both paths read and change.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket;

import android.content.Intent;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.social.friendcircle.SnsBroadcastUtil;
import com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.SnsDao;
import com.braranor.cocovoice.dao.model.sns.SnsCommentModel;
import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.snsapp.proto.DelTopicCommentResponse;
import com.selvevik.javaserver.snsapp.proto.DelTopicResponse;
import com.selvevik.javaserver.snsapp.proto.LikeTopicResponse;
import com.selvevik.javaserver.snsapp.proto.PostTopicCommentResponse;
import com.selvevik.javaserver.snsapp.proto.PostTopicResponse;
import com.squareup.wire.Wire;

public final class SnsPostDraftCallback extends CocoSocketAsyncCallbackBase {
    private static final String TAG = SnsPostDraftCallback.class.getSimpleName();
    /**
     * The draft this reply belongs to; it is changed in place (topic id, comment id, server time,
     * status) and passed back to the resend service and the DAO.
     */
    protected SnsDraftModel draft = null;

    public SnsPostDraftCallback(SnsDraftModel item) {
        draft = item;
    }

    @Override
    public void ResponseFail(int errorcode, String errstr, String method, byte[] reqParam) {
        AZusLog.e(TAG, "error code ==" + method + " " + errorcode);
        // Transport failures use the same retry-or-give-up rules as replies the server rejected,
        // and the socket error code decides the outcome.
        handleSendFailure(errorcode);
    }

    @Override
    public void ResponseSuccess(String method, byte[] reqParam, byte[] rspParam) {
        handleSendResponse(rspParam);
    }

    /**
     * Decides between retrying and giving up. A positive errcode, airplane mode or more than
     * 300000 ms since the draft's start send time ends retrying; a zero or negative code otherwise
     * re-queues it. For example, errcode -1 arriving 40000 ms after the first send is re-queued,
     * while errcode 5 fails at once.
     */
    private void handleSendFailure(int errcode) {

        SnsDao dao = CocoDBFactory.getInstance().getSnsDao();
        // With no DAO, or when the draft row is already gone from the database, the draft is only
        // dropped from the resend queue; nothing is saved or broadcast.
        if (null == dao) {
            CocoBizServiceMgr.getResendService().removeResendable(draft);
        } else if (null == dao.getDraftByRowid(draft.getRowid())) {
            CocoBizServiceMgr.getResendService().removeResendable(draft);
        } else {
            // give up after five minutes of retrying
            boolean isFail = errcode > 0, isTimeout = (System.currentTimeMillis() - draft
                    .getStartSendTime()) > 300000L;
            isFail = isFail || HelperFunc.isRealAirplaneMode(BabaApplication.getAppContext());
            isFail = isFail || isTimeout;
            // Giving up removes the draft from the resend queue first, then stores it with status
            // 3 and broadcasts the refresh only after the save finishes, so listeners see the
            // stored status.
            if (isFail) {
                AZusLog.e(TAG, "send fail");

                CocoBizServiceMgr.getResendService().removeResendable(draft);
                draft.setDrafstatus(3);
                dao.saveDraft(draft, new SnsDao.DBOperationCallback() {
                    @Override
                    public void onFinished() {
                        SnsBroadcastUtil.broadcastSnsRefresh(draft);
                    }
                });
            } else {
                // While still retrying, a draft whose data type is 5 also sends a local broadcast
                // carrying 834 under extra_errcode before it is re-queued.
                switch (draft.getDatatype()) {
                    case 5:
                        broadcastLocalIntent(new Intent("action_delTopicComment_end"),
                                "extra_errcode",
                                834);
                        break;
                    default:
                        break;
                }

                AZusLog.e(TAG, "fail , add to wait for resend " + errcode);
                CocoBizServiceMgr.getResendService().addResendable(draft);
            }
        }

    }

    /**
     * Each case parses the response type that matches the draft type. A nonzero ret returns early
     * through handleSendFailure, and so does a parse exception, with errcode 0.
     */
    private void handleSendResponse(byte[] rspParam) {
        switch (draft.getDraftype()) {
            case 1: {
                try {
                    PostTopicResponse response = new Wire().parseFrom(rspParam, PostTopicResponse.class);

                    int errcode = response.ret;
                    if (errcode != 0) {
                        handleSendFailure(errcode);
                        return;
                    }
                    // A reply with ret 0 but no topic id reaches handleSendFailure with errcode 0,
                    // so the draft is retried rather than failed, unless airplane mode or the time
                    // limit applies.
                    if (null == response.topicid) {
                        handleSendFailure(errcode);
                        return;
                    }

                    AZusLog.e(TAG, "PostTopicResponse ok");

                    // The server-assigned topic id and server time are set on the draft before it
                    // is converted with toTopicModel below.
                    draft.setTopicid(response.topicid);
                    draft.updateSrvTime();
                } catch (Exception ex) {
                    AZusLog.e(TAG, "PostTopicResponse parse error " + ex);
                    handleSendFailure(0);
                    return;
                }
            }
            break;

            case 2: {
                try {
                    DelTopicResponse response = new Wire().parseFrom(rspParam, DelTopicResponse.class);

                    int errcode = response.ret;
                    if (errcode != 0) {
                        handleSendFailure(errcode);
                        return;
                    }
                } catch (Exception ex) {
                    handleSendFailure(0);
                    return;
                }
            }
            break;

            case 3: {
                try {
                    LikeTopicResponse response = new Wire().parseFrom(rspParam, LikeTopicResponse.class);

                    int errcode = response.ret;
                    // A duplicated-like error counts as success, so repeating a like still clears
                    // the draft and updates the local comment.
                    if (errcode != 0 && ECocoErrorcode.ECocoErrorcode_SNS_DUPLICATED_LIKE.getValue() != errcode) {
                        handleSendFailure(errcode);
                        return;
                    }

                    // The comment id is optional here; without it the draft keeps its earlier
                    // comment id and server time.
                    if (response.commentid != null) {
                        draft.setCommentid(response.commentid);
                        draft.updateSrvTime();
                    }
                } catch (Exception ex) {
                    handleSendFailure(0);
                    return;
                }
            }
            break;
            case 4: {
                try {
                    PostTopicCommentResponse response = new Wire().parseFrom(rspParam, PostTopicCommentResponse.class);

                    int errcode = response.ret;
                    if (errcode != 0) {
                        handleSendFailure(errcode);
                        return;
                    }

                    if (response.commentid != null) {
                        draft.setCommentid(response.commentid);
                        draft.updateSrvTime();
                    }
                } catch (Exception ex) {
                    handleSendFailure(0);
                    return;
                }
            }
            break;
            case 5: {
                try {
                    DelTopicCommentResponse response = new Wire().parseFrom(rspParam, DelTopicCommentResponse.class);

                    int errcode = response.ret;
                    if (errcode != 0) {
                        handleSendFailure(errcode);
                        return;
                    }

                    AZusLog.e(TAG, "DelTopicCommentResponse ok");
                } catch (Exception ex) {
                    handleSendFailure(0);
                    return;
                }
            }
            break;

        }

        // Reached only when the reply was accepted or when the draft type matched no case; a draft
        // type outside 1 to 5 is cleared without parsing the response.
        CocoBizServiceMgr.getResendService().removeResendable(draft);

        SnsDao dao = CocoDBFactory.getInstance().getSnsDao();
        // The local bookkeeping runs only while the draft row still exists, so a draft deleted in
        // the meantime is not turned into a topic or comment.
        if (null != dao && dao.getDraftByRowid(draft.getRowid()) != null) {
            draft.setDrafstatus(2);
            dao.removeDraft(draft);

            if (draft.getDraftype() == 1) {
                draft.setTopictype(1);
                dao.saveTopic(draft.toTopicModel());
            } else if (draft.getDraftype() == 4) {
                SnsCommentModel comment = draft.toCommentModel();
                dao.saveComment(comment);
            } else if (draft.getDraftype() == 3) {
                // If a comment with the same topic id, sender and comment type already exists, it
                // gets the new comment id and server time instead of a second comment being saved.
                SnsCommentModel oldCmt = dao.getCommentById(draft.getTopicid(), draft.getSenderuid(), draft.getCommenttype());
                if (null == oldCmt) {
                    SnsCommentModel comment = draft.toCommentModel();
                    dao.saveComment(comment);
                } else {
                    oldCmt.setCommentid(draft.getCommentid());
                    oldCmt.setSrvtime(draft.getSrvtime());
                    dao.saveComment(oldCmt);
                }
            } else if (draft.getDraftype() == 5) {
                // For type 5 the accepted reply deletes the matching comment locally; type 2 needs
                // no local change beyond removing the draft.
                SnsCommentModel comment = draft.toCommentModel();
                dao.deleteComment(comment);
            }
        }
    }

    /**
     * Sends the intent through the app's local broadcast helper with the given integer extra.
     */
    private void broadcastLocalIntent(final Intent intent, String codeExtra, final int code) {
        CocoLocalBroadcastUtil.sendLocalBroadcast(intent, codeExtra, code);
    }

}
