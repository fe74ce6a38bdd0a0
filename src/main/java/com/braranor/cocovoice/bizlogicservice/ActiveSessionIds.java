/*
 * Keeps one process-wide synchronized set of online user ids, and the getter hands out that same
 * set.
 */
package com.braranor.cocovoice.bizlogicservice;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ActiveSessionIds {
	private static Set onlineUserIds = Collections
			.synchronizedSet(new HashSet());

	public static Set<Long> getOnlineUserIds() {
		return onlineUserIds;
	}
	
}
