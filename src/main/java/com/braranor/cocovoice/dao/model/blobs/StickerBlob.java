/*
 * Sticker message payload: set id and sticker id.
 */
package com.braranor.cocovoice.dao.model.blobs;

import java.io.Serializable;

public final class StickerBlob extends BaseChatBlob  implements Serializable {
   public long setID;
   public long stickerID;
}
