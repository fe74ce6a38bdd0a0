/*
 * Hangs up one room's call if its data still exists: the party id is read before the reject call
 * is made, then the call screen is told to finish by a local broadcast, and the room's call log
 * entries and the missed-call record for that party are updated.
 */
package com.braranor.baba.activity.walkietalk;

import android.content.Intent;

import com.braranor.cocovoice.activity.helper.CallLogHelper;
import com.braranor.cocovoice.bizlogicservice.BibiTalkManager;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;

public class BibiCallHangupTask implements Runnable {
	private int roomId;

	public BibiCallHangupTask(int roomId) {
		super();
		this.roomId = roomId;
	}

	@Override
	public void run() {
		BibiCallData currentBibiCallData = BibiTalkManager.getInstance().getBibiCallData(roomId);
		if (currentBibiCallData != null) {
			long partUid = currentBibiCallData.getPartUid();
			BibiTalkManager.getInstance().onClickReject(currentBibiCallData);
			CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent("ACTION_BIBI_FINISHACTIVITY"));
			CocoDBFactory.getInstance().getBibiCallLogDao().updateBibiCallLogUserAction(roomId, 1);
			CallLogHelper.updateCallLogBibiCallMiss(partUid, roomId, true);
		}
	}

}
