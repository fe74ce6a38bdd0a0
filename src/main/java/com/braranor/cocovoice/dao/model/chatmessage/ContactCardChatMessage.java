/*
 * Contact-card message whose only payload is a contact JSON string. encodeBlob wraps that string
 * in a JSON object under the key contactJson and stores the bytes in blobdata, and decodeBlob
 * reads it back. The class also counts sent and received cards separately and opts into read acks
 * and the send sound.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.ChatUsageCounter;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.utils.AppUtils;

import org.json.JSONObject;

public class ContactCardChatMessage extends GroupMessageModel {

	private static final long serialVersionUID = 1L;

	private String contactJson;

	public ContactCardChatMessage() {
		msgtype = kChatMsgType_ContactCard;
	}

	public void setContactJson(String contactJson) {
		this.contactJson = contactJson;
	}

	public String getContactJson() {
		return contactJson;
	}

	/**
	 * Any failure, including a null blobdata, prints a stack trace and leaves contactJson
	 * unchanged. When the key is missing, contactJson is set to an empty string.
	 */
	public void decodeBlob() {
		try {
			String contactString = new String(blobdata);
			JSONObject jsonObj = new JSONObject(contactString);
			this.contactJson = jsonObj.optString("contactJson");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * If building the JSON fails, the previous blobdata is returned unchanged; the bytes use the
	 * platform default charset, as does decodeBlob.
	 */
	public byte[] encodeBlob() {

		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("contactJson", contactJson);
			this.blobdata = jsonObj.toString().getBytes();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return this.blobdata;
	}

	/**
	 * The total counter goes up every time, followed by either the received counter or the sent
	 * counter, depending on who sent the message.
	 */
	public void recordUsage() {
		ChatUsageCounter.incrementTotal();
		if (CallUtil.isMessageFromOthers(this)) {
			ChatUsageCounter.incrementContactReceived();
		} else {
			ChatUsageCounter.incrementContactSent();
		}
	}

	public String getReplyDesc() {
		return AppUtils.getString(R.string.baba_contact);
	}

	@Deprecated
	public String getDisplayName() {
		return "";
	}

	public boolean canAckRead() {
		return true;
	}
	public boolean needSentSound() {
		return true;
	}
}
