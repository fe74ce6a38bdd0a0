/*
 * Receives the Agora RTC engine's callbacks and fans each one out to several places. dispatch()
 * turns a message code and arguments into a Message for each MediaHandler that declares a method
 * for that code. The weakly held call activity and VoipManager are called directly.
 * GroupCallManager is called only while CallStateManager reports a group call, except on
 * connection loss. The class also keeps a joined flag and, per remote uid, the latest remote video
 * sample, purging samples that go stale.
 */
package com.braranor.cocovoice.activity.chat.agora;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Message;
import android.util.SparseArray;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.activity.groupcall.GroupCallManager;
import com.braranor.cocovoice.activity.chat.BaseCallActivity;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.utils.VoipManager;

import io.agora.rtc.IRtcEngineEventHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class AgoraEventHandler extends IRtcEngineEventHandler {
	
	/**
	 * A CopyOnWriteArraySet makes dispatch() iterate over a snapshot, so handlers added or removed
	 * during a dispatch cause no ConcurrentModificationException.
	 */
	private CopyOnWriteArraySet<MediaHandler> handlers = new CopyOnWriteArraySet<MediaHandler>();
	private static String TAG = "AGORA_SDK";

	/**
	 * The args array becomes msg.obj, and MediaHandler.handleMessage spreads it as the invoked
	 * method's arguments. Handlers without a method for the code are skipped. The result is true
	 * even when nothing was sent.
	 */
	public boolean dispatch(int what, Object... objs) {

		for (MediaHandler handler : handlers) {
			if (handler.hasHandler(what)) {
				Message msg = handler.obtainMessage();
				msg.what = what;
				msg.obj = objs;
				handler.sendMessage(msg);
			}
		}
		return true;
	}
	
	public AgoraEventHandler() {
	}
	
	/**
	 * Set true on first join success; cleared by onLeaveChannel and by resetJoined, which
	 * AgoraManager.joinChannel calls right before each join.
	 */
	private boolean joined = false;
	private int videoWidth;
	private int videoHeight;
	private int rotation;
	private int scale;
	private int offset;
	private int firstFrameWidth;
	private int firstFrameHeight;
	private int firstFrameElapsed;
	private int[] statusCodes = new int[] { -1, -1, -1, -1, 0 };
	/**
	 * Holds the newest stats sample per remote uid. remoteUids gains a uid on its first remote
	 * frame and loses it when that uid's sample goes stale.
	 */
	private SparseArray<RemoteVideoStats> remoteStats = new SparseArray<RemoteVideoStats>();
	private ArrayList<Integer> remoteUids = new ArrayList<Integer>();

	/**
	 * The error is logged, dispatched to handlers and given to VoipManager; the group call only
	 * hears of it while one is active.
	 */
	@Override
	public void onError(int err) {
		AZusLog.e("MediaHandlerMgr", "onError = " + err);
		this.dispatch(1001, "EVT_ERROR " + err);
		VoipManager.getInstance().onAgoraError(err);
		if (CallStateManager.getInstance().isGroupCallActive()){
			GroupCallManager.getInstance().handleVoipError(err);
		}
	}

	@Override
	public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
		this.dispatch(1001, "EVT_JOIN_SUCCESS");
		joined = true;

		if (com.braranor.cocovoice.activity.chat.voip.VoipManager.isInCall()) {
			// call type 0 is an audio-only call
			if (VoipManager.getInstance().callType == 0)
				VoipManager.getInstance().refreshSpeakerRoute();
		}

		VoipManager.getInstance().onAgoraUserJoined(uid);

		if (CallStateManager.getInstance().isGroupCallActive()){
			GroupCallManager.getInstance().onAgoraJoinSuccess(channel, uid, elapsed);
		}
	}

	@Override
	public void onRejoinChannelSuccess(String channel, final int uid, int elapsed) {
		VoipManager.getInstance().onAgoraUserJoined(uid);
		if (CallStateManager.getInstance().isGroupCallActive()){
			GroupCallManager.getInstance().onAgoraJoinSuccess(channel, uid, elapsed);
		}
	}

	/**
	 * Masking with 0xffffffffL widens to long without sign extension, so uid -2 prints as
	 * 4294967294.
	 */
	@Override
	public void onAudioQuality(int uid, int quality, short delay, short lost) {

		// uid is printed as unsigned
		this.dispatch(
				1001,
				"onAudioQuality uid=" + (0x00000000ffffffffL & uid)
						+ ", delay=" + delay + ", lost=" + lost);
	}

	@Override
	public void onLeaveChannel(RtcStats stats) {
		joined = false;
	}

	@Override
	public void onNetworkQuality(int quality)
	{
		this.dispatch(1001, "onNetworkQuality quality=" + quality);
	}

	@Override
	public void onUserJoined(final int uid, int elapsed) {
			BaseCallActivity listener = getListener();
			if (listener != null) {
				listener.onRemoteUserJoined(uid, elapsed);
			}
			VoipManager.getInstance().onAgoraUserJoined(uid);
			if (CallStateManager.getInstance().isGroupCallActive()){
				GroupCallManager.getInstance().onAgoraUserJoined(uid,elapsed);
			}

	}
	
	@Override
	public void onUserOffline(int uid, int reason) {
		// Same order as onUserJoined: activity, VoipManager, then the group call.
		BaseCallActivity listener = getListener();
		if (listener != null) {
			listener.onRemoteUserOffline(uid);
		}
		VoipManager.getInstance().onAgoraUserOffline(uid);
		if (CallStateManager.getInstance().isGroupCallActive()){
			GroupCallManager.getInstance().onAgoraUserOffline(uid);
		}
	}

	@Override
	public void onUserMuteAudio(int uid, boolean muted) {
		// Mute changes are only forwarded during a group call; otherwise they are dropped.
		if (CallStateManager.getInstance().isGroupCallActive()){
			GroupCallManager.getInstance().onAgoraUserMuteAudio(uid,muted);
		}
	}

	@Override
	public void onUserMuteVideo(int uid, boolean muted) {
		if (CallStateManager.getInstance().isGroupCallActive()){
			GroupCallManager.getInstance().onAgoraUserMuteVideo(uid,muted);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onRemoteVideoStat(final int uid, int delay, final int lost, int rxKBitRate) {
		// Below API level 11 the sample is ignored and no stats are kept.
		if (Build.VERSION.SDK_INT < 11) {
			return;
		}
		long now = System.currentTimeMillis();

		// average the new values over the seconds since the previous report
		RemoteVideoStats stats = remoteStats.get(uid);
		if (stats != null) {
			// Adding 400 before dividing rounds the elapsed seconds. A sample 1650 ms after the
			// last gives (1650+400)/1000 = 2, so delay 60 becomes 30 and rxKBitRate 800 becomes
			// 400. Under 600 ms gives 0, which leaves the values raw and avoids dividing by zero.
			int duration = (int) ((now - stats.timestamp + 400) / 1000);
			if (duration != 0) {
				delay = delay / duration;
				rxKBitRate = rxKBitRate / duration;
			}
		}

		// A new object replaces the entry, so its timestamp becomes now.
		stats = new RemoteVideoStats();
		stats.fps = delay;
		stats.lostRate = lost;
		stats.bitrate = rxKBitRate;
		stats.timestamp = now;
		remoteStats.put(uid, stats);

		// drop one entry that has not been updated for more than 4 seconds
		for (int i = 0; i < remoteStats.size(); i++) {
			// The loop breaks after one removal because removeAt shifts the later entries down.
			// The uid just stored is never stale.
			RemoteVideoStats st = remoteStats.valueAt(i);
			if ((now - st.timestamp) > 4000) {
				int staleUid = remoteStats.keyAt(i);
				remoteStats.removeAt(i);
				// Boxing the uid selects remove(Object), which removes that value rather than the
				// element at index staleUid.
				remoteUids.remove(new Integer(staleUid));
				break;
			}
		}
		logRemoteStats();
	}

	@Override
	public void onLocalVideoStat(int width, int height) {
		// Halving uses integer division, so 1280x720 is stored as 640x360.
		videoWidth = width/2;
		videoHeight = height/2;
		this.rotation = rotation;
		this.scale = scale;
		this.offset = this.offset;
		notifyLocalVideo();
	}

	/**
	 * A weak reference keeps this engine-lifetime handler from holding a finished activity in
	 * memory.
	 */
	private WeakReference<BaseCallActivity> listener;

	/**
	 * Returns null when no listener was set or the activity has been collected, so every caller
	 * null-checks.
	 */
	private BaseCallActivity getListener(){
		BaseCallActivity base = null;
		if (listener!=null){
			base = listener.get();
		}
		return base;
	}
	
	@Override
	public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
		notifyFirstFrame();
		// Recording the uid lets the stale-sample purge in onRemoteVideoStat remove it later.
		remoteUids.add(uid);
		if (CallStateManager.getInstance().isGroupCallActive()){
			GroupCallManager.getInstance().onFirstRemoteVideoFrame(uid,width,height,elapsed);
		}
	}
	
	@Override
	public void onFirstRemoteVideoDecoded(int uid, int width, int height,
			int elapsed) {
		// The activity, if still alive, gets the decoded frame size before the group call does.
		BaseCallActivity activity = getListener();
		if(activity!=null){
			activity.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
		}
		if (CallStateManager.getInstance().isGroupCallActive()){
			GroupCallManager.getInstance().onFirstRemoteVideoDecoded(uid,width,height,elapsed);
		}
	}

	@Override
	public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
		// The size and elapsed time of the first local frame are kept in fields.
		firstFrameWidth = width;
		firstFrameHeight = height;
		firstFrameElapsed = elapsed;
		notifyFirstFrame();

		if (CallStateManager.getInstance().isGroupCallActive()){
			GroupCallManager.getInstance().onFirstLocalVideoFrame(width,height,elapsed);
		}
	}

	private void notifyLocalVideo() {
		BaseCallActivity activity = getListener();
	}
	
	private void notifyFirstFrame() {
		BaseCallActivity activity = getListener();
	}

	private void logRemoteStats() {
		String out = "";

		for (int i = 0; i < remoteStats.size(); i++) {
			int uid = remoteStats.keyAt(i);
			RemoteVideoStats stats = remoteStats.valueAt(i);
			// Bitrate is shown with integer division by 1000, so 999 shows as 0; uids are masked
			// to print unsigned.
			out += "uid: " + (0x00000000ffffffffL & uid) + ", R: " + (stats.bitrate / 1000) + ", fps: " + stats.fps + ", w&h: " + stats.width + "*" + stats.height + "\n";
		}
		getListener();
	}

	public void resetJoined() {
		joined = false;
	}

	/**
	 * Replacing the reference stops callbacks to the previous activity.
	 */
	public void setListener(WeakReference<BaseCallActivity> listener) {
		this.listener = listener;
	}

	@Override
	public void onConnectionLost() {
		// Unlike most callbacks here, GroupCallManager is told to restart its outgoing timeout
		// without checking for an active group call.
		VoipManager.getInstance().onLocalUserOffline();
		GroupCallManager.getInstance().restartOutgoingTimeout();
	}

	@Override
	public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
		// A null speaker array is ignored. AgoraManager.joinChannel turns these reports on only
		// when a group call is active.
		if (speakers==null) return;
		if (CallStateManager.getInstance().isGroupCallActive()){
			GroupCallManager.getInstance().onAudioVolumeIndication(speakers,totalVolume);
		}
	}

}
