/*
 * Chat message model for wallet transfers, whose details are a WalletTransferBlob kept as JSON in
 * blobdata, read by decodeBlob and written back by encodeBlob. The message can be
 * read-acknowledged and plays the sent sound, but cannot be forwarded, and its reply preview uses
 * the games string resource.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.R;
import com.braranor.cocovoice.dao.model.blobs.WalletTransferBlob;
import com.braranor.cocovoice.utils.AppUtils;

public class WalletTransferChatMessage extends GroupMessageModel {
    private WalletTransferBlob blobObj;

    public WalletTransferChatMessage() {
        super();
        this.msgtype = kChatMsgType_WalletTransfer;
        blobObj = new WalletTransferBlob();
    }

    public WalletTransferBlob getBlobObj() {
        return blobObj;
    }

    @Override
    public void decodeBlob() {
        blobObj = JSONUtils.fromJson(new String(blobdata), WalletTransferBlob.class);
    }

    /**
     * With a null blob the previous blobdata is returned unchanged.
     */
    @Override
    public byte[] encodeBlob() {
        if (blobObj != null) {
            blobdata = JSONUtils.toJson(blobObj).getBytes();
        }

        return blobdata;
    }

    @Override
    public String getReplyDesc() {
        return AppUtils.getString(R.string.baba_games);
    }

    @Override
    public boolean needSentSound() {
        return true;
    }


    @Override
    public boolean canForward() {
        return false;
    }

    @Override
    public boolean canAckRead() {
        return true;
    }
}
