/*
 * Accessors each game ad must supply for the shared tap handling.
 */
package com.braranor.cocovoice.activity.ad.game;

public interface IGameAdActionAble {
    public long getAd_id();
    public String getTitle();
    public String getActionUrl();
    public String getAppId();
}
