/*
 * Chat message model for a shared contact card whose only payload is a contact JSON string,
 * wrapped as the value of a "contactJson" key in blobdata. decodeBlob and encodeBlob convert
 * between the string field and that wrapper, logging and swallowing any parse or build error.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.ChatUsageCounter;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.utils.AppUtils;

import org.json.JSONObject;

public class OfficialCardChatMessage extends GroupMessageModel{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Kept as raw text; this class never parses its contents.
	 */
	private String contactJson; 

	public OfficialCardChatMessage(){
	  this.msgtype = kChatMsgType_OfficialCard;
	}
	
	public void setContactJson(String contacturl){
	  contactJson = contacturl;
	}
	
	public String getContactJson(){
	  return contactJson;
	}
	
	@Override
	public void decodeBlob() {
	  try{
	    JSONObject jsonObj = new JSONObject( new String(blobdata) );
	    // A missing key yields an empty string; if parsing fails, the field keeps its previous
	    // value.
	    contactJson = jsonObj.optString("contactJson");
	  }catch(Throwable ex){
	    ex.printStackTrace();
	  }
	}

	@Override
	public byte[] encodeBlob() {
	  try{
	    JSONObject jsonObj = new JSONObject();
	    // A null contactJson leaves the key out, and that decodes back as an empty string.
	    jsonObj.put("contactJson", contactJson ) ;
	    blobdata = jsonObj.toString().getBytes();
    }catch(Throwable ex){
      ex.printStackTrace();
    }
	  // On failure the previous bytes are returned.
	  return blobdata;
	}
	
	
	@Override
	public void recordUsage() {
	  ChatUsageCounter.incrementTotal();
	  // Counted under the contact counters, split by sender.
	  if (CallUtil.isMessageFromOthers(this)) {
	    ChatUsageCounter.incrementContactReceived();
	  } else {
	    ChatUsageCounter.incrementContactSent();
	  }
	}
	
    @Override
    public String getReplyDesc() {
        return AppUtils.getResString(R.string.baba_contact);
    }
    
    @Override
    public boolean canAckRead() {
        return true;
    }
    @Override
    public boolean needSentSound() {
        return true;
    }
	
}
