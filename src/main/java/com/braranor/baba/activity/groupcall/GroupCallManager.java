/*
 * Runs at most one group voice or video call at a time. A lazily created singleton holds the
 * current GroupCallSession and reacts to several inputs: server invites, join, state and member
 * responses, Agora engine callbacks, and taps from the call screen. In response it drives the call
 * activity, sounds, notifications and three timers. Most handlers post their session changes to
 * the shared work handler, while acceptGroupCall, both setVoipEnded variants, onCallError and
 * handleVoipError run on their caller's thread. A typical call goes from an invite or
 * enterGroupCall, through joinAgoraChannel and onAgoraJoinSuccess, which starts the one-second
 * duration timer, to setVoipEnded and leaveCurrentCall, which stop timers and drop the session.
 */
package com.braranor.baba.activity.groupcall;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.widget.Toast;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.baba.activity.group.SelectGroupMembersActivity;
import com.braranor.baba.activity.groupcall.broadcast.GroupCallBroadcaster;
import com.braranor.baba.activity.groupcall.model.GroupCallState;
import com.braranor.cocovoice.AgoraHelp;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.CallLogHelper;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.activity.chat.ChatUsageCounter;
import com.braranor.cocovoice.activity.chat.agora.AgoraKeyGenerator;
import com.braranor.cocovoice.activity.chat.agora.AgoraManager;
import com.braranor.cocovoice.activity.chat.call.VoipTimer;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.chat.voip.VoipManager;
import com.braranor.cocovoice.badge.NotificationHelper;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.bizlogicservice.VoipSoundManager;
import com.braranor.cocovoice.bizlogicservice.impl.AccountRequestManager;
import com.braranor.cocovoice.bizlogicservice.impl.GroupMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.GroupRpcRequestService;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoServerNotifyImplBase;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.InviteShareHelper;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.MessageAlertNotifier;
import com.selvevik.javaserver.groupchat.proto.GetGroupVoipStateResponse;
import com.selvevik.javaserver.groupchat.proto.GroupVoipBatchMemberStatePB;
import com.selvevik.javaserver.groupchat.proto.GroupVoipInviteMsgPB;
import com.selvevik.javaserver.groupchat.proto.GroupVoipInviteNewResponse;
import com.selvevik.javaserver.groupchat.proto.GroupVoipInviteResponse;
import com.selvevik.javaserver.groupchat.proto.GroupVoipJoinResponse;
import com.selvevik.javaserver.groupchat.proto.GroupVoipMemberStatePB;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;

/**
 * Singleton whose only instance owns groupCallData. Static methods reach the session through
 * getInstance().getCallData, so they see whatever session the instance holds at that moment.
 */
public class GroupCallManager {
	private static GroupCallManager instance = null;
	/**
	 * Shared generator for the salt passed to AgoraKeyGenerator in generateAgoraKey, drawn from 0
	 * to 99,999,999.
	 */
	private static Random random = new Random();
	/**
	 * The single current session, or null. Invites and enterGroupCall create or replace it and
	 * leaveCurrentCall clears it. Some Agora callbacks read it without posting to the work
	 * handler.
	 */
	private GroupCallSession groupCallData;
	/**
	 * Static so at most one camera tip dialog exists. Its OK button and dismiss listener clear it,
	 * and handleVoipError also drops it when its owner activity is finishing.
	 */
	private static Dialog cameraTipDialog = null;

	/**
	 * The receiver is registered here, and the constructor runs only from getInstance, so
	 * registration happens once per process.
	 */
	private GroupCallManager() {
		registerReceivers();
	}

	/**
	 * Synchronized so two threads making the first call cannot create two instances, which would
	 * register the receiver twice and split the session state.
	 */
	public synchronized static GroupCallManager getInstance() {
		if (instance == null) {
			instance = new GroupCallManager();
		}
		return instance;
	}

	/**
	 * One filter covers the group table action with its row categories and the network-on action,
	 * and onReceive tells them apart by action. Android matches an intent only if every category
	 * it carries is listed here.
	 */
	private void registerReceivers() {
		GroupCallReceiver callofingChatReceiver = new GroupCallReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("kDAOAction_GroupTable");
		filter.addCategory("kDAOCategory_RowReplace");
		filter.addCategory("kDAOCategory_RowRemove");
		filter.addAction("action_network_on");
		LocalBroadcastHelper.registerReceiver(callofingChatReceiver, filter);
	}

	/**
	 * Returns the session only when it belongs to groupId, and returns null when there is no
	 * session. Example: with a session for group 5, asking for 7 gives null and asking for 5 gives
	 * the session.
	 */
	public GroupCallSession getCallData(long groupId) {
		if (groupCallData != null) {
			if (groupCallData.getGroupId() != groupId) {
				return null;
			}
		}
		return groupCallData;
	}

	// Rooms that reached state 0 are remembered so late invites and joins for them are ignored.
	private LruCache<String, Integer> roomStateCache = new LruCache<String, Integer>(30);

	/**
	 * True once onRoomStateChanged has cached state 0 for the room. The cache keeps 30 rooms, so
	 * the least recently used entry is evicted when a newer room is added and that room is
	 * reported unhandled again.
	 */
	public boolean isRoomHandled(String roomId) {
		return roomStateCache.get(roomId) != null;
	}

	/**
	 * Negative group ids and empty room ids are rejected on the calling thread. The rest runs on
	 * the work handler, where an active group call, a room already ended or a group unknown to
	 * GroupFacade drops the invite silently.
	 */
	public void onReceiveInviteMsg(final long groupId, final GroupVoipInviteMsgPB invitePb) {
		if (groupId < 0 || TextUtils.isEmpty(invitePb.roomid)) {
			return;
		}
		workHandler().post(new Runnable() {
			@Override
			public void run() {
				if (CallStateManager.getInstance().isGroupCallActive()) {
					return;
				}
				if (roomStateCache.get(invitePb.roomid) != null) {
					return;
				}
				GroupModel group = GroupFacade.getGroup(groupId);
				if (group == null) {
					return;
				}
				// The call is marked active before the session is filled, so a second invite
				// posted after this task fails the isGroupCallActive check and is dropped.
				CallStateManager.getInstance().startGroupCall(groupId, invitePb.roomid);

				// The current session is reused when no call screen is attached or the screen
				// shows the same group, and only its room id changes. An attached screen for
				// another group makes this start a fresh session for the invited group.
				if (groupCallData == null) {
					groupCallData = new GroupCallSession(groupId, invitePb.roomid);
				} else {
					GroupCallActivity activity = groupCallData.getActivity();
					if (activity == null) {
						groupCallData.setCallLogId(invitePb.roomid);
					} else if (activity.getCallSession().getGroupId() == groupId) {
						groupCallData.setCallLogId(invitePb.roomid);
					} else {
						groupCallData = new GroupCallSession(groupId, invitePb.roomid);
					}
				}
				// The invite's keys are stored for generateAgoraKey, and its video profile is
				// stored through setVolume, defaulting to 20. Self status 3 is what
				// onRoomStateChanged checks to end through the four-argument setVoipEnded with
				// reject and miss-call set.
				groupCallData.setStatus(1);
				groupCallData.setLastUpdateTime(invitePb.operator.uid);
				groupCallData.setRoomName(invitePb.vendorkey);
				groupCallData.setChannelName(invitePb.signkey);
				groupCallData.setAccessToken(invitePb.aeskey);
				groupCallData.setVolume(invitePb.videoprofile == null ? 20 : invitePb.videoprofile);
				groupCallData.setSelfStatus(3);
				VoipSoundManager.getInstance().setAudioMode(true);
				// Starts the 120-second invite timer with a GroupCallEndTask. acceptGroupCall and
				// either setVoipEnded variant cancel it.
				startCallTimeout(groupId);

				AZusLog.d("GroupCallManager", " \n              onReceiveGroupCallInvitePb");
				openGroupCallActivity(groupId);
			}
		});
	}

