package com.braranor.cocovoice.activity.ad.new_game;

import android.content.Context;

import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.service.EventDispatcher;
import com.braranor.cocovoice.utils.AppUtils;
import com.selvevik.javaserver.misc.proto.GetBoxGameCenterInfoRequest;
import com.selvevik.javaserver.misc.proto.GetBoxGameCenterInfoResponse;

/**
 * Lazily created singleton that sends the game-center info RPC and reports each outcome as an
 * EventDispatcher event. Negative positions use event 18, which the main screen listens for; other
 * positions use event 19, which the category screen listens for. Every event carries (response,
 * ret) on success, or (null, −1) on RPC failure or parse failure. When no user is logged in,
 * nothing is sent and no event fires.
 */
public class GameCenterRequester {

    private static GameCenterRequester instance;

    private GameCenterRequester() {
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public synchronized static GameCenterRequester getInstance() {
        if (instance == null) {
            instance = new GameCenterRequester();
        }
        return instance;
    }

    public void openGameCenter(Context context) {
        MainTabNavigator.open(context, 63);
    }

    public void requestGameCenterInfo(final Integer gamePosition, final Integer pageNo) {
        final CurrentUser user = LoginedUserManager.getCurrentUser();
        // Returns without dispatching, so a listener waiting on the reply hears nothing.
        if (user == null) {
            return;
        }
        GetBoxGameCenterInfoRequest.Builder request = new GetBoxGameCenterInfoRequest.Builder();
        request.uid(user.getUserId());
        request.baseinfo(AppUtils.getBaseInfo());
        // The position and page are set straight on the builder fields alongside uid and baseinfo.
        request.game_position = gamePosition;
        request.pageNo= pageNo;
        SocketRpcClient.callMethod("miscproxy.getBoxGameCenterInfo",
                request.build().toByteArray(),
                10,
                new EmptyAsyncCallback() {
                    @Override
                    public void ResponseFail(int arg0, String arg1, String arg2, byte[] arg3) {
                        super.ResponseFail(arg0, arg1, arg2, arg3);
                        // The position is unboxed here to pick the event, the same way in all
                        // three outcome paths.
                        if (gamePosition < 0) {
                            EventDispatcher.getInstance().dispatchEvent(18, null, -1);
                        } else {
                            EventDispatcher.getInstance().dispatchEvent(19, null, -1);
                        }
                    }

                    @Override
                    public void ResponseSuccess(String arg0, byte[] arg1, byte[] arg2) {
                        super.ResponseSuccess(arg0, arg1, arg2);
                        try {
                            // A parse exception falls to the catch below and reports the same
                            // (null, −1) failure as a failed call.
                            GetBoxGameCenterInfoResponse resp = WireUtils.parseMessage(arg2, GetBoxGameCenterInfoResponse.class);
                            if (gamePosition < 0) {
                                EventDispatcher.getInstance().dispatchEvent(18, resp, resp.ret);
                            } else {
                                EventDispatcher.getInstance().dispatchEvent(19, resp, resp.ret);
                            }
                        } catch (Exception e) {
                            if (gamePosition < 0) {
                                EventDispatcher.getInstance().dispatchEvent(18, null, -1);
                            } else {
                                EventDispatcher.getInstance().dispatchEvent(19, null, -1);
                            }
                        }
                    }
                },
                true,
                false
        );
    }


}
