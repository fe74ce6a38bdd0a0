/*
 * Mini-game support. Game lists and single games are fetched over socket RPC, and their results go
 * out as local broadcasts tagged with the query, ids and "from" value so receivers can match them.
 * Score checks and ranking fetches are blocking HTTP calls that wait for the async callback. Games
 * open in the full-screen game activity, and fetched rankings are saved into a stored game chat
 * message. The instance's game list is filled only by queryGames and read by getGamesByKey, so a
 * search before a successful query finds nothing.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.http.RequestParams;
import com.obrilia.android.util.JSONUtils;
import com.obrilia.android.util.MD5Util;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.chat.mention.GameQueryBroadcast;
import com.braranor.cocovoice.activity.gamecenter.MiniGameFsActivity;
import com.braranor.cocovoice.bizlogicservice.MiniGameService;
import com.braranor.cocovoice.bizlogicservice.MiscRpcRequests;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.cache.PageTrackUtil;
import com.braranor.cocovoice.dao.ChatMessageDao;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.blobs.MiniGameBlob;
import com.braranor.cocovoice.dao.model.blobs.MiniGameRankUserBlob;
import com.braranor.cocovoice.dao.model.chatmessage.MiniGameChatMessage;
import com.braranor.cocovoice.httpservice.BaseHttpRequest;
import com.braranor.cocovoice.httpservice.game.GameRankBean;
import com.braranor.cocovoice.httpservice.game.GameRankUserBean;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.selvevik.javaserver.imchatserver.proto.MiniGamePB;
import com.selvevik.javaserver.misc.proto.GetMiniGameListRequest;
import com.selvevik.javaserver.misc.proto.GetMiniGameListResponse;
import com.selvevik.javaserver.misc.proto.GetMiniGameRequest;
import com.selvevik.javaserver.misc.proto.GetMiniGameResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class MiniGameServiceImpl implements MiniGameService {
    /**
     * A successful response with a non-null list replaces this wholesale, and it is never cleared.
     * After the first non-empty result, queryGames stops contacting the server for this instance.
     */
    private List<MiniGamePB> games = new ArrayList<MiniGamePB>();

    public MiniGameServiceImpl() {
    }

    /**
     * 拉取小游戏列表（已有缓存时不再请求），结果码与query通过广播带回
     *
     * @param query
     */
    @Override
    public void queryGames(final String query) {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }

        // The server is called only when the cache is empty; otherwise code 0 is broadcast
        // immediately with the same query.
        if (games == null || games.isEmpty()) {
            GetMiniGameListRequest.Builder builder = new GetMiniGameListRequest.Builder();
            builder.uid = user.getUserId();
            builder.baseinfo = AppUtils.getBaseInfo();

            SocketRpcClient.callMethod("miscproxy.getMiniGameList", builder.build()
                    .toByteArray(), 10, new EmptyAsyncCallback() {
                @Override
                public void ResponseFail(int retCode, String strReason, String strMoreDetail, byte[] data) {
                    super.ResponseFail(retCode, strReason, strMoreDetail, data);

                    // On failure, the server's code is broadcast together with the original query.
                    GameQueryBroadcast.broadcastQueryResult(retCode, query, false);
                }

                @Override
                public void ResponseSuccess(String strFunction, byte[] pHeadData, byte[] pBodyData) {
                    super.ResponseSuccess(strFunction, pHeadData, pBodyData);
                    try {
                        GetMiniGameListResponse response = WireUtils.parseMessage(pBodyData,
                                GetMiniGameListResponse.class);

                        // A null list keeps the previous cache. The response's own ret code is
                        // broadcast even when it is nonzero.
                        if (response.game != null) {
                            games = response.game;
                        }

                        GameQueryBroadcast.broadcastQueryResult(response.ret, query, false);

                    } catch (Exception e) {
                        // A response that cannot be parsed is reported as -1.
                        GameQueryBroadcast.broadcastQueryResult(-1, query, false);
                    }
                }

            }, true, false);
            return;
        }

        GameQueryBroadcast.broadcastQueryResult(0, query, false);
    }

    @Override
    public List<MiniGamePB> getGamesByKey(String query) {
        if (TextUtils.isEmpty(query)) {
            // An empty or null query returns the shared list itself, not a copy.
            return games;
        } else {
            List<MiniGamePB> list = new ArrayList<MiniGamePB>();

            if (games != null) {
                for (MiniGamePB game : games) {
                    // The match is a case-insensitive substring test on the name or the
                    // description; for example, query "Ball" matches the name "Football".
                    if ((game.name != null && game.name.toLowerCase().indexOf(query.toLowerCase()) != -1)
                            || (game.description != null && game.description.toLowerCase().indexOf(
                                    query.toLowerCase()) != -1)) {
                        list.add(game);
                    }
                }
            }

            return list;
        }
    }

    @Override
    public void requestGame(long appId, String gameId, int from) {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }

        // One intent serves every outcome, so receivers always get "from" to tell requests apart.
        final Intent intent = new Intent("ACTION_QUERY_MINIGAME");
        intent.putExtra("from", from);

        // A negative app id or an empty game id fails at once with retCode -1, and no request is
        // sent.
        if (appId < 0L || TextUtils.isEmpty(gameId)) {
            LocalBroadcastHelper.sendBroadcastWithExtra(intent, "retCode", -1);
            return;
        }

        intent.putExtra("KEY_MINIGAME_APPID", appId);
        intent.putExtra("KEY_MINIGAME_GAMEID", gameId);

        GetMiniGameRequest.Builder builder = new GetMiniGameRequest.Builder();
        builder.uid = user.getUserId();
        builder.app_id = appId;
        builder.game_id = gameId;
        builder.baseinfo = AppUtils.getBaseInfo();

        SocketRpcClient.callMethod("miscproxy.getMiniGame", builder.build()
                .toByteArray(), 10, new EmptyAsyncCallback() {
            @Override
            public void ResponseFail(int retCode, String strReason, String strMoreDetail, byte[] data) {
                super.ResponseFail(retCode, strReason, strMoreDetail, data);

                // On failure, the server's code goes in "code" and "retCode" is -1.
                intent.putExtra("code", retCode);
                LocalBroadcastHelper.sendBroadcastWithExtra(intent, "retCode", -1);
            }

            @Override
            public void ResponseSuccess(String strFunction, byte[] pHeadData, byte[] pBodyData) {
                super.ResponseSuccess(strFunction, pHeadData, pBodyData);
                try {
                    GetMiniGameResponse response = WireUtils.parseMessage(pBodyData,
                            GetMiniGameResponse.class);

                    // Success requires both ret 0 and a non-null game; anything else is reported
                    // as -1.
                    if (response.ret == 0 && response.game != null) {
                        intent.putExtra("KEY_MINIGAME_INFO", response.game);
                        LocalBroadcastHelper.sendBroadcastWithExtra(intent, "retCode", 0);
                    } else {
                        LocalBroadcastHelper.sendBroadcastWithExtra(intent, "retCode", -1);
                    }

                } catch (Exception e) {
                    LocalBroadcastHelper.sendBroadcastWithExtra(intent, "retCode", -1);
                }
            }

        }, true, false);
    }

    @Override
    public boolean checkGameState(MiniGamePB gamePB, final String gameResult, final long sessionId,
            final ResultCallback callback) {
        // The method blocks the calling thread for up to 60 seconds until one of the two HTTP
        // callbacks fires, then returns whether the request succeeded.
        final MiniGamePB pb = gamePB;
        final AtomicBoolean result = new AtomicBoolean(false);
        // done serves both as the completion flag and as the monitor the caller waits on.
        final AtomicBoolean done = new AtomicBoolean(false);

        BaseHttpRequest httpRequest = new BaseHttpRequest(BabaApplication.getAppContext()) {
            @Override
            public void processResult(JSONObject json) {
                super.processResult(json);
                // result is set before the waiter is woken, so the returned value is final.
                // callback runs after that, on the response path.
                result.set(true);
                synchronized (done) {
                    done.set(true);
                    done.notify();
                }

                try {
                    JSONObject contentJson = json.optJSONObject("content");
                    // callback fires only when content.period is true. A missing content object
                    // throws and is ignored, and the method still returns true.
                    boolean period = contentJson.optBoolean("period");
                    if (period && callback != null)
                        callback.onResult(gameResult);
                } catch (Throwable e) {
                }
            }

            @Override
            public void processFailed(com.obrilia.android.http.AsyncHttpRequestBase.EFailType failType, int statusCode,
                    String strError, JSONObject jsonResult) {
                super.processFailed(failType, statusCode, strError, jsonResult);
                result.set(false);
                synchronized (done) {
                    done.set(true);
                    done.notify();
                }
            }

            @Override
            public String getUrl() {
                return pb.score_url;
            }

            @Override
            public Map<String, String> getExtraUrlParam() {
                return null;
            }

        };

        long timestamp = SessionManager.getInstance().getServerTime();
        RequestParams params = new RequestParams();
        params.put("userId", sessionId);
        params.put("gameId", pb.game_id);
        params.put("gameResult", gameResult);
        params.put("timestamp", timestamp);
        // verify is the MD5 of userId, gameId, gameResult and timestamp joined by "-", followed by
        // a fixed suffix. For example, session 5, game "g1", result "10" and time 1000 hash
        // "5-g1-10-1000-" plus the suffix.
        params.put(
                "verify",
                MD5Util.md5(sessionId + "-" + pb.game_id + "-" + gameResult + "-" + timestamp
                        + "-SCORE_VERIFY_SALT_PLACEHOLDER"));
        httpRequest.aGet(params);
        // 同步等待请求结果，最多60秒
        try {
            synchronized (done) {
                // The flag is checked under the lock to cover a response that arrives before wait
                // starts; without the check, the thread would wait the full 60 s.
                if (!done.get()) {
                    done.wait(60 * 1000);
                }
            }
        } catch (Throwable e) {
        }
        // On timeout or interruption, result is still false.
        return result.get();
    }

    @Override
    public String buildGameUrl(MiniGamePB gamePB, long playerId, long pb_chatId, int pb_sessionType) {
        final MiniGamePB pb = gamePB;
        final AtomicBoolean done = new AtomicBoolean(false);
        final StringBuilder result = new StringBuilder();
        BaseHttpRequest httpRequest = new BaseHttpRequest(BabaApplication.getAppContext()) {
            @Override
            public void processResult(JSONObject json) {
                super.processResult(json);
                if (null != json)
                    result.append(json.toString());
                synchronized (done) {
                    done.set(true);
                    done.notify();
                }
            }

            @Override
            public void processFailed(com.obrilia.android.http.AsyncHttpRequestBase.EFailType failType, int statusCode,
                    String strError, JSONObject jsonResult) {
                super.processFailed(failType, statusCode, strError, jsonResult);
                synchronized (done) {
                    done.set(true);
                    done.notify();
                }
            }

            @Override
            public String getUrl() {
                return pb.rank_url;
            }

            @Override
            public Map<String, String> getExtraUrlParam() {
                return null;
            }
        };

        RequestParams params = new RequestParams();
        params.put("userId", playerId);
        params.put("gameId", pb.game_id);
        // sessionId is sent only for positive chat ids.
        if (pb_chatId > 0) {
            params.put("sessionId", pb_chatId);
        }
        params.put("sessionType", pb_sessionType);
        params.put("type", "period");
        httpRequest.aGet(params);
        try {
            synchronized (done) {
                if (!done.get()) {
                    done.wait(60 * 1000);
                }
            }
        } catch (Throwable e) {
        }
        return result.toString();
    }

    @Override
    public void openGame(Context context, MiniGamePB gamePB) {
        // openGame and shareGame both launch with session type 2 and session -1; they differ only
        // in the page tracked.
        int sessionType = 2;
        launchGameActivity(context, gamePB, -1L, sessionType);
        PageTrackUtil.trackGameCenter(gamePB.game_id);
    }

    @Override
    public void shareGame(Context context, MiniGamePB gamePB) {
        int sessionType = 2;
        launchGameActivity(context, gamePB, -1L, sessionType);
        PageTrackUtil.trackGameTop();
    }

    @Override
    public void openGameWithResult(Context context, MiniGamePB gamePB, long sessionId, int sessionType) {
        // Session 10000 launches exactly as openGame does: type forced to 2 and session -1.
        if (10000L == sessionId) {
            sessionType = 2;
            launchGameActivity(context, gamePB, -1L, sessionType);
        } else {
            launchGameActivity(context, gamePB, sessionId, sessionType);
        }
        PageTrackUtil.trackChatting(gamePB.game_id);
    }

    @Override
    public void openGameWithBlob(Context context, MiniGameBlob gameBlob, long sessionId, int sessionType) {
        // Only the fields the blob carries are copied into a fresh MiniGamePB.
        MiniGamePB.Builder builder = new MiniGamePB.Builder();
        builder.app_id = gameBlob.appid;
        builder.game_id = gameBlob.game_id;
        builder.name = gameBlob.name;
        builder.logo_url = gameBlob.logo_url;
        builder.image_url = gameBlob.image_url;
        builder.description = gameBlob.description;

        builder.rank_url = gameBlob.rank_url;
        builder.game_url = gameBlob.game_url;
        builder.score_url = gameBlob.score_url;

        openGameWithResult(context, builder.build(), sessionId, sessionType);
    }

    private void launchGameActivity(Context context, MiniGamePB gamePB, long sessionId, int sessionType) {
        Intent intent = new Intent(context, MiniGameFsActivity.class);
        intent.putExtra("KEY_MINIGAME", gamePB);
        intent.putExtra("KEY_SESSION_TYPE", sessionType);
        intent.putExtra("KEY_SESSION_VALUE", sessionId);
        context.startActivity(intent);
    }

    @Override
    public long getPlayerId(long gameId, long toUid) {
        // When no cached id is positive, a remote fetch starts, but the current value is still
        // returned. A first call can therefore yield 0 or a negative id.
        long result = DaoManager.getInstance().getPlayerIdCache().getPlayerId(gameId, toUid);
        if (result <= 0)
            MiscRpcRequests.getPlayerId(gameId, toUid);
        return result;
    }

    /* (non-Javadoc)
     * @see com.braranor.cocovoice.bizlogicservice.MiniGameService#fetchRanks(com.braranor.cocovoice.dao.model.chatmessage.MiniGameChatMessage)
     */
    @Override
    public void fetchRanks(final MiniGameChatMessage chatMessage) {
        final MiniGameBlob gameBlob = chatMessage.getBlobObj();
        final String gameId = gameBlob.game_id;
        BaseHttpRequest httpRequest;
        final int sessionType = chatMessage.getSessionType();
        final long chatSessionId = Long.parseLong(chatMessage.getSessionid());
        long __chatId = chatSessionId;
        // In one-to-one chats, the session id is the peer uid and is mapped to the peer's player
        // id for this game. Group chats use the session id as is.
        if (chatMessage.isFromP2PTable()) {
            __chatId = ServiceLocator.getMiniGameService().getPlayerId(gameBlob.appid, chatSessionId);
        }

        final long chatId = __chatId;

        // Despite its name, timestamp holds the current user's id, which is mapped to a player id
        // and sent as userId.
        long timestamp = LoginedUserManager.getCurrentUser().getUserId();
        long sessionId = ServiceLocator.getMiniGameService().getPlayerId(gameBlob.appid, timestamp);
        httpRequest = new BaseHttpRequest(BabaApplication.getAppContext()) {
            @Override
            public void processResult(JSONObject json) {
                super.processResult(json);
                List<MiniGameRankUserBlob> rankBlobs = new ArrayList<MiniGameRankUserBlob>();
                GameRankBean grb = JSONUtils.fromJson(json, GameRankBean.class);

                if (grb.content != null) {
                    // At most 15 rank entries are kept from the response.
                    int count = 0;

                    for (GameRankUserBean rankUser : grb.content) {
                        MiniGameRankUserBlob userBlob = new MiniGameRankUserBlob();
                        userBlob.rank = rankUser.rank;
                        userBlob.score = rankUser.score;
                        userBlob.nickName = rankUser.nickName;
                        userBlob.headImg = rankUser.headImg;

                        rankBlobs.add(userBlob);

                        count++;
                        if (count >= 15)
                            break;
                    }
                }

                ChatMessageDao chatMessageDao = DaoManager.getInstance().getMessageCacheByType(sessionType);

                if (chatMessageDao != null) {
                    // The message is re-read from its store by sender and time, so the ranks land
                    // on the stored copy rather than on the object passed in.
                    MiniGameChatMessage cm = (MiniGameChatMessage) chatMessageDao.getMessageBetween(
                            chatMessage.fromuid, chatMessage.msgtime);
                    if (cm != null) {
                        MiniGameBlob blob = cm.getBlobObj();
                        blob.rankGot = true;
                        blob.ranks = rankBlobs;
                    }
                    chatMessageDao.save(cm);
                }
            }

            @Override
            public void processFailed(AsyncHttpRequestBase.EFailType failType, int statusCode, String strError,
                    JSONObject jsonResult) {
                super.processFailed(failType, statusCode, strError, jsonResult);
            }

            @Override
            public String getUrl() {
                return gameBlob.rank_url;
            }

            @Override
            public Map<String, String> getExtraUrlParam() {
                return null;
            }
        };
        RequestParams params = new RequestParams();
        params.put("userId", sessionId);
        params.put("gameId", gameId);

        if (chatId > 0) {
            params.put("sessionId", chatId);
        }

        params.put("sessionType", sessionType);
        params.put("type", "period");
        // The request is asynchronous: the method returns before the rankings arrive, and they are
        // saved in processResult.
        httpRequest.aGet(params);
    }
}
