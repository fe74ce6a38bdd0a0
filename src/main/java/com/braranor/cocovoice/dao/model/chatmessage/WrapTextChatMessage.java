/*
 * Text chat message whose body is the inherited content field while blobdata carries only the list
 * of mentioned user ids. setContent re-encodes that list, so ids given to setAtIds reach blobdata
 * only after setContent or encodeBlob runs.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

import com.braranor.cocovoice.activity.chat.ChatUsageCounter;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WrapTextChatMessage extends GroupMessageModel{
	
	private final static String ATID = "ATID";
	private List<Long> atIds = new ArrayList<Long>();

    public WrapTextChatMessage() {
        super();
        msgtype = kChatMsgType_WrapText;
    }

    @Override
    public String getContent() {
    	return content;
    }
    
    @Override
	public void setContent(String content) {
    	this.content = content;
    	encodeBlob();
	}
    
    public void setAtIds(List<Long> atIds) {
		this.atIds = atIds;
	}
    
    public void clearAtIds() {
    	atIds = new ArrayList<Long>();
	}
    
    public List<Long> getAtIds(){
    	return atIds;
    }

	/**
	 * Appends each ATID value to the current atIds list; a malformed entry stops parsing and keeps
	 * the ids read before it.
	 */
	@Override
	public void decodeBlob() {
		if(blobdata != null){
			try {
				JSONArray jsonArray = new JSONArray(new String(blobdata));
				int count = jsonArray.length();
				for(int i = 0; i < count; i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					long atid = jsonObject.getLong(ATID);
					atIds.add(atid);
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
			} 
		}
	}

	/**
	 * Writes each id as its own object, e.g. ids 7 and 9 become [{"ATID":7},{"ATID":9}]; an empty
	 * list gives [].
	 */
	@Override
	public byte[] encodeBlob() {
		try {
			JSONArray jsonArray = new JSONArray();
			for(Long atid : atIds){
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(ATID, atid);
				jsonArray.put(jsonObject);
			}
			blobdata = jsonArray.toString().getBytes();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return blobdata;
	}

	/**
	 * Counts every message in the total, then as received or sent depending on who sent it.
	 */
	@Override
	public void recordUsage() {
		ChatUsageCounter.incrementTotal();
		if (CallUtil.isMessageFromOthers(this)) {
			ChatUsageCounter.incrementMsgReceived();
		}
		else {
			ChatUsageCounter.incrementMsgSent();
		}
	}

	@Override
	public boolean hasEmojiRainAbility(){
		return true;
	}
	
	@Override
	public boolean canCopy(){
		return true;
	}

	@Override
	public boolean needSentSound() {
		return true;
	}

	@Override
	public boolean canAckRead() {
		return true;
	}
}
