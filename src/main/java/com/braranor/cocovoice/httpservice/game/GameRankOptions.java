/*
 * Groups the prev, next and current ranking entries of one ranking reply.
 */
package com.braranor.cocovoice.httpservice.game;

import com.braranor.cocovoice.utils.BaseBean;

public class GameRankOptions extends BaseBean{
    public GameRankUserBean prev;
    public GameRankUserBean next;
    public GameRankUserBean current;
}
