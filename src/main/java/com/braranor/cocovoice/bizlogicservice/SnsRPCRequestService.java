/*
 * Declares SNS server requests: user covers, topic details, profile data, paged and recent posts,
 * refresh, sync and event acknowledgement. None of them returns a result to the caller.
 */
package com.braranor.cocovoice.bizlogicservice;

import com.braranor.cocovoice.dao.model.sns.SnsTopicIdData;

import java.util.List;

public interface SnsRPCRequestService {

    void getUserCover(long oLongUid);

    void modifyUserCover(String fileUrl);

    void getTopicDetail(long oLongTid);

    void getUserSnsProfileImg(long DEFAULT_TOPICID_START);

    void getUserNextPageSnsData(long oldLongUid);

    void getUserSnsProfile(long oldLongUid);

    void getUserRecentSnsData(long oLongUid, long oLongRid);

    void refreshSnsData(List<SnsTopicIdData> refreshSnsTopics, boolean isEncrypted);

    void syncSnsData();

    void ackSnsEvt(List<Long> evtId);
}
