/*
 * Holds the state of one call room: connection details in a blob, the online member list, integer
 * state codes for the local user and the other party, speaking and heartbeat bookkeeping, and the
 * client that carries audio. Changes to the online list, heartbeat results and UDP status feed two
 * derived values: the state codes recomputed by the private update methods, and lostTime, which
 * checkLostTime stamps when the link first looks unhealthy and clears on recovery. connect,
 * destroy and the talking calls are synchronized on this object; the other setters are not.
 */
package com.braranor.baba.activity.walkietalk;

import android.os.SystemClock;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.activity.walkietalk.client.ConnectManager;
import com.braranor.baba.activity.walkietalk.client.ITalkieClient;
import com.braranor.baba.activity.walkietalk.client.TalkieClient;
import com.braranor.cocovoice.bizlogicservice.BibiTalkManager;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.blobs.BibiCallRoomBlob;
import com.selvevik.javaserver.walkietalkie.proto.WalkieTalkieRoom;

import java.util.ArrayList;
import java.util.List;

public final class BibiCallData {
	private int roomId;
	private int roomState;
	private BibiCallRoomBlob roomBlob;
	private ITalkieClient client;
	private long partUid;
	private int errorCode;
	private boolean destroyed;
	private List<Long> onlineList = new ArrayList<Long>();
	private boolean incomingCall;
	private boolean accepted;
	/**
	 * Local state code: -1 from setMyStatesIncomingCall, and 1, 2, 3, 5 or 6 from the other
	 * setters or updateMyStates; WTStateInfo maps these values onto its flag bits.
	 */
	private int myStates = 0;
	private int partStates = 0;
	private boolean speaking;
	private long speakId;
	private int heartBeatFailCount;
	private boolean needReEnterRoom;
	private boolean sendUdpConnectOk;
	/**
	 * Server time in milliseconds when the connection was first seen as unhealthy, or 0 while it
	 * is healthy.
	 */
	private long lostTime;

