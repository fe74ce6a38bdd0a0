/*
 * One ranking row: avatar, nickname, integer rank, and the score and recorded score as strings.
 */
package com.braranor.cocovoice.httpservice.game;

import com.braranor.cocovoice.utils.BaseBean;

public class GameRankUserBean extends BaseBean{
    public String headImg;
    public String nickName;
    public int    rank;
    public String score;
    public String recordScore;
}
