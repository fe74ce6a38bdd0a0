package com.braranor.cocovoice.dao.store;

import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionMessageUtil;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.blobs.SessionImageBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SessionCache extends AbstractSessionDao {
	private HashMap<String, SessionModel> sessionMap = new HashMap<String, SessionModel>();
	// sessions of type 2
	private LinkedList<SessionModel> topSessions = new LinkedList<SessionModel>();
	private AtomicBoolean loaded = new AtomicBoolean(false);

	@Override
	public void loadSessions() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				DatabaseManager databaseManager = DaoManager.getInstance()
						.getDatabaseManager();
				if (databaseManager == null)
					return;
				List<SessionModel> sessions = SessionCache.super
						.listActiveSessions();
				if (sessions == null)
					return;
				synchronized (SessionCache.this) {
					for (SessionModel model : sessions) {
						if (!sessionMap.containsKey(keyOf(model))) {
							sessionMap.put(keyOf(model), model);
							if (model.getSessionType() == 2)
								topSessions.add(model);
						}
					}
				}
				loaded.set(true);
			}
		});
		t.start();
	}

	private String keyOf(SessionModel model) {
		if (model == null)
			return null;
		return model.getSessionId() + "_" + model.getSessionType();
	}

	@Override
	public void clearAll() {
		super.clearAll();
		synchronized (SessionCache.this) {
			sessionMap.clear();
			topSessions.clear();
		}

		loaded.set(false);
	}

	@Override
	public SessionModel getSession(int sessionType, String sessionId) {
		SessionModel model = findCached(sessionType, sessionId);
		if (model == null)
			return null;
		return model.clone();
	}

	private SessionModel findCached(int sessionType, String sessionId) {
		SessionModel ret = null;
		synchronized (SessionCache.this) {
			ret = sessionMap.get(buildKey(sessionType, sessionId));
		}
		if (ret == null) {
			ret = super.getSession(sessionType, sessionId);
			if (ret != null) {
				synchronized (SessionCache.this) {
					sessionMap.put(buildKey(sessionType, sessionId), ret);
					if (ret.getSessionType() == 2)
						topSessions.add(ret);
				}
			}
		}

		return ret;
	}

	private String buildKey(int sessionType, String sessionId) {
		return sessionId + "_" + sessionType;
	}

	@Override
	public void saveSession(SessionModel model) {
		if (model == null)
			return;

		synchronized (SessionCache.this) {
			copyRowId(model);

			SessionModel oldModel = sessionMap.get(keyOf(model));
			sessionMap.put(keyOf(model), model);
			if (model.getSessionType() == 2) {
				if (oldModel != null)
					topSessions.remove(oldModel);
				topSessions.add(0, model);
			}
			super.saveSession(model);
		}
	}

	private void copyRowId(SessionModel model) {
		SessionModel oldModel = sessionMap.get(keyOf(model));

		if (oldModel != null) {
			model.setRowid(oldModel.getRowid());
		}
	}

	@Override
	public List<SessionModel> listSessions(boolean onlyTop) {
		if (loaded.get()) {
			synchronized (SessionCache.this) {
				List<SessionModel> list = new ArrayList<SessionModel>();
				for (SessionModel model : sessionMap.values()) {
					if (onlyTop && model.getSessionType() != 2)
						continue;
					if (!onlyTop && model.getSessionType() == 2)
						continue;
					if (model.isSessionStatus()) {
						long groupId = Long.parseLong(model.getSessionId());
						if (GroupFacade.getGroup(groupId) != null) {
							model.setSessionStatus(false);
						} else
							GroupFacade.quitGroup(groupId);
					}
					list.add(model.clone());
				}
				return list;
			}
		} else {
			List<SessionModel> list = super.listActiveSessions();
			List<SessionModel> ret = new ArrayList<SessionModel>();
			if (list != null && list.size() > 0) {
				synchronized (SessionCache.this) {
					for (SessionModel model : list) {
						if (!sessionMap.containsKey(keyOf(model))) {
							sessionMap.put(keyOf(model), model);
							if (model.getSessionType() == 2)
								topSessions.add(model);
						}

						if (onlyTop && model.getSessionType() != 2)
							continue;
						if (!onlyTop && model.getSessionType() == 2)
							continue;
						if (model.isSessionStatus())
							continue;

						ret.add(model.clone());
					}
				}
			}
			loaded.set(true);
			return ret;
		}
	}

	@Override
	public List<SessionModel> listActiveSessions() {
		if (loaded.get()) {
			synchronized (SessionCache.this) {
				List<SessionModel> list = new ArrayList<SessionModel>();
				for (SessionModel model : sessionMap.values()) {
					if (model.isSessionStatus()) {
						long groupId = Long.parseLong(model.getSessionId());
						if (GroupFacade.getGroup(groupId) != null) {
							model.setSessionStatus(false);
						} else
							GroupFacade.quitGroup(groupId);
					}
					list.add(model.clone());
				}
				return list;
			}
		} else {
			List<SessionModel> list = super.listActiveSessions();
			List<SessionModel> ret = new ArrayList<SessionModel>();
			if (list != null && list.size() > 0) {
				synchronized (SessionCache.this) {
					for (SessionModel model : list) {
						if (!sessionMap.containsKey(keyOf(model))) {
							sessionMap.put(keyOf(model), model);
							if (model.getSessionType() == 2) {
								topSessions.add(model);
							}
						}

						if (model.isSessionStatus())
							continue;

						ret.add(model.clone());
					}
				}
			}
			loaded.set(true);
			return ret;
		}
	}

	@Override
	public void removeSession(String sessionId, int sessionType) {
		synchronized (SessionCache.this) {
			SessionModel oldModel = sessionMap
					.remove(buildKey(sessionType, sessionId));
			topSessions.remove(oldModel);
		}

		super.removeSession(sessionId, sessionType);
	}

	@Override
	public void setPinned(String sessionId, int sessionType, boolean pinned) {
		long addTopTime = pinned ? SessionManager.getInstance().getServerTime() : 0;

		// find model
		synchronized (SessionCache.this) {
			SessionModel model = findCached(sessionType, sessionId);

			if (model != null) {
				model.setAddTopTime(addTopTime);
			} else {
				model = new SessionModel();
				model.setContentType(101);
				model.setSessionType(sessionType);
				model.setSessionId(sessionId);
				model.setAddTopTime(addTopTime);
			}
			saveSession(model);
		}
	}

	@Override
	public void clearSessionContent(String sessionId, int sessionType) {
		synchronized (SessionCache.this) {
			SessionModel model = findCached(sessionType, sessionId);
			if (model == null)
				return;

			model.setUnReadCount(0);
			model.setContentType(100);
			model.setShowRedPoint(SessionModel.SHOWREDPOINT_FALSE);
			model.setContent("");
			model.setMentioned(false);
			sessionMap.put(buildKey(sessionType, sessionId), model);
			super.saveSession(model);
		}
	}

	@Override
	public int getUnreadCount() {
		synchronized (SessionCache.this) {
			int total = 0;
			if (sessionMap != null && sessionMap.size() > 0) {
				for (SessionModel model : sessionMap.values()) {
					if (model.getSessionType() == 101)
						continue;

					if (model.isSessionStatus())
						continue;
					if (isOpenSession(model.getSessionType(),
							model.getSessionId()))
						continue;
					total += model.getUnReadCount();
				}
			}

			return total;
		}
	}

	@Override
	public void saveMessageOptions(ChatMessageModel message,
			boolean updateByNow, boolean ignoreIsOld, boolean adjudgeCallMsg,
			boolean updateMsgTime) {
		if (isIgnored(message))
			return;

		synchronized (SessionCache.this) {
			SessionModel model = findCached(sessionTypeOf(message), message.getSessionid());

			long now = SessionManager.getInstance().getServerTime();

			if (model == null) {
				model = new SessionModel();
				model.setRowid(SessionManager.getInstance().allocateRowId());
				model.setSessionType(sessionTypeOf(message));
				model.setSessionId(message.getSessionid());
				model.setUpdateTime(now);
				model.setContentType(message.getMsgtype());
				if (message.getMsgtype() == -1) {
					model.setMsgTime(now);
					model.setContent("");
				}
			} else {
				if (message.getMsgtype() == ChatMessageModel.kChatMsgType_SessionCreatedbySelf) {
					return;
				}
			}

			if (ignoreIsOld && model.getMsgRowId() > message.getRowid())
				return;
			if (message.getRowid() > 0)
				model.setMsgRowId(message.getRowid());
			fillSessionName(sessionTypeOf(message), message, model);

			model.setDelete(false);
			if (message.getMsgtype() == ChatMessageModel.kChatMsgType_Image
					|| message.getMsgtype() == ChatMessageModel.kChatMsgType_OrigImage) {
				SessionImageBlob blob = new SessionImageBlob();
				blob.isGif = message.isGif();
				model.setBlobdata(JSONUtils.toJson(blob).getBytes());
			} else if (message.getMsgtype() == ChatMessageModel.kChatMsgType_ContactCard
					|| message.getMsgtype() == ChatMessageModel.kChatMsgType_GroupAdd
					|| message.getMsgtype() == ChatMessageModel.kChatMsgType_GroupRemove
					|| message.getMsgtype() == ChatMessageModel.kChatMsgType_GroupRename
					|| message.getMsgtype() == ChatMessageModel.kChatMsgType_GroupBanUser
					|| message.getMsgtype() == ChatMessageModel.kChatMsgType_GroupCreate
					|| message.getMsgtype() == ChatMessageModel.kChatMsgType_GroupAvatarChange
					|| message.getMsgtype() == ChatMessageModel.kChatMsgType_GroupLeaderChange
					|| message.getMsgtype() == ChatMessageModel.kChatMsgType_GroupLeaderCancle
					|| message.getMsgtype() == ChatMessageModel.kChatMsgType_GroupRefuse
					|| message.getMsgtype() == ChatMessageModel.kChatMsgType_P2PSys_Chatfirst
					|| message.getMsgtype() == ChatMessageModel.kChatMsgType_Revert
					|| message.getMsgtype() == ChatMessageModel.kChatMsgType_MiniGameScore
					|| message.getMsgtype() == ChatMessageModel.kChatMsgType_Audio
					|| message.getMsgtype() == ChatMessageModel.kChatMsgType_RTC
					|| message.getMsgtype() == ChatMessageModel.kChatMsgType_GroupVoip) {
				model.setBlobdata(message.getBlobdata());
			} else if (message.getMsgtype() == -1) {
				model.setDraft(message.getContent());
				if (message.getDraftModel() == null) {
					model.setDraftAt(null);
				} else {
					model.setDraftAt(JSONUtils.toJson(message.getDraftModel()));
				}
				model.setDraftTime(SessionManager.getInstance()
						.getServerTime());
			} else {
				model.setContent(message.getContent());
				if (adjudgeCallMsg &&
						SessionMessageUtil.isCurrentSession(
								message.getSessionid(),
								sessionTypeOf(message))) {
					model.setMentioned(ChatUtil.mentionMe(message));
				} else {
					boolean isAtMe = ChatUtil.mentionMe(message);
					if (isAtMe)
						model.setMentioned(isAtMe);
					else {
						if (!message.isFromP2PTable()
								&& !model.isMentioned())
							model.setMentioned(isAtMe);
					}
				}
			}

			if (message.getMsgtype() != -1) {
				model.setContentType(message.getMsgtype());
				model.setSendResult(message.getStatus());
				model.setFromUid(message.getFromuid());
				model.setMsgTime(message.getDisplaytime());
			}

			model.setShowRedPoint(SessionModel.SHOWREDPOINT_FALSE);
			if (adjudgeCallMsg &&
					SessionMessageUtil.isCurrentSession(
							message.getSessionid(), sessionTypeOf(message))) {
				model.setUnReadCount(0);
				model.setMentioned(false);
			}

			if (updateByNow)
				model.setUpdateTime(now);

			if (updateMsgTime)
				model.setUpdateTime(message.getDisplaytime());

			saveSession(model);
		}
	}

	private int sessionTypeOf(ChatMessageModel message) {
		if (message.getSessionType() == 301) {
			return 301;
		} else if (message.isPublicAccountMsg()) {
			return 2;
		}
		return message.getSessionType();
	}

	@Override
	public void saveMessageWithFlags(ChatMessageModel message,
			boolean updateByNow, boolean ignoreIsOld, int unreadDelta,
			boolean updateMsgTime, boolean ignoreFakeMade,
			boolean ignoreUpdateFatedCall) {
		if (isIgnored(message))
			return;

		synchronized (SessionCache.this) {
			SessionModel model = findCached(sessionTypeOf(message), message.getSessionid());
			if (model == null) {
				model = new SessionModel();
				model.setRowid(SessionManager.getInstance().allocateRowId());
				model.setSessionType(sessionTypeOf(message));
				model.setSessionId(message.getSessionid());
			}

			if (ignoreIsOld && model.getMsgRowId() > message.getRowid())
				return;
			if (message.getRowid() > 0)
				model.setMsgRowId(message.getRowid());

			if (!SessionMessageUtil.isCurrentSession(message.getSessionid(),
					sessionTypeOf(message))
					|| !AppUtils.isAppForeground()) {
				if (message.getFromuid() != AppUtils.getLoginUserId()
						&& message.getMsgtype() != ChatMessageModel.kChatMsgType_MiniGameScore) {
					if (ignoreFakeMade
							|| message.fakeMadeMessageAddUnread()
							|| message.getMsgtype() < 400
							|| message.getMsgtype() == ChatMessageModel.kChatMsgType_Future) {
						if (!(message.getSessionType() == 301 && message
								.getFromtype() == 1))
							model.setUnReadCount(model.getUnReadCount()
									+ unreadDelta);
					}
				}

			}

			fillSessionName(sessionTypeOf(message), message, model);

			model.setFromUid(message.getFromuid());
			model.setDelete(false);
			if (message.getMsgtype() == ChatMessageModel.kChatMsgType_Image
					|| message.getMsgtype() == ChatMessageModel.kChatMsgType_OrigImage) {
				SessionImageBlob blob = new SessionImageBlob();
				blob.isGif = message.isGif();
				model.setBlobdata(JSONUtils.toJson(blob).getBytes());
			} else if (message.getMsgtype() == ChatMessageModel.kChatMsgType_ContactCard
					|| message.getMsgtype() == ChatMessageModel.kChatMsgType_GroupAdd
					|| message.getMsgtype() == ChatMessageModel.kChatMsgType_GroupRemove
					|| message.getMsgtype() == ChatMessageModel.kChatMsgType_GroupBanUser
					|| message.getMsgtype() == ChatMessageModel.kChatMsgType_GroupRename
					|| message.getMsgtype() == ChatMessageModel.kChatMsgType_GroupCreate
					|| message.getMsgtype() == ChatMessageModel.kChatMsgType_GroupAvatarChange
					|| message.getMsgtype() == ChatMessageModel.kChatMsgType_GroupLeaderChange
					|| message.getMsgtype() == ChatMessageModel.kChatMsgType_GroupLeaderCancle
					|| message.getMsgtype() == ChatMessageModel.kChatMsgType_GroupRefuse
					|| message.getMsgtype() == ChatMessageModel.kChatMsgType_P2PSys_Chatfirst
					|| message.getMsgtype() == ChatMessageModel.kChatMsgType_RTC
					|| message.getMsgtype() == ChatMessageModel.kChatMsgType_Revert
					|| message.getMsgtype() == ChatMessageModel.kChatMsgType_MiniGameScore
					|| message.getMsgtype() == ChatMessageModel.kChatMsgType_Audio
					|| message.getMsgtype() == ChatMessageModel.kChatMsgType_GroupVoip) {
				model.setBlobdata(message.getBlobdata());
			} else {
				model.setContent(message.getContent());
				if (ignoreUpdateFatedCall) {
					model.setMentioned(ignoreUpdateFatedCall);
				} else {
					if (!message.isFromP2PTable() && !model.isMentioned())
						model.setMentioned(ChatUtil.mentionMe(message));
				}
			}

			if (message.getFromtype() == 0) {
				model.setShowRedPoint(SessionModel.SHOWREDPOINT_FALSE);
			} else if (message.getFromtype() == 2) {
				model.setShowRedPoint(SessionModel.SHOWREDPOINT_TRUE);
			}

			if (SessionMessageUtil.isCurrentSession(message.getSessionid(),
					sessionTypeOf(message))) {
				model.setMentioned(false);
			}
			model.setContentType(message.getMsgtype());

			long now = SessionManager.getInstance().getServerTime();
			if (updateByNow)
				model.setUpdateTime(now);

			if (updateMsgTime)
				model.setUpdateTime(message.getDisplaytime());

			model.setMsgTime(message.getDisplaytime());
			model.setSendResult(message.getStatus());
			if (model.getSessionType() == 1) {
				if (GroupFacade.getGroup(Long.parseLong(model.getSessionId())) == null) {
					model.setSessionStatus(true);
					GroupFacade.quitGroup(Long.parseLong(model.getSessionId()));
				}
			}

			saveSession(model);
		}
	}

	private boolean isIgnored(ChatMessageModel message) {
		return (message == null || message.getMsgtype() == ChatMessageModel.kChatMsgType_GroupVoip);
	}

	public static void fillSessionName(int sessionType, ChatMessageModel msg,
			SessionModel model) {
		if (sessionType == 0) {
			UserModel dbModel = UserDataManager.getUser(Long.parseLong(msg
					.getSessionid()));
			if (dbModel != null) {
				model.setSessionName(dbModel.getDisplayName());
			}
		} else if (sessionType == 1) {
			GroupModel dbModel = GroupFacade.getGroup(Long.parseLong(msg
					.getSessionid()));
			if (dbModel != null) {
				model.setSessionName(dbModel.getDisplayName());
				model.setPrevImgUrl(dbModel.getGroupAvatar());
			}
		}
	}

	@Override
	public void clearUnread(String sessionId, int sessionType) {
		synchronized (SessionCache.this) {
			SessionModel model = findCached(sessionType, sessionId);

			if (model == null)
				return;
			if (!model.isMentioned() && model.getUnReadCount() == 0 && !model.showRedPoint())
				return;

			model.setMentioned(false);
			model.setUnReadCount(0);
			model.setShowRedPoint(SessionModel.SHOWREDPOINT_FALSE);
			saveSession(model);
		}
	}

	@Override
	public void deleteMessage(ChatMessageModel message) {
		if (message == null)
			return;

		synchronized (SessionCache.this) {
			SessionModel model = findCached(sessionTypeOf(message), message.getSessionid());

			if (model != null && model.getContentType() == 8) {
				model.setBlobdata(message.getBlobdata());
				model.setFromUid(message.getFromuid());
				saveSession(model);
			}
		}
	}

	@Override
	public void saveMessage(ChatMessageModel message) {
		if (message == null)
			return;

		synchronized (SessionCache.this) {
			SessionModel model = findCached(sessionTypeOf(message), message.getSessionid());
			if (model != null) {
				if (model.getMsgRowId() > message.getRowid())
					return;

				model.setSendResult(message.getStatus());
				saveSession(model);
			}
		}
	}

	@Override
	public void decrementUnreadCount(String sessionId, int sessionType) {
		synchronized (SessionCache.this) {
			SessionModel model = findCached(sessionType, sessionId);
			if (model == null)
				return;

			if (model.getUnReadCount() > 0)
				model.setUnReadCount(model.getUnReadCount() - 1);

			saveSession(model);
		}
	}

	@Override
	public List<Long> listSessionIds() {
		synchronized (SessionCache.this) {
			List<Long> list = new ArrayList<Long>();
			for (SessionModel model : sessionMap.values()) {
				if (model.getSessionType() == 1
						&& !model.isSessionStatus()) {
					list.add(Long.parseLong(model.getSessionId()));
				}
			}

			return list;
		}
	}

	@Override
	public void updateSessionData(long msgTime, int unreadDelta, byte[] blobdata) {
		SessionModel model = findCached(102, "-102");
		if (model == null) {
			model = new SessionModel();
			model.setRowid(SessionManager.getInstance().allocateRowId());
			model.setSessionType(102);
			model.setSessionId("-102");
		}

		model.setContentType(601);
		model.setUnReadCount(model.getUnReadCount() + unreadDelta);
		model.setBlobdata(blobdata);
		model.setUpdateTime(SessionManager.getInstance().getServerTime());
		model.setMsgTime(msgTime);
		saveSession(model);
	}

	@Override
	public boolean hasSessions() {
		return sessionMap.size() > 0;
	}
}