	/**
	 * Same checks and session reuse as onReceiveInviteMsg. The room message is created on the
	 * calling thread before any check, so it exists even when the posted task later drops the
	 * response. This path joins the Agora channel at once with self status 2 and counts an
	 * outgoing call instead of starting the invite timer.
	 */
	public void onReceiveInviteNew(final GroupVoipInviteNewResponse response) {
		if (response == null || response.gid < 0 || TextUtils.isEmpty(response.roomid)) {
			return;
		}
		GroupMessageUtil.createVoipRoomMessage(response.gid, response.roomid);
		workHandler().post(new Runnable() {
			@Override
			public void run() {
				if (CallStateManager.getInstance().isGroupCallActive()) {
					return;
				}
				if (roomStateCache.get(response.roomid) != null) {
					return;
				}
				long groupId = response.gid;
				String roomId = response.roomid;
				CallStateManager.getInstance().startGroupCall(groupId, response.roomid);

				if (groupCallData == null) {
					groupCallData = new GroupCallSession(groupId, roomId);
				} else {
					GroupCallActivity activity = groupCallData.getActivity();
					if (activity == null) {
						groupCallData.setCallLogId(roomId);
					} else if (activity.getCallSession().getGroupId() == groupId) {
						groupCallData.setCallLogId(roomId);
					} else {
						groupCallData = new GroupCallSession(groupId, roomId);
					}
				}
				groupCallData.setStatus(1);
				groupCallData.setLastUpdateTime(LoginedUserManager.getCurrentUser().getUserId());
				groupCallData.setRoomName(response.vendorkey);
				groupCallData.setChannelName(response.signkey);
				groupCallData.setAccessToken(response.aeskey);
				groupCallData.setVolume(response.videoprofile == null ? 20 : response.videoprofile);
				GroupRpcRequestService.getGroupVoipState(groupId);

				// Every path that joins at once passes false here, as do joinVoipGroup and
				// restartGroupVoipInvite. Only onReceiveInviteMsg passes true.
				VoipSoundManager.getInstance().setAudioMode(false);
				groupCallData.setSelfStatus(2);
				// Must come after the keys, volume and self status are set, because
				// joinAgoraChannel reads all of them from the session.
				joinAgoraChannel(groupCallData);
				ChatUsageCounter.incrementOutCall();

				AZusLog.d("GroupCallManager", " \n              onReceiveGroupCallInvitePb");
				openGroupCallActivity(groupId);
			}
		});
	}

	/**
	 * Binds local video to the first child of the self user's renderer view, builds a key from the
	 * session's stored keys and joins the channel named by the call log id, using the self rank as
	 * the Agora uid. Without a session or a self member it returns before touching the engine.
	 */
	public static void joinAgoraChannel(GroupCallSession groupCallData) {
		AZusLog.d("GroupCallManager", "in join agora chanel method");
		if (groupCallData == null)
			return;
		GroupCallState self = groupCallData.getSelfMember();
		if (self == null)
			return;
		AZusLog.d("GroupCallManager", "join agora chanel, create view group");
		SurfaceView v = (SurfaceView) groupCallData.getRendererView(self.getUserId()).getChildAt(0);
		AgoraManager.getInstance().setupLocalVideo(v, self.getRank());
		v.setTag(Boolean.valueOf(true));
		AZusLog.d("GroupCallManager", "join agora chanel, init agora key");
		// generateAgoraKey returns an empty string, not null, when the generator throws, so the
		// null branch below is taken only if the generator itself returns null.
		String key = generateAgoraKey(groupCallData.getRoomName(), groupCallData.getChannelName(), groupCallData.getCallLogId(), groupCallData.getAccessToken());
		// The volume field holds the video profile copied from the invite or join response.
		AgoraManager.getInstance().setVideoProfile(groupCallData.getVolume());
		AgoraManager.getInstance().joinChannel(key, groupCallData.getCallLogId(), "", self.getRank());
		if (key == null) {
			AZusLog.d("GroupCallManager", "join agora chanel, agora key is empty");
		} else {
			AZusLog.d("GroupCallManager", "join agora chanel, agora key is set");
		}
		if (groupCallData.getCallLogId() == null) {
			AZusLog.d("GroupCallManager", "join agora chanel, room id is empty");
		} else {
			AZusLog.d("GroupCallManager", "join agora chanel,room id is:" + groupCallData.getCallLogId());
		}
		// Applied after joining so the engine follows the self member's stored mute flags, which
		// setLocalAudioMuted and setLocalVideoMuted keep current.
		AgoraManager.getInstance().muteLocalVideo(self.isMuteVideo());
		AgoraManager.getInstance().muteLocalAudio(self.isMuteAudio());
	}

	/**
	 * Sets the AES key first, then asks the generator for a key stamped with server time in whole
	 * seconds and a random salt. Example: server time 1,000,000,999 ms becomes 1,000,000 after
	 * integer division. Any exception is logged and the empty string is returned.
	 */
	public static String generateAgoraKey(String vendorkey, String signkey, String uniquekey, String aeskey) {
		String agoraKey = "";
		AgoraHelp.safeSetAesKey(aeskey);
		try {
			agoraKey = AgoraKeyGenerator.generateKey(vendorkey, signkey, uniquekey, (int) (SessionManager.getInstance().getServerTime() / 1000), random.nextInt(100000000));
		} catch (Exception err) {
			AZusLog.e("GroupCallManager", err);
		}
		return agoraKey;
	}

