/*
 * Deletes cached chat media and totals its size. Each operation asks ChatMessageHelper for
 * cleanable messages, either all of them or one session's, then either calls deleteMediaForClean
 * on each or, when counting, adds getCanCleanFileSize into per-session and overall buckets. Types
 * map to buckets as Image and OrigImage to image, ShortVideo to video, Music to music and Gif to
 * other; other types are neither cleaned by the flag-filtered clear nor counted. formatToMb turns
 * byte counts into display text.
 */
package com.braranor.cocovoice.activity.chat.util;

import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 专门处理缓存清理和缓存文件大小统计
 */
public final class CacheCleanManager {

	private CacheCleanManager() {
	}

	/**
	 * 格式化结果为以MB为单位的字符串<br>
	 * 
	 * 若结果为0时，显示为0MB；若结果<0.1时，就显示为0.1MB<br>
	 * 其他结果保留一位小数
	 */
	public static String formatToMb(long size) {
		String str = "";
		if (size == 0) {
			str = "0MB";
		} else {
			// Bytes are divided by 1,048,576: 1,572,864 gives 1.5 and "1.5MB", while 52,428 gives
			// about 0.05, which is raised to 0.1 and shown as "0.1MB"; a negative size is also
			// raised to 0.1. The pattern uses the default locale's symbols, so the decimal point
			// may print as a comma.
			double result = size * 1.0 / (1024 * 1024);
			DecimalFormat decimalFormat = new DecimalFormat("0.0");
			decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
			if (result < 0.1) {
				result = 0.1;
			}
			str = decimalFormat.format(result) + "MB";
		}
		return str;
	}

	/**
	 * 清理所有缓存文件
	 */
	public static void clearAllCache() {
		List<ChatMessageModel> list = ChatMessageHelper.getAllCanCleanMessages();
		for (ChatMessageModel msgModel : list) {
			msgModel.deleteMediaForClean();
		}
	}

	public static void clearAllCache(boolean image,
			boolean video, boolean music, boolean other) {
		List<ChatMessageModel> list = ChatMessageHelper.getAllCanCleanMessages();
		for (ChatMessageModel msgModel : list) {
			// Stays false for any type outside the switch, so those messages keep their media
			// whatever flags are passed.
			boolean shouldClean = false;
			switch (msgModel.getMsgtype()) {
			case ChatMessageModel.kChatMsgType_Image:
			case ChatMessageModel.kChatMsgType_OrigImage:
				shouldClean = image;
				break;
			case ChatMessageModel.kChatMsgType_ShortVideo:
				shouldClean = video;
				break;
			case ChatMessageModel.kChatMsgType_Music:
				shouldClean = music;
				break;
			case ChatMessageModel.kChatMsgType_Gif:
				shouldClean = other;
				break;
			}
			if (shouldClean) {
				msgModel.deleteMediaForClean();
			}
		}
	}

	/**
	 * 按聊天session清理缓存
	 */
	public static void clearCacheBySessionId(String sessionid, int sessionType) {
		List<ChatMessageModel> list = ChatMessageHelper.getAllCanCleanMessages(sessionid, sessionType);
		for (ChatMessageModel msgModel : list) {
			msgModel.deleteMediaForClean();
		}
	}

	/**
	 * 按聊天session清理图片缓存
	 */
	public static void clearCacheImagesBySessionId(String sessionid, int sessionType) {
		List<ChatMessageModel> list = ChatMessageHelper.getAllCanCleanImageMessages(sessionid, sessionType);
		for (ChatMessageModel msgModel : list) {
			msgModel.deleteMediaForClean();
		}
	}

	/**
	 * 按聊天session清理视频缓存
	 */
	public static void clearCacheVideosBySessionId(String sessionid, int sessionType) {
		List<ChatMessageModel> list = ChatMessageHelper.getAllCanCleanVideoMessages(sessionid, sessionType);
		for (ChatMessageModel msgModel : list) {
			msgModel.deleteMediaForClean();
		}
	}

	/**
	 * 按聊天session清理音乐缓存
	 */
	public static void clearCacheMusicBySessionId(String sessionid, int sessionType) {
		List<ChatMessageModel> list = ChatMessageHelper.getAllCanCleanMusicMessages(sessionid, sessionType);
		for (ChatMessageModel msgModel : list) {
			msgModel.deleteMediaForClean();
		}
	}

	/**
	 * 按聊天session清理其他缓存
	 */
	public static void clearCacheOthersBySessionId(String sessionid,
			int sessionType) {
		List<ChatMessageModel> list = ChatMessageHelper.getAllCanCleanOtherMessages(sessionid, sessionType);
		for (ChatMessageModel msgModel : list) {
			msgModel.deleteMediaForClean();
		}
	}

	// 获取所有缓存的大小
	public static TotalCacheCleanCounter getCacheCleanCounter() {
		long imageSize = 0;
		long videoSize = 0;
		long musicSize = 0;
		long otherSize = 0;
		HashMap<String, OneCacheCleanCounter> counterHashMap = new HashMap<String, OneCacheCleanCounter>();
		List<ChatMessageModel> list = ChatMessageHelper.getAllCanCleanMessages();
		for (ChatMessageModel msgModel : list) {
			long sizeTemp = msgModel.getCanCleanFileSize();
			if (sizeTemp == 0) {
				continue;
			}
			String sessionId = msgModel.getSessionid();
			// Counters are keyed by session id alone, and the session type stored is that of the
			// first counted message in the session. The counter is made before the type switch, so
			// a sized message of an unmapped type still creates an entry with nothing added.
			OneCacheCleanCounter oneCounter = counterHashMap.get(sessionId);
			if (oneCounter == null) {
				oneCounter = new OneCacheCleanCounter(sessionId, msgModel.getSessionType());
				counterHashMap.put(sessionId, oneCounter);
			}
			switch (msgModel.getMsgtype()) {
			case ChatMessageModel.kChatMsgType_Image:
			case ChatMessageModel.kChatMsgType_OrigImage:
				oneCounter.addImageSize(sizeTemp);
				imageSize += sizeTemp;
				break;
			case ChatMessageModel.kChatMsgType_ShortVideo:
				oneCounter.addVideoSize(sizeTemp);
				videoSize += sizeTemp;
				break;
			case ChatMessageModel.kChatMsgType_Music:
				oneCounter.addMusicSize(sizeTemp);
				musicSize += sizeTemp;
				break;
			case ChatMessageModel.kChatMsgType_Gif:
				oneCounter.addOtherSize(sizeTemp);
				otherSize += sizeTemp;
				break;
			}
		}

		TotalCacheCleanCounter counter = new TotalCacheCleanCounter();
		counter.setTotalImageSize(imageSize);
		counter.setTotalVideoSize(videoSize);
		counter.setTotalMusicSize(musicSize);
		counter.setTotalOtherSize(otherSize);
		// The total is the sum of the four buckets, so sizes of unmapped types are left out.
		counter.setTotalSize(imageSize + videoSize + musicSize + otherSize);
		// List order follows HashMap iteration and is not sorted.
		counter.setCleanBeanList(new ArrayList<OneCacheCleanCounter>(counterHashMap.values()));		
		return counter;
	}

}
