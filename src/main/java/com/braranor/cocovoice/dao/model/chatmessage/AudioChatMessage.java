/*
 * A voice chat message whose file URL, size and key sit in an AudioBlob serialized as JSON into
 * blobdata. The media overrides read and modify that blob directly. Usage counting sorts each
 * message as received or sent. Getters after decodeBlob rely on fromJson yielding a non-null blob.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

import com.obrilia.android.util.FileCacheStore;
import com.obrilia.android.util.FileUtil;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.ChatUsageCounter;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.dao.model.blobs.AudioBlob;
import com.braranor.cocovoice.utils.AppUtils;

public class AudioChatMessage extends GroupMessageModel {

    private AudioBlob blobObj;

    public AudioChatMessage() {
    	msgtype = kChatMsgType_Audio;
    	blobObj = new AudioBlob();
    }

    public AudioBlob getBlobObj() {
    	return blobObj;
    }

    @Override
    public void decodeBlob() {
    	blobObj = JSONUtils.fromJson(new String(blobdata), AudioBlob.class);
    }

    @Override
    public byte[] encodeBlob() {
    	if (blobObj != null) {
    		blobdata = JSONUtils.toJson(blobObj).getBytes();
		}
    	return blobdata;
    }
    
    /**
     * Reads the blob directly, so blobObj must be non-null here and in the other media methods.
     */
    @Override
    public long getFileSize(){
    	return blobObj.fileSize;
    }
    @Override
    public  String getFileaes256key(){
    	return blobObj.fileaes256key;
    }
    
    @Override
    public  void deleteMediaResource(){
    	// A URL starting with "http" is taken as remote and removed from the file cache; any other
    	// value is treated as a local path and deleted from disk. A null URL deletes nothing.
    	if(blobObj.fileUrl != null){
    		if(blobObj.fileUrl.startsWith("http")){
    			FileCacheStore.deleteCacheFile(blobObj.fileUrl);
    		}else {
				FileUtil.deleteFile(blobObj.fileUrl);
			}
    		
		}
    }
    
    /**
     * Only fileUrl is stored; mediaPath is not kept. The key is reset to "" whenever the URL is
     * replaced.
     */
    @Override
    public  void updateMediaPath(String mediaPath, String fileUrl){
    	blobObj.fileUrl = fileUrl;
    	blobObj.fileaes256key = "";
    }
    
    @Override
    public void recordUsage() {
    	// The total is always incremented, then exactly one of received or sent, depending on who
    	// sent the message.
    	ChatUsageCounter.incrementTotal();
    	if (CallUtil.isMessageFromOthers(this))
   			ChatUsageCounter.incrementVoiceReceived();
   		else
   			ChatUsageCounter.incrementVoiceSent();
    }
    
	@Override
	public String getReplyDesc() {
		return AppUtils.getResString(R.string.inbox_p2p_voice);
	}
	
	@Override
	public boolean canAckRead() {
		return true;
	}

	@Override
	public boolean canForward(){
		return false;
	}
	
	@Override
	public boolean needSentSound() {
		return true;
	}
}
