package com.braranor.cocovoice.activity.calllog.detail;

import com.braranor.cocovoice.activity.listitem.BaseListItem;

/**
 * 模版
 *
 */
public abstract class CallDetailBaseItem extends BaseListItem {
}
