/*
 * Lazy singleton that owns one RtcEngine, created with a single AgoraEventHandler, and one
 * HandlerThread. Join, leave, mute and the group-call video setup are posted to that thread, so
 * they run one at a time in the order they were requested. setupLocalVideoByConfig, clearVideo,
 * switchView, the profile setters and enableAudioVolumeIndication call the engine at once on the
 * caller's thread. Activities get engine events by handing a weak reference to setEventListener,
 * which passes it to the event handler.
 */
package com.braranor.cocovoice.activity.chat.agora;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.AgoraHelp;
import com.braranor.cocovoice.activity.chat.BaseCallActivity;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.utils.VoipManager;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.lang.ref.WeakReference;

public class AgoraManager {

	private static String logFileName = "agora_log.txt";
	private static String logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.braranor.baba/";

	private final static String TAG = "a";
	public static String appId = "YOUR_AGORA_APP_ID";
	RtcEngine engine = null;
	private static AgoraManager instance;
	/**
	 * The event handler is created with the manager and handed to RtcEngine.create, so every
	 * engine callback arrives on it.
	 */
	AgoraEventHandler eventHandler = new AgoraEventHandler();
	private boolean videoEnabled = true;
	private boolean audioEnabled = true;

	/**
	 * Creates the engine, applies the default video profile, registers the engine's native handle
	 * with AgoraHelp, then starts the worker thread.
	 */
	private AgoraManager() {

		if (engine == null) {
			engine = RtcEngine.create(BabaApplication.getAppContext(),
					appId, eventHandler);
			applyDefaultVideoProfile();
			AgoraHelp.safeRegist(engine.getNativeHandle());
		}
		ensureHandlerThread();
	}

	private boolean threadStarted = false;

	/**
	 * The threadStarted flag keeps repeat calls from starting more threads. getHandler() calls
	 * this first, so the handler it returns is not null.
	 */
	public void ensureHandlerThread() {
		if(threadStarted)
			return;
		HandlerThread handlerThread = new HandlerThread("AgoraManagerThread");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
		this.threadStarted = true;
	}

	private Handler handler = null;

	public Handler getHandler() {
		ensureHandlerThread();
		return handler;
	}

	/**
	 * Runs on the caller's thread. In the video branch the default profile is reapplied after
	 * enableVideo, and the local canvas uses uid 0.
	 */
	public void setupLocalVideoByConfig(String messageID, final SurfaceView local) {

		// call type 0 is an audio-only call
		if (VoipManager.getInstance().callType == 0) {
			engine.disableVideo();
		}
		else {
			engine.enableVideo();
			applyDefaultVideoProfile();
			engine.setupLocalVideo(new VideoCanvas(local,  VideoCanvas.RENDER_MODE_HIDDEN,0));
		}
	}

	/**
	 * Posted to the worker thread. The canvas is attached even when the group-call config leaves
	 * video disabled.
	 */
	public void setupLocalVideo(final SurfaceView local, final int uid) {
		getHandler().post(new Runnable() {
			public void run() {
				if (SomaConfigManager.getInstance().isGroupCallVideoSupported()) {
					engine.enableVideo();
				} else {
					engine.disableVideo();
				}
				engine.setupLocalVideo(new VideoCanvas(local, VideoCanvas.RENDER_MODE_HIDDEN, uid));
			}
		});
	}


	public void setupRemoteVideo(final SurfaceView remote, final int uid) {
		getHandler().post(new Runnable() {
			public void run() {
                engine.setupRemoteVideo(new VideoCanvas(remote, VideoCanvas.RENDER_MODE_HIDDEN, uid));
			}
		});
	}

	/**
	 * Detaches both canvases by passing null, then disables video; it does nothing if the engine
	 * is null.
	 */
	public void clearVideo() {
		if (engine != null) {
			engine.setupLocalVideo(null);
			engine.setupRemoteVideo(null);
			engine.disableVideo();
		}
	}
	
	public RtcEngine getEngine() {
		return engine;
	}

	/**
	 * Uses the same profile value the constructor applies.
	 */
	public void applyDefaultVideoProfile() {
		engine.setVideoProfile(30);
	}

	public void setVideoProfile(int profile) {
		engine.setVideoProfile(profile);
	}

	public void joinChannel(final String channelKey, final String channelName, final String optionalInfo, final int optionalUid) {
		getHandler().post(new Runnable() {
			public void run() {
				if(engine==null){
					return;
				}
				// Clearing the joined flag on the worker thread, just before the join, means a
				// later onJoinChannelSuccess sets it for this join.
				eventHandler.resetJoined();
				engine.joinChannel(channelKey, channelName, optionalInfo, optionalUid);

			}
		});
		// This runs at once on the caller's thread, so it may reach the engine before the posted
		// join does. An interval of 400 paces the volume reports that go to GroupCallManager.
		if (CallStateManager.getInstance().isGroupCallActive()){
			AgoraManager.getInstance().enableAudioVolumeIndication(400,3);
			AZusLog.d(TAG, "onAudioVolumeIndication enableAudioVolumeIndication set");
		}
	}

	public void leaveChannel() {
		// Posted to the same single thread as joinChannel, so a join followed by a leave reaches
		// the engine in that order.
		getHandler().post(new Runnable() {
			public void run() {
				if(engine!=null){
					engine.leaveChannel();
				}
			}
		});
	}

	public void setEventListener(WeakReference<BaseCallActivity> listener) {
		eventHandler.setListener(listener);
	}

	public void switchView(int uid1, int uid2) {
		engine.switchView(uid1, uid2);
	}

	/**
	 * Synchronized so that concurrent first calls build only one engine and thread.
	 */
	public synchronized static AgoraManager getInstance() {
		if (instance == null) {
			instance = new AgoraManager();
		}
		return instance;
	}

	public void muteLocalVideo(final boolean mute) {
		getHandler().post(new Runnable() {
			public void run() {
				engine.muteLocalVideoStream(mute);
			}
		});

	}

	public void muteLocalAudio(final boolean mute) {
		getHandler().post(new Runnable() {
			public void run() {
				engine.muteLocalAudioStream(mute);
			}
		});
	}

	/**
	 * The same flag is applied to the local audio and video streams in one posted task.
	 */
	public void muteLocalStreams(final boolean isMute) {
		getHandler().post(new Runnable() {
			public void run() {
				if (engine!=null) {
					engine.muteLocalAudioStream(isMute);
					engine.muteLocalVideoStream(isMute);
				}
			}
		});
	}

	/**
	 * Returns the engine's result code; called directly rather than posted.
	 */
	public int enableAudioVolumeIndication(int interval,int smooth){
		return engine.enableAudioVolumeIndication(interval,smooth);
	}
}
