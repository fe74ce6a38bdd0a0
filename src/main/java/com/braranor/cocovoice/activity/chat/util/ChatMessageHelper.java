/*
 * Static helpers that pass chat actions to the ChatMessageService that CocoBizServiceMgr returns
 * for a chat type, and to the message DAOs from CocoDBFactory. Most send methods look up the
 * service for the given chat type and do nothing if it is null. Long texts are cut into fixed-size
 * pieces: the first is sent at once and the rest are posted to the main handler with delays.
 * checkAndSendMessages runs an ordered upkeep pass: resend P2P then group messages, re-parse
 * future-type messages, then raise untipped rich-media tips. Query and cleanup helpers either
 * merge P2P and group results or pick one DAO by session type; the class keeps no state.
 */
package com.braranor.cocovoice.activity.chat.util;

import android.text.TextUtils;

import com.obrilia.android.database.DBOperateDeleteListener;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.chat.FullScreenTipManager;
import com.braranor.cocovoice.activity.map.UserLocation;
import com.braranor.cocovoice.bizlogicservice.ChatMessageService;
import com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr;
import com.braranor.cocovoice.bizlogicservice.impl.GroupMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionUtil;
import com.braranor.cocovoice.dao.ChatMessageDao;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.P2PChatMessageDao;
import com.braranor.cocovoice.dao.model.GifModel;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.blobs.MusicBlob;
import com.braranor.cocovoice.dao.model.blobs.ShortVideoBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.ImageChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.RichMediaChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.VideoChatMessage;
import com.braranor.cocovoice.utils.ThreadUtil;
import com.selvevik.javaserver.groupchat.proto.GroupMessageNotify;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.selvevik.javaserver.imchatserver.proto.RelateMsgPB;
import com.squareup.wire.Wire;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ChatMessageHelper {

	/**
	 * The private constructor leaves only static members usable.
	 */
	private ChatMessageHelper() {
	}

	/**
	 * 检测并重发消息
	 */
	public static void checkAndSendMessages() {
		// All four steps run inside one task handed to ThreadUtil.runTask under the name
		// "checkAndSendMessages", so they run one after another in the order written.
		ThreadUtil.runTask(new Runnable() {
			@Override
			public void run() {
				// 检测并重发单聊中发送中的消息
				ChatMessageDao db = CocoDBFactory.getInstance().getP2PMessageDao();
				if (db != null) {
					// A null list from the DAO is skipped rather than treated as an error.
					List<ChatMessageModel> resendMessages = db.getAllSendingMessages();
					if (null != resendMessages) {
						for (ChatMessageModel message : resendMessages) {
							// Only messages that report canAutoResendNow are resent; the others
							// stay pending until a later pass.
							if (message.canAutoResendNow()) {
								ChatMessageHelper.reSendMessage(message);
							}
						}
					}
				}
				// 检测并重发群组中发送中的消息
				db = CocoDBFactory.getInstance().getGroupMessageDao();
				if (db != null) {
					List<ChatMessageModel> resendMessages = db.getAllSendingMessages();
					if (null != resendMessages) {
						for (ChatMessageModel message : resendMessages) {
							if (message.canAutoResendNow()) {
								ChatMessageHelper.reSendMessage(message);
							}
						}
					}
				}

				// Future-type messages are re-parsed only after both resend loops, and fullscreen
				// tips are checked last.
				resolveFutureTypeMessages();
				checkUntipFullScreenMessages();
			}

		}, "checkAndSendMessages");
	}

	/** 重新解析未来类型消息并保存 */
	private static void resolveFutureTypeMessages() {
		ChatMessageDao db = CocoDBFactory.getInstance().getP2PMessageDao();
		if (db != null) {
			// Each stored message keeps its raw proto bytes in getBlobdata, which are parsed again
			// below as a P2PMessageNotify.
			List<ChatMessageModel> messageModels = db.getFutureTypeMessages();
			if (messageModels != null) {
				for (ChatMessageModel modelTmp : messageModels) {
					try {
						// A new Wire instance parses the blob each time; a parse or build failure
						// is caught below, so one bad row does not stop the rest.
						P2PMessageNotify notify = new Wire().parseFrom(modelTmp.getBlobdata(), P2PMessageNotify.class);
						ChatMessageModel model = ChatMessageUtil.parseP2PNotify(notify);
						// 1000 为仍无法识别的未来消息类型
						if (model != null && model.getMsgtype() != ChatMessageModel.kChatMsgType_Future) {
							// The new model takes the old row id, so saveMessage is given the
							// existing row instead of a fresh message.
							model.setRowid(modelTmp.getRowid());
							db.saveMessage(model);
							// The session is refreshed with the rebuilt message, and 0 is passed
							// as the second argument.
							SessionUtil.updateSessionByFutureChat(model, 0);
						}
					} catch (Throwable e) {

					}
				}
			}
		}
		db = CocoDBFactory.getInstance().getGroupMessageDao();
		if (db != null) {
			List<ChatMessageModel> messageModels = db.getFutureTypeMessages();
			if (messageModels != null) {
				for (ChatMessageModel modelTmp : messageModels) {
					try {
						// Group rows are parsed as GroupMessageNotify and rebuilt through
						// GroupMessageUtil, not ChatMessageUtil.
						GroupMessageNotify notify = new Wire().parseFrom(modelTmp.getBlobdata(), GroupMessageNotify.class);
						ChatMessageModel model = GroupMessageUtil.buildChatMessage(notify);
						// As in the P2P loop, a model that still has the future type is left
						// unchanged in the database.
						if (model != null && model.getMsgtype() != ChatMessageModel.kChatMsgType_Future) {
							model.setRowid(modelTmp.getRowid());
							db.saveMessage(model);
							SessionUtil.updateSessionByFutureChat(model, 0);
						}
					} catch (Throwable e) {

					}

				}
			}
		}
	}

	/**
	 * Finds rich-media P2P messages that have not yet shown a fullscreen tip and passes each to
	 * FullScreenTipManager.
	 */
	public static void checkUntipFullScreenMessages() {
		P2PChatMessageDao dao = CocoDBFactory.getInstance().getP2PMessageDao();
		if (dao == null) {
			return;
		}
		// The first argument is the number 10000 as a string, and the second is the current user's
		// id, so a user must be logged in.
		List<RichMediaChatMessage> messages = dao.getAllUntipRichMediaMsgs(String.valueOf(10000), LoginedUserMgr.getCurrentLoginedUser().getUserId());
		for (RichMediaChatMessage message : messages) {
			FullScreenTipManager.getInstance().onRichMediaReceived(message);
		}
	}

	/** 发送文本，超长时按 2048 字符分段发送 */
	public static void sendText(final long uid, String msg, final int chattype, RelateMsgPB relateMsgPB) {
		// The service is looked up once for the first piece; delayed pieces look it up again when
		// they run.
		final ChatMessageService chatService = CocoBizServiceMgr.getChatMessageService(chattype);
		if (chatService != null) {
			// Worked example with piece length P and a text of length 2.5P: [0,P) is sent now,
			// [P,2P) after 200 ms, and the tail [2P,2.5P) after 300 ms.
			if (msg.length() > ChatConstants.TEXTMESSAGE_PIECE) {
				int start = 0;
				int end = ChatConstants.TEXTMESSAGE_PIECE;
				while (true) {
					if (start > 0) {
						// Every piece after the first, except the tail, uses the same 200 ms
						// delay. Delays count from the moment of posting, so pieces posted with
						// equal delays run in posting order.
						sendTextMessageDelayed(uid, msg.substring(start, end), chattype, 200, relateMsgPB);
					} else {
						chatService.sendTextMessage(uid, msg.substring(start, end), relateMsgPB);
					}
					// next is the end of the following full piece; it is computed before the exit
					// checks.
					int next = end + ChatConstants.TEXTMESSAGE_PIECE;
					// This exits when the piece just sent reached the end, for example a text of
					// exactly 2P ends here after [P,2P).
					if (end >= msg.length()) {
						break;
					}
					// When a full next piece would overrun the text, the remainder is sent as the
					// tail with a 300 ms delay so that it follows the 200 ms pieces.
					if (next > msg.length()) {
						sendTextMessageDelayed(uid, msg.substring(end), chattype, 300, relateMsgPB);
						break;
					}
					start = end;
					end = next;
				}
			} else {
				// Texts no longer than one piece are sent in a single call with no delay.
				chatService.sendTextMessage(uid, msg, relateMsgPB);
			}
		}
	}

	/** 发送带@文本，超长时按 2048 字符分段发送 */
	public static void sendWrapText(final long uid, String msg, List<Long> atids, final int chattype, RelateMsgPB relateMsgPB) {
		// Same chunking as sendText, but the full atids list is sent again with every piece.
		final ChatMessageService chatService = CocoBizServiceMgr.getChatMessageService(chattype);
		if (chatService != null) {
			if (msg.length() > ChatConstants.TEXTMESSAGE_PIECE) {
				int start = 0;
				int end = ChatConstants.TEXTMESSAGE_PIECE;
				while (true) {
					if (start > 0) {
						// Each delayed piece carries the same atids and relateMsgPB as the first.
						sendWrapTextMessageDelayed(uid, msg.substring(start, end), atids, chattype, 200, relateMsgPB);
					} else {
						chatService.sendWrapTextMessage(uid, msg.substring(start, end), atids, relateMsgPB);
					}
					int next = end + ChatConstants.TEXTMESSAGE_PIECE;
					if (end >= msg.length()) {
						break;
					}
					if (next > msg.length()) {
						// The tail piece follows the 200 ms pieces by using the longer 300 ms
						// delay.
						sendWrapTextMessageDelayed(uid, msg.substring(end), atids, chattype, 300, relateMsgPB);
						break;
					}
					start = end;
					end = next;
				}
			} else {
				chatService.sendWrapTextMessage(uid, msg, atids, relateMsgPB);
			}
		}
	}

	/**
	 * Posts one text piece to BabaApplication.mainHandler; the piece runs on that handler's thread
	 * after delay milliseconds.
	 */
	private static void sendTextMessageDelayed(final long uid, final String text, final int chattype, int delay, final RelateMsgPB relateMsgPB) {
		BabaApplication.mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The service is fetched when the piece runs, so if none is available then, this
				// piece is dropped without notice.
				ChatMessageService chatService = CocoBizServiceMgr.getChatMessageService(chattype);
				if (chatService != null) {
					chatService.sendTextMessage(uid, text, relateMsgPB);
				}
			}
		}, delay);
	}

	/**
	 * Same as sendTextMessageDelayed, but sends through sendWrapTextMessage with the atids list.
	 */
	private static void sendWrapTextMessageDelayed(final long uid, final String text, final List<Long> atids, final int chattype, int delay, final RelateMsgPB relateMsgPB) {
		BabaApplication.mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ChatMessageService chatService = CocoBizServiceMgr.getChatMessageService(chattype);
				if (chatService != null) {
					chatService.sendWrapTextMessage(uid, text, atids, relateMsgPB);
				}
			}
		}, delay);
	}

	/** 发送语音 */
	public static void sendVoice(final long uid, File file, double playDuration, final int chattype, RelateMsgPB relateMsgPB) {
		// Nothing is sent if the file is null or no longer exists on disk.
		if (null != file && file.exists()) {
			final ChatMessageService chatService = CocoBizServiceMgr.getChatMessageService(chattype);
			if (chatService != null) {
				// The duration is cut to an int by the cast, so 3.9 becomes 3.
				chatService.sendAudioMessage(uid, file.getAbsolutePath(), (int) playDuration, relateMsgPB);
			}
		}
	}

	/** 发送图片消息 */
	public static void sendPic(final long uid, String picPath, final int chattype, RelateMsgPB relateMsgPB) {
		final ChatMessageService chatService = CocoBizServiceMgr.getChatMessageService(chattype);
		if (chatService != null) {
			// picPath is passed as given; no existence check is made here, unlike sendVoice.
			chatService.sendImageMessage(uid, picPath, relateMsgPB);
		}
	}

	public static void sendOriginalPic(final long uid, String picPath, final int chattype, RelateMsgPB relateMsgPB) {
		final ChatMessageService chatService = CocoBizServiceMgr.getChatMessageService(chattype);
		if (chatService != null) {
			// Uses sendOriginalImageMessage instead of sendImageMessage for the same path.
			chatService.sendOriginalImageMessage(uid, picPath, relateMsgPB);
		}
	}

	/** 发送地址信息 */
	public static void sendLocation(final long uid, UserLocation userLocation, final int chattype, RelateMsgPB relateMsgPB) {
		// A null location sends nothing.
		if (userLocation != null) {
			final ChatMessageService chatService = CocoBizServiceMgr.getChatMessageService(chattype);
			if (chatService != null) {
				// The label is the name plus ", " followed by the description. "Park" and "Main
				// St" give "Park, Main St"; an empty name gives "Main St"; an empty description
				// gives "Park, ".
				String name = "";
				if (!TextUtils.isEmpty(userLocation.getName())) {
					name = userLocation.getName() + ", ";
				}
				String description = "";
				if (!TextUtils.isEmpty(userLocation.description)) {
					description = userLocation.description;
				}
				// Latitude and longitude are read straight from the fields, and the label is built
				// above.
				chatService.sendLocationMessage(uid, userLocation.latitude, userLocation.longitude, name + description, relateMsgPB);
			}
		}
	}

	/** 发送名片 */
	public static void sendContactCard(final long uid, String contactCard, final int chattype, RelateMsgPB relateMsgPB) {
		// A null or empty card string sends nothing.
		if (!TextUtils.isEmpty(contactCard)) {
			final ChatMessageService chatService = CocoBizServiceMgr.getChatMessageService(chattype);
			if (chatService != null) {
				chatService.sendContactCardMessage(uid, contactCard, relateMsgPB);
			}
		}
	}

	/** 发送短视频消息 */
	public static void sendVideoClip(final long uid, final ShortVideoBlob shortVideoBlob, final int chattype, RelateMsgPB relateMsgPB) {
		final ChatMessageService chatService = CocoBizServiceMgr.getChatMessageService(chattype);
		if (chatService != null) {
			chatService.sendShortVideoMessage(uid, shortVideoBlob, relateMsgPB);
		}
	}

	/** 发送表情消息 */
	public static void sendGif(final long uid, GifModel mGifModel, final int chattype, RelateMsgPB relateMsgPB) {
		final ChatMessageService chatService = CocoBizServiceMgr.getChatMessageService(chattype);
		if (chatService != null) {
			chatService.sendGifMessage(uid, mGifModel, relateMsgPB);
		}

	}

	/** 发送贴纸消息 */
	public static void sendSticker(long uid, long setid, long stickerid, final int chattype, RelateMsgPB relateMsgPB) {
		final ChatMessageService chatService = CocoBizServiceMgr.getChatMessageService(chattype);
		if (chatService != null) {
			// This calls the service method spelled sendSticer.
			chatService.sendSticer(uid, setid, stickerid, relateMsgPB);
		}
	}

	/** 发送贴纸商店分享消息 */
	public static void sendShareSticker(long uid, long setid, String setname, final int chattype, RelateMsgPB relateMsgPB) {
		final ChatMessageService chatService = CocoBizServiceMgr.getChatMessageService(chattype);
		if (chatService != null) {
			chatService.sendShareSticker(uid, setid, setname, relateMsgPB);
		}
	}

	/** 发送点歌盒消息 */
	public static void sendMusic(final long uid, final MusicBlob musicBlob, final int chattype, RelateMsgPB relateMsgPB) {
		final ChatMessageService chatService = CocoBizServiceMgr.getChatMessageService(chattype);
		if (chatService != null) {
			chatService.sendMusicMessage(uid, musicBlob, relateMsgPB);
		}
	}

	/** 转发消息 */
	public static void forwardMessage(final long uid, final ChatMessageModel chatMsg, final int chattype) {
		// The target service comes from the chattype argument, not from the forwarded message's
		// own session type.
		final ChatMessageService chatService = CocoBizServiceMgr.getChatMessageService(chattype);
		if (chatService != null) {
			chatService.forwardChatMessage(uid, chatMsg);
		}
	}

	/** 重发消息 */
	public static void reSendMessage(final ChatMessageModel chatMsg) {
		if (chatMsg != null) {
			// The service is picked from the message's own session type, so callers do not pass a
			// chat type.
			final ChatMessageService chatService = CocoBizServiceMgr.getChatMessageService(chatMsg.getSessionType());
			if (chatService != null) {
				// The send start time is reset to now before the resend call, so each resend gets
				// a new start time.
				chatMsg.setStartSendTime(System.currentTimeMillis());
				chatService.resendChatMessage((ChatMessageModel) chatMsg, true);
			}
		}
	}

	/** 添加网络电话信息 */
	public static ChatMessageModel addVoipMessage(RtcChatMessage msgModel, long m_lSessionId) {
		// Always goes through the P2P service, which returns the model to the caller.
		return CocoBizServiceMgr.getP2PChatMessageService().addVoipMessage(msgModel, m_lSessionId);
	}

	/** 发送网络电话状态 */
	public static void sendVoipAction(RtcChatMessage msgModel, long uid) {
		// Always uses the P2P service, whatever kind of session uid belongs to.
		CocoBizServiceMgr.getP2PChatMessageService().sendVoipMessage(msgModel, uid);
	}

	public static void sendP2pInputingText(long touid, int chatType) {
		// Typing status is sent only when chatType is 0 and touid is not 10000; every other case
		// sends nothing.
		if (10000L != touid && chatType == 0) {
			CocoBizServiceMgr.getP2PChatMessageService().sendInputTextStatus(touid);
		}
	}

	public static void sendP2pInputingVoice(long touid, int chatType) {
		// The same guard as sendP2pInputingText, but for voice-input status.
		if (10000L != touid && chatType == 0) {
			CocoBizServiceMgr.getP2PChatMessageService().sendInputVoiceStatus(touid);
		}
	}

	/**
	 * Searches P2P messages first and then group messages, joining both lists without sorting.
	 */
	public static List<ChatMessageModel> searchMessages(String keyword) {
		List<ChatMessageModel> list = new ArrayList<ChatMessageModel>();
		// An empty or null keyword returns an empty list and skips both DAO queries.
		if (!TextUtils.isEmpty(keyword)) {
			// Escapes the SQL LIKE wildcards % and _ with "/", after first doubling "/" itself so
			// the added escapes are not doubled. "50%_a/b" becomes "50/%/_a//b".
			String key = keyword.replaceAll("/", "//").replaceAll("%", "/%").replaceAll("_", "/_");
			list.addAll(CocoDBFactory.getInstance().getP2PMessageDao().searchMessage(key));
			list.addAll(CocoDBFactory.getInstance().getGroupMessageDao().searchMessage(key));
		}

		return list;
	}

	/**
	 * Returns a new list with the P2P image messages first, then the group ones.
	 */
	public static List<ChatMessageModel> getAllPicMessages() {
		List<ChatMessageModel> list = new ArrayList<ChatMessageModel>();
		list.addAll(CocoDBFactory.getInstance().getP2PMessageDao().getAllPicMessages());
		list.addAll(CocoDBFactory.getInstance().getGroupMessageDao().getAllPicMessages());

		return list;
	}

	/**
	 * Joins cleanable messages from both DAOs into a new list, P2P first.
	 */
	public static List<ChatMessageModel> getAllCanCleanMessages() {
		List<ChatMessageModel> list = new ArrayList<ChatMessageModel>();
		list.addAll(CocoDBFactory.getInstance().getP2PMessageDao().getAllCanCleanMessages());
		list.addAll(CocoDBFactory.getInstance().getGroupMessageDao().getAllCanCleanMessages());

		return list;
	}

	/**
	 * Picks one DAO by session type and copies its cleanable messages for userId into a new list
	 * that the caller owns.
	 */
	public static List<ChatMessageModel> getAllCanCleanMessages(String userId, int sessionType) {
		List<ChatMessageModel> list = new ArrayList<ChatMessageModel>();
		ChatMessageDao chatMessageDao = CocoDBFactory.getInstance().getChatMessageDao(sessionType);
		list.addAll(chatMessageDao.getAllCanCleanMessages(userId));
		return list;
	}

	/**
	 * Same pattern, limited to cleanable image messages.
	 */
	public static List<ChatMessageModel> getAllCanCleanImageMessages(String userId, int sessionType) {
		List<ChatMessageModel> list = new ArrayList<ChatMessageModel>();
		ChatMessageDao chatMessageDao = CocoDBFactory.getInstance().getChatMessageDao(sessionType);
		list.addAll(chatMessageDao.getAllCanCleanImageMessages(userId));

		return list;
	}

	/**
	 * Same pattern, limited to cleanable video messages.
	 */
	public static List<ChatMessageModel> getAllCanCleanVideoMessages(String userId, int sessionType) {
		List<ChatMessageModel> list = new ArrayList<ChatMessageModel>();
		ChatMessageDao chatMessageDao = CocoDBFactory.getInstance().getChatMessageDao(sessionType);
		list.addAll(chatMessageDao.getAllCanCleanVideoMessages(userId));

		return list;
	}

	/**
	 * Same pattern, limited to cleanable music messages.
	 */
	public static List<ChatMessageModel> getAllCanCleanMusicMessages(String userId, int sessionType) {
		List<ChatMessageModel> list = new ArrayList<ChatMessageModel>();
		ChatMessageDao chatMessageDao = CocoDBFactory.getInstance().getChatMessageDao(sessionType);
		list.addAll(chatMessageDao.getAllCanCleanMusicMessages(userId));

		return list;
	}

	/**
	 * Same pattern, limited to cleanable messages outside the image, video and music groups above.
	 */
	public static List<ChatMessageModel> getAllCanCleanOtherMessages(String userId, int sessionType) {
		List<ChatMessageModel> list = new ArrayList<ChatMessageModel>();
		ChatMessageDao chatMessageDao = CocoDBFactory.getInstance().getChatMessageDao(sessionType);
		list.addAll(chatMessageDao.getAllCanCleanOtherMessages(userId));

		return list;
	}

	/**
	 * Clears cleanable messages in P2P first, then in group, with no user filter.
	 */
	public static void removeAllCanCleanMessages() {
		CocoDBFactory.getInstance().getP2PMessageDao().removeAllCanCleanMessages();
		CocoDBFactory.getInstance().getGroupMessageDao().removeAllCanCleanMessages();
	}

	/**
	 * Clears cleanable messages for userId only, in the DAO picked by session type.
	 */
	public static void removeAllCanCleanMessages(String userId, int sessionType) {
		ChatMessageDao chatMessageDao = CocoDBFactory.getInstance().getChatMessageDao(sessionType);
		chatMessageDao.removeAllCanCleanMessages(userId);
	}

	public static void removeAllCanCleanImageMessages(String userId, int sessionType) {
		ChatMessageDao chatMessageDao = CocoDBFactory.getInstance().getChatMessageDao(sessionType);
		chatMessageDao.removeCanCleanImageMessages(userId);
	}

	public static void removeAllCanCleanVideoMessages(String userId, int sessionType) {
		ChatMessageDao chatMessageDao = CocoDBFactory.getInstance().getChatMessageDao(sessionType);
		chatMessageDao.removeCanCleanVideoMessages(userId);
	}

	public static void removeAllCanCleanOtherMessages(String userId, int sessionType) {
		ChatMessageDao chatMessageDao = CocoDBFactory.getInstance().getChatMessageDao(sessionType);
		chatMessageDao.removeCanCleanOtherMessages(userId);
	}

	/**
	 * 获取与某用户的网络电话消息
	 * 
	 * @return 网络电话消息列表
	 */
	public static List<RtcChatMessage> getAllRtcMessages(long uId) {
		// A new list is always returned, and it is empty when the P2P DAO is missing, so callers
		// need no null check.
		List<RtcChatMessage> list;
		if (CocoDBFactory.getInstance().getP2PMessageDao() == null) {
			list = new ArrayList<RtcChatMessage>();
		} else {
			list = new ArrayList<RtcChatMessage>();
			list.addAll(CocoDBFactory.getInstance().getP2PMessageDao().getAllRtcMessagesbyUid(uId));
		}
		return list;
	}

	/**
	 * 删除网络电话记录
	 */
	public static void deleteAllRtcMessages(long uId, DBOperateDeleteListener deleteListener) {
		// When the P2P DAO is missing nothing is deleted and deleteListener is not called.
		if (CocoDBFactory.getInstance().getP2PMessageDao() == null) {
		} else {
			CocoDBFactory.getInstance().getP2PMessageDao().deleteAllRtcMessagesbyUid(uId, deleteListener);
		}
	}

	/**
	 * Returns a session's media for a picture viewer, leaving out videos and images that fail
	 * their checks.
	 */
	public static List<ChatMessageModel> getPicMessagesBySession(String sessionId, int type) {

		List<ChatMessageModel> messageModels = new ArrayList<ChatMessageModel>();
		ChatMessageDao chatMessageDao = CocoDBFactory.getInstance().getChatMessageDao(type);
		if (chatMessageDao != null) {
			List<ChatMessageModel> rejectMessages = null;
			List<ChatMessageModel> list = chatMessageDao.getPicMessagesBySession(sessionId);
			// Rejected items are collected first and removed after the loop, because removing them
			// from list while iterating over it would throw ConcurrentModificationException.
			rejectMessages = new ArrayList<ChatMessageModel>();
			if (list != null && list.size() > 0) {
				for (ChatMessageModel cm : list) {
					// 14 为视频消息，其余为图片消息
					if (cm.getMsgtype() == ChatMessageModel.kChatMsgType_ShortVideo) {
						// Short videos stay only if addToPicViewList returns true.
						if (!((VideoChatMessage) cm).addToPicViewList()) {
							rejectMessages.add(cm);
						}
					} else {
						// Every other entry is cast to ImageChatMessage and stays only if
						// canForward returns true.
						if (!((ImageChatMessage) cm).canForward()) {
							rejectMessages.add(cm);
						}
					}
				}
				// The filtered list is copied into a new list, so a null or empty DAO result gives
				// an empty list.
				list.removeAll(rejectMessages);
				messageModels.addAll(list);
			}
		}

		return messageModels;
	}

	/**
	 * Uses the cache DAO from getCacheChatMessageDao, not the main DAO that the other helpers use.
	 */
	public static void deleteMessages(String sessionId, int type) {
		ChatMessageDao chatMessageDao = CocoDBFactory.getInstance().getCacheChatMessageDao(type);

		if (chatMessageDao != null) {
			chatMessageDao.removeMsgBySession(sessionId);
		}
	}

	/**
	 * Saves through the cache DAO for the type; a missing DAO makes this do nothing.
	 */
	public static void saveMessages(ChatMessageModel message, int type) {
		ChatMessageDao chatMessageDao = CocoDBFactory.getInstance().getCacheChatMessageDao(type);
		if (chatMessageDao != null) {
			chatMessageDao.saveMessage(message);
		}

	}

	/**
	 * Deletes call records from the P2P DAO only, for all users, and does nothing if the DAO is
	 * missing.
	 */
	public static void deleteAllRtcMsg() {
		P2PChatMessageDao p2pMessageDao = CocoDBFactory.getInstance().getP2PMessageDao();

		if (p2pMessageDao != null) {
			p2pMessageDao.deleteAllRtcMessages();
		}
	}

	public static ChatMessageModel getMessageByRowId(long mRowId, int mSessionType) {
		ChatMessageModel chatMessageModel = null;
		// Session type 1 reads from the group DAO, 0 and 2 read from the P2P DAO, and any other
		// value returns null.
		if (mSessionType == 1) {
			ChatMessageDao groupMessageDao = CocoDBFactory.getInstance().getGroupMessageDao();
			if (groupMessageDao != null) {
				chatMessageModel = (ChatMessageModel) groupMessageDao.getMessageByRowid(mRowId);
			}
		} else if (mSessionType == 0 || mSessionType == 2) {
			ChatMessageDao p2pMessageDao = CocoDBFactory.getInstance().getP2PMessageDao();
			if (p2pMessageDao != null) {
				chatMessageModel = (ChatMessageModel) p2pMessageDao.getMessageByRowid(mRowId);
			}
		}

		return chatMessageModel;
	}
}
