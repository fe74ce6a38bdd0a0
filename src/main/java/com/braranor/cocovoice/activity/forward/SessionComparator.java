/*
 * Orders sessions with a higher isTop first, then a later updateTime, then a later msgTime, and
 * returns 0 only when all three are equal. For example, a pinned session (isTop 1) comes before an
 * unpinned one even when it is older.
 */
package com.braranor.cocovoice.activity.forward;

import com.braranor.cocovoice.dao.model.SessionModel;

import java.util.Comparator;

class SessionComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		return compareSessions((SessionModel) o1, (SessionModel) o2);
	}

	public int compareSessions(SessionModel sessionmodel, SessionModel sessionmodel1) {
		if (sessionmodel.getIsTop() > sessionmodel1.getIsTop()) {
			return -1;
		} else if (sessionmodel.getIsTop() < sessionmodel1.getIsTop()) {
			return 1;
		} else {
			if (sessionmodel.getUpdateTime() > sessionmodel1.getUpdateTime()) {
				return -1;
			} else if (sessionmodel.getUpdateTime() < sessionmodel1.getUpdateTime()) {
				return 1;
			} else {
				if (sessionmodel.getMsgTime() > sessionmodel1.getMsgTime()) {
					return -1;
				} else if (sessionmodel.getMsgTime() < sessionmodel1.getMsgTime()) {
					return 1;
				} else {
					return 0;
				}
			}
		}
	}
}
