/*
 * Session image payload that marks whether the image is a GIF.
 */
package com.braranor.cocovoice.dao.model.blobs;

public class SessionImageBlob extends BaseChatBlob {

    public boolean isGif;

}
