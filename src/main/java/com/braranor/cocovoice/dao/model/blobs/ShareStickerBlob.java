/*
 * Shared sticker set payload: set id and title.
 */
package com.braranor.cocovoice.dao.model.blobs;

import java.io.Serializable;

public final class ShareStickerBlob extends BaseChatBlob  implements Serializable {
   public long setID;
   public String stickerTitle;
   
   

}
