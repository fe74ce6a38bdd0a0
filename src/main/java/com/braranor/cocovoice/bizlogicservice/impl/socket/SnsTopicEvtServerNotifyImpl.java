/*
 * Handles the server's SNS topic event notification, parsing the payload on the notifying thread
 * and doing the rest on the shared CocoServerNotifyImplBase work handler. The worker sorts the new
 * topic, the comment events and the removed topics into lists and sets. It then saves new topics
 * and comments and passes removed ids to the helper's sync and fetch calls. Finally it
 * acknowledges the collected event ids through SnsRequestManager. A parse failure drops the
 * notification without any acknowledgement.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket;

import com.obrilia.android.tcplogin.RpcServerNotifyMethod;
import com.obrilia.android.tcplogin.ServerNotifyImplBase;
import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.cache.SnsHelper;
import com.braranor.cocovoice.bizlogicservice.impl.SnsRequestManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.sns.SnsCommentModel;
import com.braranor.cocovoice.dao.model.sns.SnsMsgModel;
import com.braranor.cocovoice.dao.model.sns.SnsTopicModel;
import com.braranor.cocovoice.proto.WireUtils;
import com.selvevik.javaserver.snsapp.proto.EActionType;
import com.selvevik.javaserver.snsapp.proto.SnsCommentEvtPB;
import com.selvevik.javaserver.snsapp.proto.SnsTopicEvntNtf;
import com.selvevik.javaserver.snsapp.proto.SnsTopicEvtPB;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SnsTopicEvtServerNotifyImpl extends ServerNotifyImplBase {
	private static final String TAG = "SnsTopicEvtServerNotifyImpl";

	@RpcServerNotifyMethod(methodName = "SnsTopicEvtNtf")
	public void onReceivedSnsTopicEvt(String rpcName, byte[] request) {
		AZusLog.d(TAG, "SnsTopicEvtNtf");		
		SnsTopicEvntNtf evntNtf;
		try {
			evntNtf = WireUtils.parseMessage(request, SnsTopicEvntNtf.class);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		handleSnsTopicEvtNtf(evntNtf);
	}
	
	private void handleSnsTopicEvtNtf(final SnsTopicEvntNtf evtNtf) {
		Runnable workRunnable = new Runnable() {
			
			@Override
			public void run() {
				try {
					CurrentUser currUser = LoginedUserManager.getCurrentUser();
					// Without a current user the batch is neither processed nor acknowledged.
					if (currUser == null) return;
					
					List<Long> evtIds = new ArrayList<Long>();
					List<SnsTopicModel> newTopicsList = new ArrayList<SnsTopicModel>();
					Set<Long> removedTopicIds = new HashSet<Long>();
					
					Set<Long> removedCommentIds = new HashSet<Long>();
					
					Set<SnsCommentModel> commentSet = new HashSet<SnsCommentModel>();
					Set<SnsMsgModel> msgModelSet = new HashSet<SnsMsgModel>();
					
					AZusLog.d(TAG, "splitNewtopic");
					if (evtNtf.newtopic != null && evtNtf.newtopic.topicdata != null) {
						// A new topic sent by the current user is skipped before splitNewtopic, so
						// its event id never reaches the acknowledgement list.
						if (evtNtf.newtopic.topicdata.senderuid != currUser.getUserId()) {
							AZusLog.d(TAG, "evtNtf.newtopic--"+evtNtf.newtopic);
							splitNewtopic(evtNtf.newtopic, evtIds, newTopicsList, removedTopicIds);
						}
					}
					AZusLog.d(TAG, "splitCommentmsg");
					if(evtNtf.commentmsg != null && !evtNtf.commentmsg.isEmpty()) {
						splitCommentmsg(evtNtf.commentmsg, evtIds, commentSet,
								removedCommentIds, msgModelSet);
					}
					
					AZusLog.d(TAG, "splitRemovedtopics");
					if(evtNtf.removedtopics != null && !evtNtf.removedtopics.isEmpty()) {
						splitRemovedtopics(evtNtf.removedtopics, evtIds, removedTopicIds);
					}
					
					// splitNewtopic adds at most one topic, so the first entry's sender uid is the
					// one recorded.
					if(!newTopicsList.isEmpty()){
						SnsHelper.saveTopics(newTopicsList, null);
						SnsHelper.setNewTopicSenderUid(newTopicsList.get(0).senderuid);
					}
					if(!removedTopicIds.isEmpty()){
						SnsHelper.syncComments(removedTopicIds, null);
						SnsHelper.syncTopicComments(removedTopicIds, null, false);
						SnsHelper.fetchTopicsByIds(removedTopicIds, null);
					}
					if (!commentSet.isEmpty()) {
						SnsHelper.saveCommentSet(commentSet, null, true);
						SnsHelper.saveMessageSet(msgModelSet, null, false);
					}
					// These are comment ids from remove events, passed to refreshTopics and
					// fetchTopics.
					if(!removedCommentIds.isEmpty()){
						SnsHelper.refreshTopics(removedCommentIds, null);
						SnsHelper.fetchTopics(removedCommentIds, null, false);
					}
					// Every collected event id is acknowledged, including those skipped because
					// hasCommentById matched; an exception in any earlier step skips the
					// acknowledgement.
					SnsRequestManager.getInstance().ackSnsEvt(evtIds);
				} catch (Exception e) {
					AZusLog.e(TAG, e);
				}
			}
		};
		CocoServerNotifyImplBase.getWorkHandler().post(workRunnable);
	}

	/**
	 * Each event id is queued for acknowledgement before the hasCommentById check, and only remove
	 * actions contribute their topic id.
	 */
	protected void splitRemovedtopics(List<SnsTopicEvtPB> topics,
									  List<Long> evtIds, Set<Long> removedTopicIds) {
		if (topics != null && !topics.isEmpty()) {
			for (SnsTopicEvtPB topicEvt : topics) {
				AZusLog.d(TAG, "topicEvt--"+topicEvt);
				evtIds.add(topicEvt.evtid);
				if (SnsHelper.hasCommentById(topicEvt.evtid)) continue;
				
				if (topicEvt.actiontype == EActionType.EActionType_Remove.getValue()) {
					removedTopicIds.add(topicEvt.topicid);
				}
			}
		}
	}

	/**
	 * Works in two passes. The first collects every event id, plus the comment ids of remove
	 * actions into sidSet. The second builds models for add actions not sent by the current user,
	 * skipping comments removed in the same batch, so an add and a remove of comment 7 together
	 * save nothing for 7. Self-related adds also yield a message model keyed by the event id.
	 */
	private void splitCommentmsg(List<SnsCommentEvtPB> commentsList, List<Long> evtIds,
			Set<SnsCommentModel> commentSet, Set<Long> sidSet, Set<SnsMsgModel> msgModelSet) {
		if (commentsList != null && !commentsList.isEmpty()) {
			for (SnsCommentEvtPB commentEvtPB : commentsList) {
				AZusLog.d(TAG, "commentEvt--"+commentEvtPB);
				evtIds.add(commentEvtPB.evtid);
				if (SnsHelper.hasCommentById(commentEvtPB.evtid)) continue;
				if (commentEvtPB.actiontype == EActionType.EActionType_Remove.getValue()) {
					sidSet.add(commentEvtPB.commentid);
				}
			}
			
			for (SnsCommentEvtPB commentEvtPB : commentsList) {
				if (SnsHelper.hasCommentById(commentEvtPB.evtid)) continue;
				if (commentEvtPB.commentdata != null
						&& commentEvtPB.commentdata.senderuid == LoginedUserManager.getCurrentUser().getUserId()) continue;
				
				if (commentEvtPB.actiontype == EActionType.EActionType_Add.getValue()) {
					if (commentEvtPB.commentdata != null && !sidSet.contains(commentEvtPB.commentid)) {
						SnsCommentModel cm = SnsHelper.toCommentModel(commentEvtPB.commentdata);
						// A null result from resolveComment drops this add.
						cm = SnsHelper.resolveComment(cm);
						if (cm != null) {
							commentSet.add(cm);
							if (commentEvtPB.selfRelated) {
								SnsMsgModel msgModel = new SnsMsgModel(cm, commentEvtPB.evtid);
								msgModelSet.add(msgModel);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Add actions become a topic model only when isTopicAbsent agrees, and remove actions record
	 * the topic id.
	 */
	private void splitNewtopic(SnsTopicEvtPB newTopic, List<Long> evtIds,
			List<SnsTopicModel> newTopicsList, Set<Long> removedTopicIds) {
		if (newTopic != null) {
			evtIds.add(newTopic.evtid);
			if (SnsHelper.hasCommentById(newTopic.evtid)) return;
			if(newTopic.actiontype==EActionType.EActionType_Add.getValue()){
				if(newTopic.topicdata != null){
					SnsTopicModel topicModel = SnsHelper.toTopicModel(newTopic.topicdata, 3);
					if (topicModel != null && SnsHelper.isTopicAbsent(topicModel, 3)) {
						newTopicsList.add(topicModel);
					}
				}
			}else if(newTopic.actiontype==EActionType.EActionType_Remove.getValue()){
				removedTopicIds.add(newTopic.topicid);
			}
		}
	}
}
