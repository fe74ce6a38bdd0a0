/*
 * Sets the launcher badge on a background task, either to a given count or to unread messages plus
 * new matched friends plus unread call logs. Through CocoBadgeTool, a count above zero is applied,
 * and zero or less removes the badge.
 */
package com.braranor.cocovoice.notification;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.helper.CallLogHelper;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionUtil;
import com.braranor.cocovoice.utils.ThreadUtil;

public class CocoBadgeManger {

	public static void updateCount() {
		ThreadUtil.runTask(new Runnable() {
			
			@Override
			public void run() {
				// Any exception while reading the counts or setting the badge is swallowed, and
				// the badge stays as it was.
				try {
					int msgCount = SessionUtil.getUnReadMessageCount();
					int friendUnReadCount = SettingHelper.getNewMatchFriend();
					int callLogUnReadCount = CallLogHelper.getTotalUnreadCount();
					// For example, 3 messages, 1 new friend and 2 missed calls give a badge of 6.
					int current = friendUnReadCount + msgCount + callLogUnReadCount;
					AZusLog.d("SamsungBadgeManger", "current count = " + current);
					if (current > 0) {
						CocoBadgeTool.applyCount(BabaApplication.getAppContext(), current);
					} else {
						CocoBadgeTool.removeCount(BabaApplication.getAppContext());
					}
				} catch (Exception e) {
				}
			}
		}, "updateBadgeCount");
	}
	
	/**
	 * Uses the count the caller supplies. A value of zero or below removes the badge.
	 */
	public static void updateCount(final int current) {
		ThreadUtil.runTask(new Runnable() {
			
			@Override
			public void run() {
				try {
					
					AZusLog.d("SamsungBadgeManger", "current count = " + current);
					if (current > 0) {
						CocoBadgeTool.applyCount(BabaApplication.getAppContext(), current);
					} else {
						CocoBadgeTool.removeCount(BabaApplication.getAppContext());
					}
				} catch (Exception e) {
				}
			}
		}, "updateBadgeCount");
		
	}
	
}
