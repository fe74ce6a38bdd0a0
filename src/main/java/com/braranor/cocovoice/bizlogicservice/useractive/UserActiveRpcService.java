/*
 * Declares the user-activity calls: uploading own status, fetching or subscribing to last-seen,
 * unsubscribing, batch last-seen lookup.
 */
package com.braranor.cocovoice.bizlogicservice.useractive;

import java.util.List;

public interface UserActiveRpcService {
	void uploadUserActiveStatus(int activeStatus);
	public void getLastSeenTimeAndSubsribe(long targetUid, boolean isSubscribe);
	public void unsubscribeUserActive(long targetUid);
	public void getBatchUserLastSeenRequest(List<Long> targetUids);
}
