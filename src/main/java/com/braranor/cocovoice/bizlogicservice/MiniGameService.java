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

    void sendGameAction(long sessionId, String action, int type);

    void openGameWithBlob(Context context, MiniGameBlob blob, long sessionId, int type);

    void openGame(Context context, MiniGamePB game);

    void openGameWithResult(Context context, MiniGamePB game, long sessionId, int type);

    void saveGameMessage(MiniGameChatMessage message);

    void removeGame(String key);

    /**
     * Takes a key, a session id and a callback whose onResult receives a String.
     */
    boolean checkGameState(MiniGamePB game, String key, long sessionId, MiniGameService.ResultCallback callback);

    List<MiniGamePB> getGamesByKey(String key);

    void shareGame(Context context, MiniGamePB game);

    /**
     * Derives a single id from the two ids given.
     */
    long getGameId(long firstId, long secondId);

    public static interface ResultCallback {
        void onResult(String result);
    }
}
