package com.braranor.cocovoice.dao.model.blobs;

import com.braranor.cocovoice.utils.BaseBlob;

/**
 * 用于对消息Blob字段填充. 根据不同的MT类型 可实现{@link com.braranor.cocovoice.dao.model.blobs.BaseChatBlob },
 * 以方便error对象拿到时候解析
 *
 */
public abstract class BaseChatBlob extends BaseBlob {
}
