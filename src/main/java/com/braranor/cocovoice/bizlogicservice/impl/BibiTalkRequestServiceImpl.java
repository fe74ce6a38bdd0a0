/*
 * Sends walkie-talkie requests over the socket RPC layer. Each static method builds a Wire
 * protobuf request stamped with the shared request base and the logged-in user's id, serializes it
 * and passes it to SocketRpcProxy.asyncSendRequest. Each method returns silently without sending
 * when no user is logged in. Only getWalkieTalkieRoom decodes its own response and reports to
 * BibiTalkManager. The heartbeat, user-action and speak-token calls hand the response to the
 * caller's callback, and they also return early for a room id of zero or less.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.bizlogicservice.BibiTalkManager;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoSocketAsyncCallbackBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcProxy;
import com.braranor.cocovoice.walkietalkie.SpeakAction;
import com.braranor.cocovoice.walkietalkie.UserAction;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.utils.HelperFunc;
import com.selvevik.javaserver.walkietalkie.proto.GetSpeakTokenRequest;
import com.selvevik.javaserver.walkietalkie.proto.GetWalkieTalkieRoomRequest;
import com.selvevik.javaserver.walkietalkie.proto.GetWalkieTalkieRoomResponse;
import com.selvevik.javaserver.walkietalkie.proto.HeartBeatRequest;
import com.selvevik.javaserver.walkietalkie.proto.UserActionRequest;
import com.squareup.wire.Wire;

public final class BibiTalkRequestServiceImpl {

    /**
     * Asks for a room with toUid and reports the outcome to BibiTalkManager as onRoomCreated or
     * onRoomCreateFailed, keyed by toUid.
     */
    public static void getWalkieTalkieRoom(final long toUid) {
        CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        if (user == null) {
            return;
        }
        GetWalkieTalkieRoomRequest.Builder builder = new GetWalkieTalkieRoomRequest.Builder();
        builder.baseinfo(HelperFunc.getMobRequestBase());
        builder.uid(user.getUserId());
        builder.to_uid(toUid);
        // Unlike the other calls, both trailing flags are false here.
        SocketRpcProxy.asyncSendRequest("walkietalkie.getWalkieTalkieRoom", builder.build().toByteArray(),
                10, new CocoSocketAsyncCallbackBase() {
                    @Override
                    public void ResponseFail(int reasonCode, String reason, String method, byte[] request) {
                        BibiTalkManager.getInstance().onRoomCreateFailed(reasonCode, toUid);
                    }

                    @Override
                    public void ResponseSuccess(String method, byte[] request, byte[] rspParam) {
                        try {
                            Wire wire = new Wire();
                            // Failure codes are -1 for an unparsable body or any thrown error, and
                            // the server's ret when ret is nonzero; ret 0 means success and passes
                            // the room along.
                            GetWalkieTalkieRoomResponse pkg = wire.parseFrom(rspParam, GetWalkieTalkieRoomResponse.class);
                            if (null == pkg) {
                                BibiTalkManager.getInstance().onRoomCreateFailed(-1, toUid);
                                return;
                            }
                            if (pkg.ret == 0) {
                                BibiTalkManager.getInstance().onRoomCreated(pkg.room, toUid);
                            } else {
                                BibiTalkManager.getInstance().onRoomCreateFailed(pkg.ret, toUid);
                            }
                        } catch (Throwable e) {
                            BibiTalkManager.getInstance().onRoomCreateFailed(-1, toUid);
                        }
                    }
                }, false, false);

    }

    /**
     * No response handling happens here; a room id of zero or less is rejected before the user
     * check.
     */
    public static void sendHeartBeat(int roomId, CocoSocketAsyncCallbackBase callback) {
        if (roomId <= 0) {
            return;
        }
        CurrentUser me = LoginedUserMgr.getCurrentLoginedUser();
        if (me == null) {
            return;
        }
        HeartBeatRequest.Builder builder = new HeartBeatRequest.Builder();
        builder.baseinfo(HelperFunc.getMobRequestBase());
        builder.uid(me.getUserId());
        builder.roomid(roomId);
        SocketRpcProxy.asyncSendRequest("walkietalkie.heartBeat", builder.build().toByteArray(),
                10, callback, true, false);
    }

    public static void sendUserAction(int roomId, UserAction userAction, CocoSocketAsyncCallbackBase callback) {
        if (roomId <= 0) {
            return;
        }
        AZusLog.d("BibiTalkManager", "send user action:" + userAction.getValue());
        CurrentUser me = LoginedUserMgr.getCurrentLoginedUser();
        if (me == null) {
            return;
        }
        UserActionRequest.Builder builder = new UserActionRequest.Builder();
        builder.baseinfo(HelperFunc.getMobRequestBase());
        builder.uid(me.getUserId());
        builder.roomid(roomId);
        builder.action(userAction.getValue());
        // Entering a room passes false in the flag slot that the other room calls fill with true;
        // every other action passes true.
        boolean needReConnect = true;
        if (UserAction.ACTION_ENTER.equals(userAction)) {
            needReConnect = false;
        }
        SocketRpcProxy.asyncSendRequest("walkietalkie.userAction", builder.build().toByteArray(),
                10, callback, needReConnect, false);
    }

    /**
     * The value of speakActionAction becomes the request action, as userAction does in
     * sendUserAction, and the caller's callback receives the reply.
     */
    public static void getSpeakToken(int roomId, SpeakAction speakActionAction, CocoSocketAsyncCallbackBase callback) {
        if (roomId <= 0) {
            return;
        }
        CurrentUser me = LoginedUserMgr.getCurrentLoginedUser();
        if (me == null) {
            return;
        }
        GetSpeakTokenRequest.Builder builder = new GetSpeakTokenRequest.Builder();
        builder.baseinfo(HelperFunc.getMobRequestBase());
        builder.uid(me.getUserId());
        builder.roomid(roomId);
        builder.action(speakActionAction.getValue());
        SocketRpcProxy.asyncSendRequest("walkietalkie.getSpeakToken", builder.build().toByteArray(),
                10, callback, true, false);

    }

}
