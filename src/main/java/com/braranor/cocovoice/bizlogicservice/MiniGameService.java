package com.braranor.cocovoice.bizlogicservice;

import android.content.Context;

import com.braranor.cocovoice.dao.model.blobs.MiniGameBlob;
import com.braranor.cocovoice.dao.model.chatmessage.MiniGameChatMessage;
import com.selvevik.javaserver.imchatserver.proto.MiniGamePB;

import java.util.List;

/**
 * Mini-game URL building, launching, saving and state checks.
 */
public interface MiniGameService {
    String buildGameUrl(MiniGamePB gameObj, long firstId, long secondId, int type);

    void requestGame(long appId, String gameId, int from);

    void openGameWithBlob(Context context, MiniGameBlob blob, long sessionId, int type);

    void openGame(Context context, MiniGamePB game);

    void openGameWithResult(Context context, MiniGamePB game, long sessionId, int type);

    void fetchRanks(MiniGameChatMessage message);

    void queryGames(String key);

    /**
     * Takes a key, a session id and a callback whose onResult receives a String.
     */
    boolean checkGameState(MiniGamePB game, String key, long sessionId, MiniGameService.ResultCallback callback);

    List<MiniGamePB> getGamesByKey(String key);

    void shareGame(Context context, MiniGamePB game);

    /**
     * The cached player id of the user uid in the game appId; when none is cached, 0 or less comes
     * back and one is requested.
     */
    long getPlayerId(long appId, long uid);

    public static interface ResultCallback {
        void onResult(String result);
    }

    // ---- The names the callers use for the operations above.

    default void openGame(Context context, MiniGameBlob blob, long sessionId, int type) {
        openGameWithBlob(context, blob, sessionId, type);
    }

    default void openGameFromPb(Context context, MiniGamePB game, long sessionId, int type) {
        openGameWithResult(context, game, sessionId, type);
    }

    /**
     * Starts the game appId/gameId from a link (the same as requestGame).
     */
    default void startMiniGame(long appId, String gameId, int type) {
        requestGame(appId, gameId, type);
    }

    /**
     * Fetches the ranks of the game message and stores them in it (the same as fetchRanks).
     */
    default void requestRank(MiniGameChatMessage message) {
        fetchRanks(message);
    }

    /**
     * Fetches the ranks of the game message and stores them in it (the same as fetchRanks).
     */
    default void refreshRanks(MiniGameChatMessage message) {
        fetchRanks(message);
    }
}
