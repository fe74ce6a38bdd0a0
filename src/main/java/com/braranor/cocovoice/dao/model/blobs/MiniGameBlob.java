/*
 * Mini game card payload with name, description, image, game, logo, score and rank URLs, game id,
 * appid, and a ranks-loaded flag with the rank list; it can be cloned.
 */
package com.braranor.cocovoice.dao.model.blobs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiniGameBlob extends BaseChatBlob implements Serializable, Cloneable {

    public String name;
    public String description;
    public String image_url;
    public String game_url;
    public String logo_url;

    public String score_url;
    public String rank_url;
    public String game_id;

    public long appid;

    public boolean rankGot;
    public List<MiniGameRankUserBlob> ranks = new ArrayList<MiniGameRankUserBlob>();

    /**
     * Returns null, after printing the stack trace, if super.clone() throws.
     */
    @Override
    public MiniGameBlob clone() {
        MiniGameBlob o = null;
        try {
            o = (MiniGameBlob) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }
}
