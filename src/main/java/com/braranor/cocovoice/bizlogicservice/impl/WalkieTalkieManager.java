/*
 * Static helpers that build walkie-talkie requests for the logged-in user and send them with
 * SocketRpcClient. fetchRoom reports its result to BibiTalkManager itself, while the heartbeat,
 * user-action and speak-token calls hand the caller's callback straight to callMethod. Every
 * method returns silently, without calling any callback, when no user is logged in; the three
 * room-bound ones also do so when roomId is 0 or less.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.bizlogicservice.BibiTalkManager;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.walkietalkie.SpeakAction;
import com.braranor.cocovoice.walkietalkie.UserAction;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.selvevik.javaserver.walkietalkie.proto.GetSpeakTokenRequest;
import com.selvevik.javaserver.walkietalkie.proto.GetWalkieTalkieRoomRequest;
import com.selvevik.javaserver.walkietalkie.proto.GetWalkieTalkieRoomResponse;
import com.selvevik.javaserver.walkietalkie.proto.HeartBeatRequest;
import com.selvevik.javaserver.walkietalkie.proto.UserActionRequest;

public final class WalkieTalkieManager {
    /**
     * 获取房间信息
     */
    public static void fetchRoom(final long toUid){
        CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
        if(loginedUser == null)  return;

        GetWalkieTalkieRoomRequest.Builder r = new GetWalkieTalkieRoomRequest.Builder();
        r.baseinfo(AppUtils.getBaseInfo());
        r.uid(loginedUser.getUserId());
        r.to_uid(toUid);

        // The outcome goes only to BibiTalkManager: onRoomCreated with the room on ret 0,
        // otherwise onRoomCreateFailed with the server's ret and the target uid.
        SocketRpcClient.callMethod("walkietalkie.getWalkieTalkieRoom", r.build().toByteArray(),
        10, new EmptyAsyncCallback() {
                    @Override
                    public void ResponseSuccess(String errstr, byte[] payload, byte[] reservation) {
                        try{
                            GetWalkieTalkieRoomResponse response = WireUtils.parseMessage(reservation,
                                    GetWalkieTalkieRoomResponse.class);
                            if(response.ret == 0){
                                BibiTalkManager.getInstance().onRoomCreated(response.room, toUid);
                            }else{
                                BibiTalkManager.getInstance().onRoomCreateFailed(response.ret, toUid);
                            }
                        }catch (Throwable e){
                            BibiTalkManager.getInstance().onRoomCreateFailed(-1, toUid);
                        }
                    }

                    @Override
                    public void ResponseFail(int errcode, String errstr, String desc, byte[] errPayload) {
                        // The transport error code is passed to BibiTalkManager unchanged.
                        BibiTalkManager.getInstance().onRoomCreateFailed(errcode, toUid);
                    }
                }, false, false);
    }

    public static void sendHeartBeat(int roomId, EmptyAsyncCallback callBack){
        // Room ids of 0 or less are rejected before the login check; the caller's callback is then
        // never called.
        if(roomId <= 0)
            return;

        CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
        if(loginedUser == null)  return;

        HeartBeatRequest.Builder r = new HeartBeatRequest.Builder();
        r.baseinfo(AppUtils.getBaseInfo());
        r.uid(loginedUser.getUserId());
        r.roomid(roomId);

        SocketRpcClient.callMethod("walkietalkie.heartBeat", r.build().toByteArray(),
                10, callBack, true, false);
    }

    public static void sendUserAction(int roomId, UserAction action, EmptyAsyncCallback callBack){
        if(roomId <= 0)
            return;

        // Logged before the login check, so this line appears even when no request is sent.
        AZusLog.d("BibiTalkManager", "send user action:" + action.getValue());

        CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
        if(loginedUser == null)  return;

        UserActionRequest.Builder r = new UserActionRequest.Builder();
        r.baseinfo(AppUtils.getBaseInfo());
        r.uid(loginedUser.getUserId());
        r.roomid(roomId);
        r.action(action.getValue());

        // The fifth callMethod argument is false only for ACTION_ENTER; heartbeats, every other
        // action and speak-token requests all pass true.
        boolean isCommitAsPending = !UserAction.ACTION_ENTER.equals(action);
        SocketRpcClient.callMethod("walkietalkie.userAction", r.build().toByteArray(),
                10, callBack, isCommitAsPending, false);
    }

    /**
     * 请求发言令牌
     */
    public static void requestSpeakToken(int roomId, SpeakAction action, EmptyAsyncCallback callBack){
        if(roomId <= 0)
            return;

        CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
        if(loginedUser == null)  return;

        GetSpeakTokenRequest.Builder r = new GetSpeakTokenRequest.Builder();
        r.baseinfo(AppUtils.getBaseInfo());
        r.uid(loginedUser.getUserId());
        r.roomid(roomId);
        r.action(action.getValue());

        SocketRpcClient.callMethod("walkietalkie.getSpeakToken", r.build().toByteArray(),
                10, callBack, true, false);
    }
}
