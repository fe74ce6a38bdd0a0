/*
 * Base for game center rows; viewType is 1 ad, 2 title, 3 joint ad.
 */
package com.braranor.cocovoice.activity.gamecenter;

import com.braranor.cocovoice.activity.listitem.BaseListItem;

public abstract class GameListItem extends BaseListItem {
    protected int viewType;
}