	/**
	 * State 0 is cached on the calling thread, so later invites, joins and Agora callbacks for
	 * that room are ignored even when no session exists yet. The session is changed only when both
	 * its group and its room id match.
	 */
	public void onRoomStateChanged(final long groupId, final String roomId, final int state) {
		if (TextUtils.isEmpty(roomId)) {
			return;
		}
		if (state == 0) {
			roomStateCache.put(roomId, state);
		}
		workHandler().post(new Runnable() {
			@Override
			public void run() {
				if (groupCallData == null || groupCallData.getGroupId() != groupId) {
					return;
				}
				if (!groupCallData.getCallLogId().equals(roomId)) {
					return;
				}
				groupCallData.setStatus(state);
				// When the room ends, self status 3 ends through the reject and miss-call variant,
				// and any other nonzero status ends through a plain hangup. Status 0 means the
				// call already ended, so nothing is sent twice.
				if (state == 0) {
					if (3 == groupCallData.getSelfStatus()) {
						setVoipEnded(true, groupCallData, true, true);
					} else if (groupCallData.getSelfStatus() != 0) {
						setVoipEnded(false, groupCallData);
					}
					// When the ended session is in the background, the refresh broadcast is
					// skipped, because setVoipEnded has already finished the activity if it ran.
					if (groupCallData.isInBackground()) {
						return;
					}
				}
				GroupCallBroadcaster.sendContainerRefresh();
				AZusLog.d("GroupCallManager", "roomId:" + roomId + " roomState:" + state);
			}
		});
	}

	/**
	 * Applies each reported state only to users already in the session and refreshes each of those
	 * users. Unknown uids are skipped, so a batch never adds members; checkMemberChange does that.
	 */
	public static void onBatchMemberState(final long groupId, final GroupVoipBatchMemberStatePB batchState) {
		if (batchState == null)
			return;
		workHandler().post(new Runnable() {
			@Override
			public void run() {
				GroupCallSession sessionData = GroupCallManager.getInstance().getCallData(groupId);
				if (sessionData == null || sessionData.getGroupId() != groupId) {
					return;
				}
				if (batchState.member != null) {
					for (GroupVoipMemberStatePB state : batchState.member) {
						if (sessionData.getMember(state.uid) != null) {
							sessionData.updateMemberStatus(state.uid, state.state);
							GroupCallBroadcaster.sendContainerRefreshForUser(state.uid);
						}
					}
				}
				AZusLog.d("GroupCallManager", " \n              onReceiveBatchMemberState:" + JSONUtils.toJson(batchState));
			}
		});
	}

	/**
	 * Sets self status 2 and resets lastUpdateTime to 0, then stores the returned keys, keeping
	 * the old room id when the response has none. It then joins the channel, records the room
	 * message and opens the call screen.
	 */
	public static void onJoinResponse(final long groupId, final GroupVoipJoinResponse response) {
		workHandler().post(new Runnable() {
			@Override
			public void run() {
				GroupCallSession groupCallData = GroupCallManager.getInstance().getCallData(groupId);
				if (groupCallData == null || groupCallData.getGroupId() != groupId) {
					return;
				}
				groupCallData.setSelfStatus(2);
				groupCallData.setLastUpdateTime(0L);
				if (!TextUtils.isEmpty(response.roomid)) {
					groupCallData.setCallLogId(response.roomid);
				}
				groupCallData.setChannelName(response.signkey);
				groupCallData.setRoomName(response.vendorkey);
				groupCallData.setAccessToken(response.aeskey);
				groupCallData.setVolume(response.videoprofile == null ? 20 : response.videoprofile);
				CallStateManager.getInstance().startGroupCall(groupId, response.roomid);
				GroupCallManager.joinAgoraChannel(groupCallData);
				GroupMessageUtil.createVoipRoomMessage(groupId, response.roomid);
				openGroupCallActivity(groupId);
				AZusLog.d("GroupCallManager", " \n              onReceiveGroupVoipJoinResponse" + response.roomid);
			}
		});
	}

	/**
	 * A room with no id marks the session's current room as state 0 in messages and the call log.
	 * Otherwise the server's room state and id replace the session's. Member states then go
	 * through onBatchMemberState, which posts again, so they apply after this task.
	 */
	public static void onGroupVoipStateResponse(final long groupId, final GetGroupVoipStateResponse response) {
		workHandler().post(new Runnable() {
			@Override
			public void run() {
				if (response == null) {
					return;
				}
				GroupCallSession groupCallData = GroupCallManager.getInstance().getCallData(groupId);
				if (groupCallData == null) {
					return;
				}
				if (groupCallData.getGroupId() == groupId) {
					if (response.room != null) {
						groupCallData.setStatus(response.room.state);
						if (TextUtils.isEmpty(response.room.roomid)) {
							GroupMessageUtil.updateVoipRoomStateAndMissCall(groupCallData.getCallLogId(), 0, false);
							CallLogHelper.setGroupRoomState(groupCallData.getCallLogId(), 0);
							GroupCallBroadcaster.sendContainerRefresh();
						} else {
							GroupMessageUtil.updateVoipRoomState(groupId, response.room.roomid, response.room.state, false);
							CallLogHelper.setGroupRoomStateWithTime(response.room.roomid, response.room.state, false);
							groupCallData.setCallLogId(response.room.roomid);
						}
					}
					if (response.batchmember != null) {
						GroupCallManager.onBatchMemberState(groupId, response.batchmember);
					}
					AZusLog.d("GroupCallManager", " \n              onReceiveGroupVoipStateResponse:" + JSONUtils.toJson(response));
				}
			}
		});

	}

	/**
	 * Runs on the caller's thread and ends a matching session with a plain hangup. The toast is
	 * shown even without a session and carries the code in parentheses, e.g. 17 gives "(17)".
	 */
	public static void onCallError(long groupId,int errorCode) {
		GroupCallSession groupCallData = GroupCallManager.getInstance().getCallData(groupId);
		if (groupCallData != null && groupCallData.getGroupId() == groupId) {
			setVoipEnded(false, groupCallData);
		}
		showToast(AppUtils.formatString(R.string.baba_errorcode, "("+errorCode+")"));
	}

	/**
	 * Answer to an invite sent again for a running call: the group's session moves to the returned
	 * room with its keys and joins that channel. Without a session for the group nothing happens.
	 */
	public static void onReceiveRestartGroupVoipInviteResponse(final long groupId, final GroupVoipInviteResponse response) {
		if (response == null || TextUtils.isEmpty(response.roomid)) {
			return;
		}
		workHandler().post(new Runnable() {
			@Override
			public void run() {
				GroupCallSession session = GroupCallManager.getInstance().getCallData(groupId);
				if (session == null) {
					return;
				}
				// Unlike the other join paths, self status and lastUpdateTime are left unchanged
				// here; only the room, keys and profile are replaced before rejoining.
				CallStateManager.getInstance().startGroupCall(groupId, response.roomid);
				session.setCallLogId(response.roomid);
				session.setRoomName(response.vendorkey);
				session.setChannelName(response.signkey);
				session.setAccessToken(response.aeskey);
				session.setVolume(response.videoprofile == null ? 20 : response.videoprofile);
				joinAgoraChannel(session);
				GroupCallBroadcaster.sendContainerRefreshForUser(session.getSelfUserId());
			}
		});
	}

