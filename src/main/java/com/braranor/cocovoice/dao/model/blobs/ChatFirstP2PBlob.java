/*
 * First peer-to-peer chat payload carrying a user id and a source code.
 */
package com.braranor.cocovoice.dao.model.blobs;

/**
 * p2p chat第一次聊天blob vieww
 *
 */
public class ChatFirstP2PBlob extends BaseChatBlob {
    public long uid;

    public int source;



}
