/*
 * Declares operations on official accounts: subscribe, unsubscribe, list subscriptions, search,
 * fetch a profile and turn message receipt on or off; every method returns void.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import com.braranor.cocovoice.activity.search.manager.SearchRequestBean;

public interface PublicAccountService {
	public void Subscribe(long poaid);

	public void Unsubscribe(long poaid);

	public void ListSubOfficial();

	public void SearchOfficial(SearchRequestBean request,
									 int displayPos);

	public void AcquireOfficialProfile(long poaid, int acquireSource);

	public void AlterReceiveOfficialMessage(long poaid, boolean rcv);
}
