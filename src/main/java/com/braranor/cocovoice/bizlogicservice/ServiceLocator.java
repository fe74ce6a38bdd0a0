/*
 * Static registry that holds one implementation per service interface. initServices builds them
 * all and init also sets up CocoBizServiceMgr. Every getter just returns a field, so each returns
 * null until one of these has run. Some getters are aliases: the login and connection getters
 * share one object, and so do the cache and charge getters.
 */
package com.braranor.cocovoice.bizlogicservice;

import com.braranor.cocovoice.bizlogicservice.impl.DataSyncManager;
import com.braranor.cocovoice.bizlogicservice.impl.GroupMessageServiceImpl;
import com.braranor.cocovoice.bizlogicservice.impl.MiniGameServiceImpl;
import com.braranor.cocovoice.bizlogicservice.impl.P2PChatMessageServiceImpl;
import com.braranor.cocovoice.bizlogicservice.impl.P2PTypedChatMessageServiceImpl;
import com.braranor.cocovoice.bizlogicservice.impl.ResendManager;
import com.braranor.cocovoice.bizlogicservice.impl.SnsPublisher;
import com.braranor.cocovoice.bizlogicservice.impl.CocoSocketConnectionServiceImpl;
import com.braranor.cocovoice.bizlogicservice.impl.WalletRpcRequestServiceImpl;
import com.braranor.cocovoice.bizlogicservice.pay.PayServiceImpl;

public class ServiceLocator
{
	/**
	 * Backs both getConnectionService and getLoginService.
	 */
	private static SocketConnectionController connectionService;
	private static RtcMessageService messageService;
	/**
	 * Handed out by getMessageSender for session type 2.
	 */
	private static RtcMessageService typedMessageService;
	private static ResendTaskQueue resendQueue;
	private static ChatStateController chatStateService;
	/**
	 * Also serves as a MessageSender, returned for session type 1.
	 */
	private static GroupMessageSender groupMessageService;
	private static ChargeProductService chargeService;
	private static SnsDraftService snsDraftService;
	private static WebLoginTask webLoginService;
	private static WebSessionTask webSessionService;
	private static SyncCallback syncService;
	private static MiniGameService miniGameService;

	/**
	 * Calling this again replaces every instance, while references that callers took earlier keep
	 * pointing at the old objects.
	 */
	public static void initServices()
	{
		connectionService = new CocoSocketConnectionServiceImpl();
		messageService = new P2PChatMessageServiceImpl();
		typedMessageService = new P2PTypedChatMessageServiceImpl();
		resendQueue = new ResendManager();
		chatStateService = new DataSyncManager();
		groupMessageService = new GroupMessageServiceImpl();
		chargeService = new PayServiceImpl();
		snsDraftService = new SnsPublisher();
		webLoginService = new WebLoginHandler();
		webSessionService = new WebSessionSyncer();
		syncService = new WalletRpcRequestServiceImpl();
		miniGameService = new MiniGameServiceImpl();
	}

	/**
	 * Builds the services once at application start.
	 */
	public static void init()
	{
		initServices();
		// The older registry serves the callers written against it, on the same connection.
		CocoBizServiceMgr.init();
	}

	/**
	 * The socket connection service also performs the login.
	 */
	public static SocketConnectionController getLoginService()
	{
		// Same object as getConnectionService.
		return connectionService;
	}

	/**
	 * The charge service holds the cached product lists that logout clears.
	 */
	public static ChargeProductService getCacheService()
	{
		// Same object as getChargeService.
		return chargeService;
	}

	public static WebSessionTask getWebSessionService()
	{
		return webSessionService;
	}

	public static WebLoginTask getWebLoginService()
	{
		return webLoginService;
	}

	public static SocketConnectionController getConnectionService()
	{
		return connectionService;
	}

	/**
	 * Maps session type 0 to the P2P service, 1 to the group service and 2 to the typed one. Any
	 * other value returns null, so a call such as getMessageSender(3) must be null-checked.
	 */
	public static MessageSender getMessageSender(int sessionType)
	{
		switch (sessionType)
		{
		case 0:
			return messageService;
		case 1:
			return groupMessageService;
		case 2:
			return typedMessageService;
		default:
			return null;
		}
	}

	public static RtcMessageService getMessageService()
	{
		return messageService;
	}

	public static GroupMessageSender getGroupMessageService()
	{
		return groupMessageService;
	}

	public static ResendTaskQueue getResendQueue()
	{
		return resendQueue;
	}

	public static ChatStateController getChatStateService()
	{
		return chatStateService;
	}

	public static ChargeProductService getChargeService()
	{
		return chargeService;
	}

	public static SnsDraftService getSnsDraftService()
	{
		return snsDraftService;
	}

	public static SyncCallback getSyncService()
	{
		return syncService;
	}

	public static MiniGameService getMiniGameService() {
		return miniGameService;
	}
}