	public static void showToast(String msg) {
		// Uses the application context so a toast can show with no activity in front.
		AppUtils.makeToast(BabaApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The config and argument checks run on the caller's thread. On the work handler a missing
	 * session is created with self status 0. A session for another group, or
	 * VoipManager.isInCall() returning true, shows the during-call toast and stops.
	 */
	public void enterGroupCall(final long groupId, final String callLogId, final boolean modeSpeaker,final int status) {
		if (!SomaConfigManager.getInstance().isGroupCallSupported()) {
			showToast(AppUtils.getString(R.string.baba_groupcall_notsupport));
			return;
		}
		if (groupId < 0) {
			return;
		}
		if (TextUtils.isEmpty(callLogId)) {
			return;
		}
		workHandler().post(new Runnable() {
			@Override
			public void run() {
				if (groupCallData == null) {
					groupCallData = new GroupCallSession(groupId, callLogId);
					groupCallData.setSelfStatus(0);
				} else if (groupCallData.getGroupId() != groupId || VoipManager.isInCall()) {
					CallUtil.showVoipDuringCallToast();
					return;
				}
				// The room status and speaker choice go to whichever session survived the checks,
				// either the new one or the existing one for the same group.
				groupCallData.setStatus(status);
				groupCallData.setSpeakerOn(modeSpeaker);
				AZusLog.d("GroupCallManager", " \n      onClick ToEnter GroupCallView ");
				openGroupCallActivity(groupId);
			}
		});

	}

	/**
	 * Runs on the caller's thread. It swaps the 120-second invite timer for a 120-second outgoing
	 * timer, which onAgoraJoinSuccess and onAgoraJoinFailed cancel. It then sets self status 2,
	 * stops the player and joins the channel.
	 */
	public static void acceptGroupCall(GroupCallSession groupCallData) {
		GroupCallManager.getInstance().cancelCallTimeout();
		GroupCallManager.getInstance().startOutgoingTimeout(groupCallData.getGroupId());
		groupCallData.setSelfStatus(2);
		VoipSoundManager.getInstance().stopPlayer();
		joinAgoraChannel(groupCallData);
		VoipSoundManager.getInstance().routeAudioOutput();
		GroupCallBroadcaster.sendContainerRefreshForUser(groupCallData.getSelfUserId());
		CallLogHelper.clearUnread(groupCallData.getCallLogId());
		NotificationHelper.getInstance().clearGroupVoipCounts();
		LocalBroadcastHelper.sendLocalBroadcast(new Intent("action_groupcall_accept"));
		AZusLog.d("GroupCallManager", " \n     onClick Accept GroupCall ");
	}

	/**
	 * Ends a call that was never joined. It clears call state and only the invite timer, sends a
	 * reject for the room, and marks the message and call log with the flags. When playEndSound is
	 * true it calls postHangupTone, otherwise playHangupTone.
	 */
	public static void setVoipEnded(boolean playEndSound, final GroupCallSession groupCallData, boolean reject, boolean isMissCall) {
		if (groupCallData == null) {
			return;
		}
		GroupCallManager.getInstance().leaveVoipChannel();
		GroupCallManager.getInstance().cancelCallTimeout();
		groupCallData.setSelfStatus(0);
		NotificationHelper.getInstance().cancelCallNotification();
		if (playEndSound) {
			VoipSoundManager.getInstance().postHangupTone();
		} else {
			VoipSoundManager.getInstance().playHangupTone();
		}
		GroupRpcRequestService.groupVoipReject(groupCallData.getGroupId(), groupCallData.getCallLogId());
		ChatMessageModel message = GroupMessageUtil.updateVoipMissCall(groupCallData.getCallLogId(), reject, isMissCall);
		CallLogHelper.setGroupMissCall(groupCallData.getCallLogId(), reject, reject);
		// With reject set, the notification counts stay and the alert below is raised with the
		// updated message instead.
		if (!reject) {
			NotificationHelper.getInstance().clearGroupVoipCounts();
		}

		// A background session has its activity finished. Otherwise the self user is refreshed so
		// the open screen shows the ended state.
		if (groupCallData.isInBackground()) {
			GroupCallActivity activity = groupCallData.getActivity();
			if (activity != null) {
				activity.finish();
			}
		} else {
			GroupCallBroadcaster.sendContainerRefreshForUser(groupCallData.getSelfUserId());
		}
		VoipSoundManager.getInstance().scheduleAudioReset();

		if (reject && message != null) {
			List<ChatMessageModel> messageList = new ArrayList<ChatMessageModel>();
			messageList.add(message);
			MessageAlertNotifier.notifyGroupCall(messageList, false);
		}
		AZusLog.d("GroupCallManager", " \n      onClick Reject GroupCall ");
	}

	/**
	 * Hangs up a call in progress. It stops call state, all three timers and the Agora channel,
	 * sends a leave when a room id exists, and saves the duration. When playHangUp is true it
	 * calls playHangupTone, otherwise postHangupTone, the reverse of the four-argument variant.
	 */
	public static void setVoipEnded(boolean playHangUp, final GroupCallSession groupCallData) {
		if (groupCallData == null) {
			return;
		}
		// Example: a call started 150 seconds ago passes the 100-second check and a 90-second call
		// does not; the config flag must also be set.
		if(VoipManager.elapsedSeconds(groupCallData.getStartTime())>100&&SomaConfigManager.getInstance().isTriggerLongCall()){
			InviteShareHelper.onInviteTriggered("do_long_call");
		}
		GroupCallManager.getInstance().leaveVoipChannel();
		// stopCallTimers cancels the duration, invite and outgoing timers, while the four-argument
		// variant cancels only the invite timer.
		GroupCallManager.getInstance().stopCallTimers();

		groupCallData.setSelfStatus(0);
		NotificationHelper.getInstance().cancelCallNotification();
		AgoraManager.getInstance().leaveChannel();
		if (playHangUp) {
			VoipSoundManager.getInstance().playHangupTone();
		} else {
			VoipSoundManager.getInstance().postHangupTone();
		}
		// Leave is sent only with a nonempty room id, but the duration update below runs with
		// whatever id the session holds.
		String roomId = groupCallData.getCallLogId();
		if (!TextUtils.isEmpty(roomId)) {
			GroupRpcRequestService.groupVoipLeave(groupCallData.getGroupId(), roomId);
		}
		GroupMessageUtil.updateVoipDuration(roomId, groupCallData.getDurationSeconds());
		if (groupCallData.isInBackground()) {
			GroupCallActivity activity = groupCallData.getActivity();
			if (activity != null) {
				activity.finish();
			}
		} else {
			// In the foreground the self member goes to state 0 with video muted and audio
			// unmuted, and every member's screen-share flag is cleared, so the open screen stops
			// showing live media.
			GroupCallState member  = groupCallData.getSelfMember();
			if(member != null){
				member.setState(0);
				member.setMuteVideo(true);
				member.setMuteAudio(false);
			}

			for(GroupCallState other : groupCallData.getMembers().values()){
				other.setScreenShared(false);
			}
			GroupCallBroadcaster.sendContainerRefreshForUser(groupCallData.getSelfUserId());
		}
		disableChatVoip();
		VoipSoundManager.getInstance().scheduleAudioReset();
		AZusLog.d("GroupCallManager", " \n     onClick Hangup ");
	}

	/**
	 * Sets self status 2 and sends a join request for the session's room; onJoinResponse handles a
	 * join reply. A null session skips the request, and syncAudioState then throws on it, which is
	 * caught and returns false.
	 */
	public static boolean joinVoipGroup(GroupCallSession groupCallData) {
		try {
			VoipSoundManager.getInstance().setAudioMode(false);
			if (groupCallData != null) {
				groupCallData.setSelfStatus(2);
				GroupRpcRequestService.groupVoipJoin(groupCallData.getGroupId(), groupCallData.getCallLogId());
			}
			syncAudioState(groupCallData);

			AZusLog.d("GroupCallManager", " \n      onClick Join VoipGroup");
			return true;
		} catch (Exception e) {
			AZusLog.e("GroupCallManager", e);
			return false;
		}
	}

	/**
	 * Sends a new invite for all session member ids, passing voice through to the request. Any
	 * exception, including one from a null session, is logged and returns false.
	 */
	public static boolean restartGroupVoipInvite(GroupCallSession groupCallData, boolean voice) {
		try {
			syncAudioState(groupCallData);
			VoipSoundManager.getInstance().setAudioMode(false);
			groupCallData.setSelfStatus(2);
			groupCallData.setLastUpdateTime(groupCallData.getSelfUserId());
			GroupRpcRequestService.groupVoipInviteNew(groupCallData.getMemberIds(), voice);
			GroupCallBroadcaster.sendContainerRefreshForUser(groupCallData.getSelfUserId());

			AZusLog.d("GroupCallManager", " \n     onClick Restart GroupVoipInvite ");
			return true;
		} catch (Exception e) {
			AZusLog.e("GroupCallManager", e);
			return false;
		}
	}

	// Keeps the speakerphone setting in line with whether a headset is plugged in.
	private static void syncAudioState(GroupCallSession groupCallData) {
		GroupCallState self = groupCallData.getSelfMember();
		// Speaker on with a headset turns it off, and speaker off without a headset turns it on.
		// The other two cases change nothing, and each change is broadcast.
		if (self != null && self.isSpeakerOn() && VoipSoundManager.getInstance().isHeadsetConnected()) {
			setVoipState(false, groupCallData);
			GroupCallBroadcaster.sendSpeakerphoneChange();
		} else if (self != null && !self.isSpeakerOn() && !VoipSoundManager.getInstance().isHeadsetConnected()) {
			setVoipState(true, groupCallData);
			GroupCallBroadcaster.sendSpeakerphoneChange();
		}
	}

	/**
	 * The result comes back to the given activity under GroupCallActivity.REQUEST_CODE_INVITE. The
	 * extras carry the group id and the current room id.
	 */
	public static void openSelectMembers(Activity activity, GroupCallSession groupCallData) {
		Intent i = new Intent(activity, SelectGroupMembersActivity.class);
		i.putExtra("cocoIdIndex", groupCallData.getGroupId());
		i.putExtra("GROUPCALL_ROOM_ID", groupCallData.getCallLogId());
		i.setAction(SelectGroupMembersActivity.actionSourceGroupCallAddUser);
		activity.startActivityForResult(i, GroupCallActivity.REQUEST_CODE_INVITE);
		AZusLog.d("GroupCallManager", " \n      onClickAddMemberIcon ");
	}

	public static void inviteMembers(long groupId, String roomId, List<Long> members) {
		GroupRpcRequestService.groupVoipInviteMember(groupId, roomId, members);
		AZusLog.d("GroupCallManager", " \n   invite Member ");
	}

	public static void enableChatVoip(long groupId) {
		VoipTimer.getInstance().start(groupId);
	}

	/**
	 * Called by the two-argument setVoipEnded and by leaveCurrentCall.
	 */
	public static void disableChatVoip() {
		VoipTimer.getInstance().stop();
	}

	public static void rejoinCurrentCall() {
		openGroupCallActivity(CallStateManager.getInstance().getGroupCallDuration());
	}

	/**
	 * Non-positive ids are ignored. Starting an activity from the application context needs
	 * FLAG_ACTIVITY_NEW_TASK. The matching session is marked in the background before launch, and
	 * both setVoipEnded variants then finish the activity instead of refreshing it.
	 */
	private static void openGroupCallActivity(long groupId) {
		if (groupId <= 0) {
			return;
		}
		AppUtils.wakeScreen();
		Context context = BabaApplication.getAppContext();
		if (context != null) {
			Intent intent = new Intent(context, GroupCallActivity.class);
			intent.putExtra("KEY_GROUPID", groupId);
			GroupCallSession groupCallData = GroupCallManager.getInstance().getCallData(groupId);
			if (groupCallData != null) {
				groupCallData.setInBackground(true);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * The self member is updated with the engine, so a later joinAgoraChannel reapplies the same
	 * mute.
	 */
	public static void setLocalAudioMuted(boolean mute, GroupCallSession groupCallData) {
		if (groupCallData == null) {
			return;
		}
		GroupCallState self = groupCallData.getSelfMember();
		if (self != null) {
			self.setMuteAudio(mute);
			AgoraManager.getInstance().muteLocalAudio(mute);
		}
	}

	/**
	 * Also refreshes the self tile, since the video mute flag decides what that tile shows.
	 */
	public static void setLocalVideoMuted(boolean mute, GroupCallSession groupCallData) {
		if (groupCallData == null) {
			return;
		}
		GroupCallState self = groupCallData.getSelfMember();
		if (self != null) {
			self.setMuteVideo(mute);
			AgoraManager.getInstance().muteLocalVideo(mute);
			GroupCallBroadcaster.sendContainerUserRefresh(self.getUserId());
		}
	}

	/**
	 * Changes only the given session's self flag and the speakerphone, without a broadcast;
	 * syncAudioState and setSelfVoipMode send their own.
	 */
	public static void setVoipState(boolean s, GroupCallSession groupCallData) {
		if (groupCallData == null) {
			return;
		}
		GroupCallState self = groupCallData.getSelfMember();
		if (self != null) {
			self.setSpeakerOn(s);
			if (s) {
				VoipSoundManager.getInstance().enableSpeakerphone();
			} else {
				VoipSoundManager.getInstance().disableSpeakerphone();
			}
		}
	}

	/**
	 * Works on the manager's own session and broadcasts a speakerphone change whenever a session
	 * exists, even with no self member.
	 */
	public void setSelfVoipMode(boolean s) {
		if (groupCallData != null) {
			GroupCallState self = groupCallData.getSelfMember();
			if (self != null) {
				self.setSpeakerOn(s);
				if (s) {
					VoipSoundManager.getInstance().enableSpeakerphone();
				} else {
					VoipSoundManager.getInstance().disableSpeakerphone();
				}
			}
			GroupCallBroadcaster.sendSpeakerphoneChange();
		}
	}

	/**
	 * Non-null while the one-second duration task runs. onAgoraJoinSuccess creates it once per
	 * call and stopCallTimers clears it.
	 */
	private Timer durationTimer;

	public static void switchCamera2() {
		AgoraManager.getInstance().getEngine().switchCamera();
	}

	/**
	 * The outgoing timer is cancelled on the callback thread before posting. A room already cached
	 * as ended hangs up at once. For the current room with nonzero self status, the task sets
	 * status 1, fixes the speaker, notifies the server, starts the duration timer and marks room
	 * state 1.
	 */
	public void onAgoraJoinSuccess(final String channel, int uid, int elapsed) {
		if (TextUtils.isEmpty(channel))
			return;
		cancelOutgoingTimeout();
		AZusLog.d("GroupCallManager", "join agora chanel:" + channel + " voipid:" + uid + " set him online");
		workHandler().post(new Runnable() {
			@Override
			public void run() {
				if (groupCallData == null) {
					return;
				}
				if (roomStateCache.get(channel) != null) {
					setVoipEnded(false, groupCallData);
					return;
				}
				if (channel.equals(groupCallData.getCallLogId())) {
					if (groupCallData.getSelfStatus() == 0) {
						return;
					}
					VoipSoundManager.getInstance().stopPlayerAfterDelay(500);

					CallStateManager.getInstance().startGroupCall(groupCallData.getGroupId(), channel);

					groupCallData.setSelfStatus(1);

					AZusLog.d("GroupCallManager", "init VoipStartTime,set voipDurationValue 0");
					// A headset forces the speaker off. Otherwise the self member's stored choice
					// is reapplied to the device.
					if (VoipSoundManager.getInstance().isHeadsetConnected()) {
						GroupCallManager.setVoipState(false, groupCallData);
					} else {
						GroupCallManager.setVoipState(groupCallData.getSelfMember().isSpeakerOn(), groupCallData);
					}
					GroupRpcRequestService.groupVoipAccept(groupCallData.getGroupId(), groupCallData.getCallLogId());
					GroupRpcRequestService.getGroupVoipState(groupCallData.getGroupId());

					// The null check keeps a second join success from resetting the start time or
					// stacking another timer. The task fires immediately and then every 1000 ms.
					if (durationTimer == null) {
						groupCallData.resetStartTime();
						durationTimer = new Timer();
						durationTimer.schedule(new GroupCallTimerTask(groupCallData.getGroupId()), 0, 1000);
					}
					GroupCallBroadcaster.sendContainerRefreshForUser(groupCallData.getSelfUserId());

					GroupMessageUtil.updateVoipRoomStateAndMissCall(channel, 1, false);
					CallLogHelper.setGroupRoomState(channel, 1);
					AZusLog.d("GroupCallManager", " \n              onAgoraJoinChannelSuccess");
				}

			}
		});
	}

	/**
	 * Cancels the outgoing timer and hangs up only when the channel's room is cached as ended.
	 * Other failures leave the session and self status as they are.
	 */
	public void onAgoraJoinFailed(final String channel, int uid, int code) {
		if (TextUtils.isEmpty(channel))
			return;
		cancelOutgoingTimeout();
		workHandler().post(new Runnable() {
			@Override
			public void run() {
				if (groupCallData == null) {
					return;
				}
				if (roomStateCache.get(channel) != null) {
					setVoipEnded(false, groupCallData);
					return;
				}
			}
		});
	}

	public void onAgoraUserJoined(int uid, int elapsed) {
		// -1 is logged when there is no session to map the Agora uid.
		long userId = groupCallData != null ? groupCallData.getUserIdByVoipId(uid) : -1;
		AZusLog.d("GroupCallManager", " \n              onAgoraUserJoined : voipId:" + uid + "  uid:" + userId);
	}

	/**
	 * Runs on the calling thread and broadcasts an indication for each speaker with volume above
	 * 0, mapped from Agora uid to user id.
	 */
	public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume){
		final GroupCallSession session = groupCallData;
		if(speakers != null && session != null){
			int i  = 0;
			for (IRtcEngineEventHandler.AudioVolumeInfo info : speakers) {
				if(info.volume > 0){
					// Uses the session read once above. The counter i counts only speakers with
					// volume above 0.
					GroupCallBroadcaster.sendVolumeIndication(session.getUserIdByVoipId(info.uid));
					AZusLog.d("onAudioVolumeIndication","onAudioVolumeIndication speakers count == "+speakers.length+
							" info "+i+" uid == "+info.uid+" volume == "+info.volume+" totalVolume == "+totalVolume );
					i++;
				}
			}
		}
	}

	public void onAgoraUserOffline(int uid) {
		long userId = groupCallData != null ? groupCallData.getUserIdByVoipId(uid) : -1;
		AZusLog.d("GroupCallManager", " \n              onAgoraUserOffline : voipId:" + uid + "  uid:" + userId);
	}

	public void onAgoraUserMuteAudio(int uid, boolean muted) {
		long userId = groupCallData != null ? groupCallData.getUserIdByVoipId(uid) : -1;
		AZusLog.d("GroupCallManager", " \n    onAgoraUserMuteAudio : voipId:" + uid + "  uid:" + userId
				+ "muted:" + muted);
	}

	/**
	 * Self entries are skipped; within this class only setLocalVideoMuted and the two-argument
	 * setVoipEnded change the self video flag. Remote members get the new flag and a tile refresh.
	 */
	public void onAgoraUserMuteVideo(final int uid, final boolean muted) {
		workHandler().post(new Runnable() {
			@Override
			public void run() {
				if (groupCallData == null) {
					return;
				}
				GroupCallState state = groupCallData.getMemberByVoipId(uid);
				if (state == null || state.isSelf()) {
					return;
				}
				state.setMuteVideo(muted);
				GroupCallBroadcaster.sendContainerUserRefresh(state.getUserId());
			}
		});

		long userId = groupCallData != null ? groupCallData.getUserIdByVoipId(uid) : -1;
		AZusLog.d("GroupCallManager", " \n    onAgoraUserMuteVideo : voipId:" + uid + "  uid:" + userId
				+ "muted:" + muted);
	}

	/**
	 * The first decoded remote frame marks that member as screen-shared and unmuted so their tile
	 * shows video. The two-argument setVoipEnded clears the screen-share flags again.
	 */
	public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
		workHandler().post(new Runnable() {
			@Override
			public void run() {

				if (groupCallData == null) {
					return;
				}
				GroupCallState state = groupCallData.getMemberByVoipId(uid);
				if (state == null || state.isSelf() ) {
					return;
				}
				state.setScreenShared(true);
				state.setMuteVideo(false);
				GroupCallBroadcaster.sendContainerUserRefresh(state.getUserId());
			}
		});
		AZusLog.d("GroupCallManager", " \n    onFirstRemoteVideoDecoded : voipId:" + uid);
	}

	public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
		AZusLog.d("GroupCallManager", " \n   onFirstRemoteVideoFrame : voipId:" + uid);
	}

	public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
		AZusLog.d("GroupCallManager", "\n   onFirstLocalVideoFrame ");
	}

	/**
	 * Invite timer from startCallTimeout, 120 seconds.
	 */
	private Timer callTimeoutTimer;
	/**
	 * Outgoing timer, 120 seconds, started by acceptGroupCall and restartOutgoingTimeout and
	 * cancelled on join success or failure.
	 */
	private Timer outgoingTimeoutTimer;
	/**
	 * Keeps a second error dialog from stacking. Its OK button and dismissErrorDialog clear it.
	 */
	private Dialog errorDialog = null;

	public void restartOutgoingTimeout() {
		getInstance().startOutgoingTimeout(CallStateManager.getInstance().getGroupCallDuration());
	}

	/**
	 * Clears the session on the work handler, so getCallData returns null afterwards and later
	 * events for the call are dropped. The player stop and audio reset are posted one second after
	 * the call state and timers stop.
	 */
	public void leaveCurrentCall() {
		workHandler().post(new Runnable() {
			@Override
			public void run() {
				groupCallData = null;
				CallStateManager.getInstance().stopGroupCall();
				stopCallTimers();
				disableChatVoip();
				workHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						VoipSoundManager.getInstance().stopPlayer();
						VoipSoundManager.getInstance().scheduleAudioReset();
					}
				}, 1000);
			}
		});
	}

	public void dismissErrorDialog() {
		if (errorDialog != null) {
			errorDialog.dismiss();
			errorDialog = null;
		}
	}

	/**
	 * Safe to call repeatedly, because each timer field is nulled after cancel and null fields are
	 * skipped.
	 */
	public void stopCallTimers() {
		if (durationTimer != null) {
			durationTimer.cancel();
			durationTimer = null;
		}
		cancelCallTimeout();
		cancelOutgoingTimeout();
	}

	private void startCallTimeout(long groupId) {
		// Any earlier invite timer is cancelled first, so at most one is pending; Timer.cancel
		// discards its scheduled task.
		cancelCallTimeout();
		callTimeoutTimer = new Timer();
		callTimeoutTimer.schedule(new GroupCallEndTask(groupId, true), 120000);
	}

	public void cancelCallTimeout() {
		if (callTimeoutTimer != null) {
			callTimeoutTimer.cancel();
			callTimeoutTimer = null;
		}
	}

	private void startOutgoingTimeout(long groupId) {
		// Same pattern as startCallTimeout: a restart replaces the pending outgoing timer instead
		// of adding a second one.
		cancelOutgoingTimeout();
		outgoingTimeoutTimer = new Timer();
		outgoingTimeoutTimer.schedule(new GroupCallEndTask(groupId, false), 120000);
	}

	public void cancelOutgoingTimeout() {
		if (outgoingTimeoutTimer != null) {
			outgoingTimeoutTimer.cancel();
			outgoingTimeoutTimer = null;
		}
	}

	private static Handler workHandler() {
		// Tasks posted here run one at a time on the handler's looper thread, in posting order for
		// equal delays, which keeps the session updates in sequence.
		return CocoServerNotifyImplBase.getWorkHandler();
	}

	/**
	 * Tapping self with connected, unmuted video switches the camera. Tapping an idle member who
	 * is not pending sends a single-user invite and sets pending, so repeat taps send nothing
	 * more.
	 */
	public static void onClickMember(long uid, GroupCallSession groupCallData) {
		if (groupCallData == null) {
			AZusLog.d("groupcall", "onclick uid:" + uid + " groupCallData is null !!!");
			return;
		}
		GroupCallState state = groupCallData.getMember(uid);
		if (state == null) {
			AZusLog.d("groupcall", "onclick uid:" + uid + " GroupCallMember is null !!!");
			return;
		}

		if (state.isSelf()) {
			if (!state.isConnected() || state.isMuteVideo()) {
				return;
			}
			GroupCallManager.switchCamera2();
		} else if (state.isIdle() && !state.isPendingJoin()) {
			List<Long> members = new ArrayList<Long>();
			members.add(state.getUserId());
			state.setPendingJoin(true);
			GroupCallManager.inviteMembers(groupCallData.getGroupId(), groupCallData.getCallLogId(), members);
		}

	}

	/**
	 * Compares the session's members with the group's current users. Added users get a server
	 * state and a rank from the group's voip id, removed users are dropped, and one broadcast
	 * refreshes the container. Example: session {1,2,3} and group {2,3,4} give add {4} and delete
	 * {1}.
	 */
	public static void checkMemberChange(final long groupId) {
		workHandler().post(new Runnable() {
			@Override
			public void run() {
				AZusLog.d("GroupCallManager", "checkGroupCallMemebrChange");
				GroupCallSession session = GroupCallManager.getInstance().getCallData(groupId);
				GroupModel group = GroupFacade.getGroup(groupId);
				if (group == null) {
					return;
				}
				if (session != null) {
					Set<Long> pre = new LinkedHashSet<Long>(session.getMemberIds());
					Set<Long> cur = group.getUserIdSet();

					Set<Long> addUids = AppUtils.difference(cur, pre);
					Set<Long> delete = AppUtils.difference(pre, cur);
					if (AppUtils.isEmpty(addUids) && AppUtils.isEmpty(delete)) {
						return;
					}
					if (AppUtils.isEmpty(addUids) && AppUtils.isEmpty(delete)) {
						AZusLog.d("GroupCallManager", "checkGroupCallMemebrChange no need ! addUids and delete isempty");
					} else {
						Set<GroupCallState> members = new HashSet<GroupCallState>();
						if (!AppUtils.isEmpty(addUids)) {
							// The state fetch runs on the work handler before the session is
							// updated. Users missing from the reply keep the default state of a
							// new GroupCallState.
							Map<Long, Integer> states = queryMemberVoipStates(session.getGroupId(), addUids);
							for (Long uid : addUids) {
								GroupCallState member = new GroupCallState();
								member.setUserId(uid);
								if(states.containsKey(uid)){
									member.setState(states.get(uid));
								}
								member.setRank(group.getVoipid(uid));
								members.add(member);
							}
						}
						session.updateMembers(cur, members, delete);
						GroupCallBroadcaster.sendContainerStateRefresh();
					}

				}
			}
		});
	}

	/**
	 * Returns an empty map for empty input, a null reply, a nonzero ret or no member list.
	 * Otherwise it keeps only the states of the requested uids, e.g. request {4} with reply {3:1,
	 * 4:2} gives {4:2}.
	 */
	private static Map<Long, Integer> queryMemberVoipStates(long groupId, Set<Long> memeberIds) {
		Map<Long, Integer> result = new HashMap<Long, Integer>();
		if (AppUtils.isEmpty(memeberIds)) {
			return result;
		}

		GetGroupVoipStateResponse response = GroupRpcRequestService.fetchGroupVoipState(groupId);
		if (response == null || response.ret!=0 || response.batchmember == null) {
			return result;
		}

		List<GroupVoipMemberStatePB> members = response.batchmember.member;
		if (AppUtils.isEmpty(members)) {
			return result;
		}
		for (GroupVoipMemberStatePB member : members) {
			if (memeberIds.contains(member.uid)) {
				result.put(member.uid, member.state);
			}
		}
		return result;

	}

	/**
	 * Passes a copy of the member id list to the account fetch.
	 */
	public static void syncCallMembers(GroupCallSession groupCallSession) {
		if (groupCallSession == null) {
			return;
		}
		final List<Long> members = groupCallSession.getMemberIds();
		if (members != null) {
			AccountRequestManager.getInstance().fetchSimpleAccounts(new ArrayList<Long>(members));
		}

	}

	/**
	 * Stops only CallStateManager's group call; the Agora channel is left separately in the
	 * two-argument setVoipEnded.
	 */
	public void leaveVoipChannel(){
		CallStateManager.getInstance().stopGroupCall();
	}

	/**
	 * The group id is the value CallStateManager.getGroupCallDuration() returns. A non-positive
	 * value or no matching session ends handling before any error code is checked.
	 */
	public void handleVoipError(int error) {
		final long groupId = CallStateManager.getInstance().getGroupCallDuration();
		final GroupCallSession session = getInstance().getCallData(groupId);
		if (groupId <= 0 || null == session) {
			return;
		}

		// Code 1021 sets the session to the foreground first, so setVoipEnded refreshes the self
		// view instead of finishing the activity. A single non-cancelable dialog is then shown
		// whose OK button finishes the activity.
		if (error == 1021) {
			session.setInBackground(false);
			setVoipEnded(false, session);
			// Dialog work is posted to the main handler, and the errorDialog check inside keeps
			// repeated errors to one dialog.
			BabaApplication.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (errorDialog == null) {
						final CocoBaseActivity context = session.getActivity();
						if (context != null) {
							errorDialog = (com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder
									.newBuilder(context).setTitle(R.string.profile_settings_alerttones_note).setMessage(R.string.baba_voip_initializeerror).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											errorDialog = null;
											if (context != null) {
												context.finish();
											}
										}
									}).create());
							errorDialog.setCanceledOnTouchOutside(false);
							if (!errorDialog.isShowing()) {
								errorDialog.show();
							}
						}
					}
				}
			});
		} else if (error == 1003) {
			BabaApplication.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (cameraTipDialog != null && cameraTipDialog.getOwnerActivity() != null
							&& cameraTipDialog.getOwnerActivity().isFinishing()) {
						cameraTipDialog = null;
					}
					if (cameraTipDialog == null) {
						final GroupCallActivity context = session.getActivity();
						if (context != null) {
							cameraTipDialog = (com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder
									.newBuilder(context).setTitle(R.string.profile_settings_alerttones_note).setMessage(R.string.baba_huawei_cameraaccess_tip).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											cameraTipDialog = null;
										}
									}).create());
							cameraTipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									cameraTipDialog = null;
								}
							});
							cameraTipDialog.setCanceledOnTouchOutside(false);
							if (!cameraTipDialog.isShowing()) {
								cameraTipDialog.show();
							}
						}
					}
				}
			});
		}
	}

	private GroupVoipInviteNewResponse pendingInvite;

	public GroupVoipInviteNewResponse getPendingInvite() {
		return pendingInvite;
	}

	public void setPendingInvite(GroupVoipInviteNewResponse pendingInvite) {
		this.pendingInvite = pendingInvite;
	}

	/**
	 * Hangs up only while a group call is still active, then always drops the session through
	 * leaveCurrentCall. leaveCurrentCall posts again, so the drop runs after this task.
	 */
	public void handleCallEnded(final long groupId) {
		workHandler().post(new Runnable() {
			@Override
			public void run() {
				GroupCallSession session = GroupCallManager.getInstance().getCallData(groupId);
				if (session != null) {
					if (CallStateManager.getInstance().isGroupCallActive()) {
						GroupCallManager.setVoipEnded(true, session);
					}
					GroupCallManager.getInstance().leaveCurrentCall();
				}
			}
		});

	}
	/**
	 * Shows nothing for self status 0 or when no group call is active. Status 1 shows the
	 * session's duration text and any other status shows the calling text. Tapping the
	 * notification reopens GroupCallActivity for the group.
	 */
	public static void showCallNotification(GroupCallSession session) {
		if (session == null) {
			return;
		}
		if (session.getSelfStatus() == 0) {
			return;
		}
		if (!CallStateManager.getInstance().isGroupCallActive()) {
			return;
		}
		String desc = AppUtils.getString(R.string.phone_verification_call_calling);
		if (session.getSelfStatus() == 1) {
			desc = session.getDurationText();
		}
		final Context context = BabaApplication.getAppContext();
		if (context != null) {
			Intent intent = new Intent(context, GroupCallActivity.class);
			intent.putExtra("KEY_GROUPID", session.getGroupId());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			NotificationHelper.getInstance().showRunningCallNotification("Group Call", intent, desc);
		}
	}

	public static void dismissCallNotification() {
		NotificationHelper.getInstance().cancelCallNotification();
	}

	/**
	 * Watches network availability and group table updates while a group call exists.
	 */
	class GroupCallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Network-on during an active group call shows a toast only when Wi-Fi is not
			// connected.
			if ("action_network_on".equals(intent.getAction())) {
				if (CallStateManager.getInstance().isGroupCallActive()) {
					if (!AppUtils.isWifiConnected()) {
						AppUtils
								.makeToast(BabaApplication.getAppContext(), R.string.call_no_wifi, Toast.LENGTH_SHORT)
								.show();
					}
				}

			} else if ("kDAOAction_GroupTable".equals(intent.getAction())) {
				Set<String> categories = intent.getCategories();
				if (categories == null) {
					return;
				}
				// Only row replacements are handled. For a voip group the call log members update
				// on the work handler, and a session for that group triggers checkMemberChange,
				// which also posts, so both run after this broadcast returns.
				if (categories.contains("kDAOCategory_RowReplace")) {
					final GroupModel group = (GroupModel) intent.getExtras().get("group");
					if (group != null && group.isVoipGroup()) {
						workHandler().post(new Runnable() {
							@Override
							public void run() {
								CallLogHelper.updateGroupMembers(group);
							}
						});
						if (GroupCallManager.getInstance().getCallData(group.getId()) != null) {
							GroupCallManager.checkMemberChange(group.getId());
						}

					}
				}
			}
		}

	}

}
