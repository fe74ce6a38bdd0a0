/*
 * Mini-game score message whose payload is an IMChatGameScoreItemPB protobuf stored as raw bytes
 * in blobdata. decodeBlob parses it with WireUtils, and encodeBlob writes it with toByteArray.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.proto.WireUtils;
import com.selvevik.javaserver.imchatserver.proto.IMChatGameScoreItemPB;

public final class MiniGameScoreMessage extends GroupMessageModel {
    private IMChatGameScoreItemPB scoreItemPB;

    public MiniGameScoreMessage() {
        super();
        this.msgtype = kChatMsgType_MiniGameScore;
    }

    public void setScoreItemPB(IMChatGameScoreItemPB item){
        scoreItemPB = item;
    }

    public IMChatGameScoreItemPB getScoreItemPB(){
        return scoreItemPB;
    }

    @Override
    public void decodeBlob() {
        // The parent decode runs first. A parse failure is only logged and leaves the previous
        // scoreItemPB in place.
        super.decodeBlob();
        try{
            scoreItemPB = WireUtils.parseMessage(blobdata, IMChatGameScoreItemPB.class);
        }catch(Throwable e){
            AZusLog.e("ChatMessageModel", "decode IMChatGameScoreItemPB error");
        }
    }

    @Override
    public byte[] encodeBlob() {
        // Without a score item, the existing blobdata bytes are returned unchanged.
        if (scoreItemPB!=null){
            blobdata=scoreItemPB.toByteArray();
        }
        return blobdata;
    }

    @Override
    public boolean canAckRead() {
        return true;
    }
}
