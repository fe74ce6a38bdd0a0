/*
 * Holds one static instance of each business service (chat, resend, sync, charge, social and web)
 * for the whole process. init creates them all and must run before any getter, since every field
 * is null until then. The connection service is taken from ServiceLocator when that object
 * implements CocoConnectionService. If it does not, or the locator returns null, a socket
 * implementation is created here. getChatMessageService picks the chat service by chat type.
 */
package com.braranor.cocovoice.bizlogicservice;

import com.braranor.cocovoice.bizlogicservice.impl.CocoDataSyncServiceImpl;
import com.braranor.cocovoice.bizlogicservice.impl.CocoSocketConnectionServiceImpl;
import com.braranor.cocovoice.bizlogicservice.impl.GroupChatMessageServiceImpl;
import com.braranor.cocovoice.bizlogicservice.impl.P2PChatMessageServiceImpl;
import com.braranor.cocovoice.bizlogicservice.impl.PublicAccountChatMessageServiceImpl;
import com.braranor.cocovoice.bizlogicservice.impl.ResendServiceImpl;
import com.braranor.cocovoice.bizlogicservice.impl.SnsServiceImpl;
import com.braranor.cocovoice.bizlogicservice.pay.ChargeServiceImpl;

public class CocoBizServiceMgr {
    private static CocoConnectionService connectionService = null;
    private static P2PChatMessageService p2pChatService = null;
    /**
     * This field is typed as P2PChatMessageService but holds the public account implementation,
     * which getChatMessageService returns for type 2.
     */
    private static P2PChatMessageService publicAccountChatService = null;
    private static GroupChatMessageService groupChatService = null;
    private static ResendService resendService = null;
    private static CocoDataSyncService dataSyncService = null;
    private static IChargeService chargeService = null;
    private static SnsService snsService = null;
    private static IWebloginService webloginService = null;
    private static IWebSessionService webSessionService = null;

    public static void init() {
        // One socket connection serves both registries; ServiceLocator builds it first.
        connectionService = ServiceLocator.getConnectionService() instanceof CocoConnectionService
                ? (CocoConnectionService) ServiceLocator.getConnectionService()
                : new CocoSocketConnectionServiceImpl();
        // Each init call replaces every service with a new instance; references fetched earlier
        // keep pointing at the old objects.
        p2pChatService = new P2PChatMessageServiceImpl();
        publicAccountChatService = new PublicAccountChatMessageServiceImpl();
        resendService = new ResendServiceImpl();
        dataSyncService = new CocoDataSyncServiceImpl();
        groupChatService = new GroupChatMessageServiceImpl();
        chargeService = new ChargeServiceImpl();
        snsService = new SnsServiceImpl();
        webloginService = new WebloginServiceImpl();
        webSessionService = new WebSessionServiceImpl();
    }

    public static IWebSessionService getWebSessionService() {
        return webSessionService;
    }

    public static IWebloginService getWebloginService() {
        return webloginService;
    }

    public static CocoConnectionService getConnectionService() {
        return connectionService;
    }

    /**
     * Maps chat type 0 to the one-to-one service, 1 to the group service and 2 to the public
     * account service. Any other value returns null, as does every type before init.
     */
    public static ChatMessageService getChatMessageService(int chatType) {
        ChatMessageService result = null;
        switch (chatType) {
            case 0:
                result = p2pChatService;
                break;
            case 1:
                result = groupChatService;
                break;
            case 2:
                result = publicAccountChatService;
                break;
            default:
                break;
        }
        return result;
    }

    public static P2PChatMessageService getP2PChatMessageService() {

        return p2pChatService;
    }

    public static GroupChatMessageService getGroupChatMessageService() {
        return groupChatService;
    }

    public static ResendService getResendService() {
        return resendService;
    }

    public static CocoDataSyncService getDataSyncService() {
        return dataSyncService;
    }

    public static IChargeService getChargeService() {
        return chargeService;
    }

    public static SnsService getSnsService() {
        return snsService;
    }
}