	public BibiCallData(int roomId, long partUid) {
		this.roomId = roomId;
		this.partUid = partUid;
		this.roomBlob = new BibiCallRoomBlob();
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public long getPartUid() {
		return partUid;
	}

	public void setPartUid(long partUid) {
		this.partUid = partUid;
	}

	public int getRoomState() {
		return roomState;
	}

	public void setRoomState(int roomState) {
		this.roomState = roomState;
	}

	/**
	 * Copies the server room fields into the current blob; connect reads them only when it first
	 * builds the client, so calling this later does not change an existing client.
	 */
	public void setWalkieTalkieRoom(WalkieTalkieRoom room) {
		roomBlob.roomId = room.roomid;
		roomBlob.serverIp = room.serverIp;
		roomBlob.port = room.port;
		roomBlob.aeskey = room.aeskey;
		roomBlob.useAeskey = room.useAeskey;
		roomBlob.solt = room.solt;
	}

	public void setBibiCallRoomBlob(BibiCallRoomBlob blob) {
		this.roomBlob = blob;
	}

	public boolean isIncomingCall() {
		return incomingCall;
	}

	public void setIncomingCall(boolean incomingCall) {
		this.incomingCall = incomingCall;
	}

	public int getMyStates() {
		return myStates;
	}

	public int getPartStates() {
		return partStates;
	}

	/**
	 * A null list is ignored and the old list kept; otherwise the given list object itself is
	 * stored, and addMySelfToRoomList later adds to it. The party state is recomputed before the
	 * local state.
	 */
	public void setOnlineList(List<Long> list) {
		if (list != null) {
			this.onlineList = list;
			updatePartStates();
			setMyStatusWhenOnlineListChange();
		}
	}

	public void addMySelfToRoomList() {
		if (onlineList != null) {
			long myid = LoginedUserMgr.getCurrentLoginedUser().getUserId();
			if (!onlineList.contains(myid)) {
				onlineList.add(myid);
			}

		}
	}

	public void setMyStatesIncomingCall() {
		myStates = -1;
		incomingCall = true;
	}

	public void setMyStatesConnecting() {
		myStates = 1;
	}

	public void setMyStatesWaitting() {
		myStates = 3;
	}

	public void setMyStatesSpeakingConnecting() {
		myStates = 5;
	}

	public void setMyStatesSpeaking() {
		speaking = true;
		myStates = 6;
	}

	public void setMyStatesSpeakEnd() {
		speaking = false;
		updateMyStates(false);
	}

	public void setMyStatusWhenEnterRoom() {
		updateMyStates(true);
	}

	public void setMyStatesWhenUdpConnected() {
		updateMyStates(true);
	}

	public void setMyStatusWhenOnlineListChange() {
		updateMyStates(true);
	}

	/**
	 * Picks the local state from who is online and whether UDP is up: not in the list, or UDP not
	 * up, gives 1; party absent gives 3; otherwise 2. With auto true a state of 5 or 6 is kept and
	 * speaking forces 6, so myStates 5 with speaking false stays 5, while auto false resets it to
	 * 2.
	 */
	private void updateMyStates(boolean auto) {
		if (isMyselfInOnlineList()) {
			if (isPartInOnlineList()) {
				if (sendUdpConnectOk) {
					if (!auto || (myStates != 5 && myStates != 6)) {
						myStates = 2;
					}
					if (auto && speaking)
						myStates = 6;
				} else {
					myStates = 1;
				}
			} else {
				// PART NOT ONLINE
				myStates = 3;
			}
		} else {
			myStates = 1;
		}
	}

	public void setPartStatesReject() {
		partStates = -2;
	}

	public void setPartStatusSpeaking(boolean speaking) {
		if (speaking) {
			partStates = 6;
		} else if (isPartInOnlineList()) {
			partStates = 2;
		} else {
			partStates = 0;
		}
	}

	/**
	 * A speaking party keeps 6 while still in the list; leaving the list resets the party to 0.
	 */
	private void updatePartStates() {
		if (isPartInOnlineList()) {
			if (6 != partStates) {
				partStates = 2;
			}
		} else {
			partStates = 0;
		}
	}

	public boolean isMyselfInOnlineList() {
		if (onlineList != null) {
			long myid = LoginedUserMgr.getCurrentLoginedUser().getUserId();
			for (long item : onlineList) {
				if (item == myid)
					return true;
			}
		}
		return false;
	}

	public boolean isPartInOnlineList() {
		if (onlineList != null) {
			for (long item : onlineList) {
				if (item == partUid)
					return true;
			}
		}
		return false;
	}

	/**
	 * Builds the client only once, from the blob values at that moment, then connects it on every
	 * call; its callbacks report success or failure for this room to BibiTalkManager.
	 */
	public synchronized void connect() {
		if (client == null) {
			client = new TalkieClient(BabaApplication.getAppContext(), LoginedUserMgr.getCurrentLoginedUser().getUserId(), roomBlob.roomId,
					roomBlob.serverIp, roomBlob.port, new ConnectManager.IConnectCallback() {

						@Override
						public void onConnectSuccess() {
							BibiTalkManager.getInstance().onTalkieConnected(getRoomId());
							AZusLog.d("BibiTalkManager", "send udp head pack success");
						}

						@Override
						public void onConnectFail(String msg) {
							BibiTalkManager.getInstance().onTalkieConnectFailed(getRoomId());
							AZusLog.d("BibiTalkManager", "send udp head pack fail:" + msg);
						}

						@Override
						public void rebuildSocket() {
						}
					}, roomBlob.aeskey, roomBlob.solt);
		}
		client.connect();
	}

	/**
	 * After the client is released, a later connect would build a fresh one from the blob.
	 */
	public synchronized void destroy() {
		destroyed = true;
		if (client != null) {
			client.destroy();
			client = null;
		}
	}

	public synchronized void startTalking() {
		if (client != null) {
			client.startTalking();
		}
	}

	public synchronized void stopTalking() {
		if (client != null) {
			client.stopTalking();
		}
	}

	/**
	 * The id is the elapsed time since boot in milliseconds, so it never equals the -1 set by
	 * resetSpeakId.
	 */
	public long buildSpeakId() {
		speakId = SystemClock.elapsedRealtime();
		return speakId;
	}

	public void resetSpeakId() {
		speakId = -1;
	}

	public long getCurrentSpeakId() {
		return speakId;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getHeartBeatFailCount() {
		return heartBeatFailCount;
	}

	public void setHeartBeatFailCount(int failCount) {
		this.heartBeatFailCount = failCount;
		checkLostTime();
	}

	/**
	 * Only a third failure without a reset in between crosses the threshold: counts 1 and 2 change
	 * nothing else, while count 3 marks re-entry needed, drops the UDP status and records
	 * lostTime.
	 */
	public void addHeartBeatFailCount() {
		heartBeatFailCount++;
		if (heartBeatFailCount > 2) {
			needReEnterRoom = true;
			sendUdpConnectOk = false;
			checkLostTime();
		}
	}

	public boolean isNeedReEnterRoom() {
		return needReEnterRoom;
	}

	public void setNeedReEnterRoom(boolean needReEnterRoom) {
		this.needReEnterRoom = needReEnterRoom;
		checkLostTime();
	}

	public boolean isSendUdpConnectOk() {
		return sendUdpConnectOk;
	}

	public void setSendUdpConnectOk(boolean sendUdpConnectOk) {
		this.sendUdpConnectOk = sendUdpConnectOk;
		checkLostTime();
	}

	/**
	 * Healthy means no heartbeat failures and no pending re-entry, plus UDP connected when the
	 * party is online. Only the first unhealthy check stamps lostTime, so repeated failures keep
	 * the original start; any healthy check returns it to 0.
	 */
	public void checkLostTime() {

		boolean ok = (heartBeatFailCount == 0 && !needReEnterRoom) ? true : false;
		if (isPartInOnlineList()) {
			ok = ok && sendUdpConnectOk;
		}
		if (ok) {
			lostTime = 0;
			AZusLog.e("BibiTalkManager", "============= set lost time 0 0 0=============");
		} else {
			if (lostTime == 0) {
				AZusLog.e("BibiTalkManager", "============= record lost time =============");
				lostTime = BabaAppRuntime.getInstance().getServerTimeMillisecond();
			}
		}
	}

	public long getLostTime() {
		return lostTime;
	}

	public boolean isDestroyed() {
		return destroyed;
	}

	public boolean isAccepted() {
		return accepted;
	}

	public void setAccepted(boolean accepted) {
		this.accepted = accepted;
	}

}
