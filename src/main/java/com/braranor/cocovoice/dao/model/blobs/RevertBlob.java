/*
 * Revoke payload: sender uid, sent message id and the cancelling uid.
 */
package com.braranor.cocovoice.dao.model.blobs;

public class RevertBlob extends BaseChatBlob {

    public long sent_uid;
    public long sent_msgid;

    public long cancel_uid;
}
