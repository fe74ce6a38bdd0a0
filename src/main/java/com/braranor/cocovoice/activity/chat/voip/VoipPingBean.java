/*
 * Mutable per-call state for the periodic health ping: identifiers, data counters, an elapsed-time
 * counter and a type that sets step and interval.
 */
package com.braranor.cocovoice.activity.chat.voip;

public class VoipPingBean {
	public long created;
	public long partuid;
	public String roomid;
	public long voipData;
	public boolean isCaller;
	public int timeCount;
	public int type;
	public long uploaded;
	
	/**
	 * Type 1 adds 5 per ping and other types add 10; getUploadInterval gives 10000 ms for type 0
	 * and 5000 ms otherwise.
	 */
	public void addTimeCount(){
		this.timeCount += type==1 ? 5 : 10;
	}
	
	public long getUploadInterval(){
		return type==0 ? 10000L : 5000L;
	}

	@Override
	public String toString() {
		return "VoipPingBean [created=" + created + ", partuid=" + partuid
				+ ", roomid=" + roomid + ", voipData=" + voipData
				+ ", isCaller=" + isCaller + ", timeCount=" + timeCount
				+ ", type=" + type + ", uploaded=" + uploaded + "]";
	}
	
	
}
