/*
 * One leaderboard row: rank, score as text, head image and nickname.
 */
package com.braranor.cocovoice.dao.model.blobs;

import java.io.Serializable;

public class MiniGameRankUserBlob extends BaseChatBlob implements Serializable {

    public int rank;
    public String score;
    public String headImg;
    public String nickName;
}
