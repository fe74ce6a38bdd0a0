/*
 * Holds a game ranking reply: a result code, the ranked user entries and an options object.
 */
package com.braranor.cocovoice.httpservice.game;

import com.braranor.cocovoice.utils.BaseBean;

import java.util.List;

public class GameRankBean extends BaseBean{
    public GameRankOptions  options;
    public List<GameRankUserBean> content;
    public int code;
}
