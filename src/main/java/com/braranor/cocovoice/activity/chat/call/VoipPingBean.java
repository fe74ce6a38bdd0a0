/*
 * Holds the state of one call's periodic health ping: the call's identity, the data counters and
 * the seconds counted so far, with type choosing the ping interval.
 */
package com.braranor.cocovoice.activity.chat.call;

public class VoipPingBean {
	public long createdTime;
	public long partUid;
	public String roomId;
	public long voipData;
	public boolean caller;
	public int timeCount;
	/**
	 * type=0 时 10s ping 一次；其他 5s ping 一次
	 */
	public int type;
	/**
	 * Holds the voipData value last read for a ping, so it equals voipData when nothing new is
	 * waiting to be sent.
	 */
	public long uploaded;

	public void advanceTimeCount() {
		if (type == 1) {
			timeCount += 5;
		} else {
			timeCount += 10;
		}
	}

	public long getPingInterval() {
		if (type == 0) {
			return 10000;
		} else {
			return 5000;
		}
	}

	@Override
	public String toString() {
		return "VoipPingBean [created=" + createdTime + ", partuid=" + partUid + ", roomid=" + roomId + ", voipData="
				+ voipData + ", isCaller=" + caller + ", timeCount=" + timeCount + ", type=" + type
				+ ", uploaded=" + uploaded + "]";
	}  
}
