package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.GifModel;

import java.util.List;

/**
 * GIF storage. Several operations are scoped by a session id string.
 */
public abstract interface GifDao extends BaseDao {

    public void saveGif(GifModel gif);

    public void deleteGifs(String recentsSessionId);;

    public void replaceGifs(String recentsSessionId,
            List<GifModel> recentsGifs, boolean b);

    public void saveGifs(List<GifModel> allGifs);

    public boolean isGifEmpty();

    public List<GifModel> getGifs(String sessionId);

    public void clearGifs();

    /**
     * This is separate from clearGifs, so the two can clear different sets.
     */
    public void clearRecentGifs();

    public List<GifModel> getAllGifs();

}
