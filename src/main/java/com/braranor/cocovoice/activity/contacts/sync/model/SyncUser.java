/*
 * Holds one user as read from or written to the contacts provider: ids, name, phone, and a map
 * from each of the app's four MIME types to the status string stored with it.
 */
package com.braranor.cocovoice.activity.contacts.sync.model;

import java.util.HashMap;
import java.util.Map;

public class SyncUser {

	public long	userId; 
	public String	name;
	public String	phone;
	public long contactId;
	public long rawContactId;
	public Map<String,String> mimeTypes = new HashMap<String,String>();

	public SyncUser(long userId) {
		this.userId = userId;
	}

	public SyncUser(long userId, String name, String phone) {
		this.userId = userId;
		this.name = name;
		this.phone = phone;
	}

	/**
	 * Returns true only when all four MIME types are present, userId is positive, and a non-null
	 * chat status contains the decimal userId as a substring. With userId 42, "u42" and "1420"
	 * pass while "u7" fails.
	 */
	public boolean isComplete() {
		if (mimeTypes.size() != 4) {
			return false;
		}
		
		boolean isOk = true;
		for (String mTypes : new String[] {
				"vnd.android.cursor.item/vnd.baba.profile",
				"vnd.android.cursor.item/vnd.baba.chat",
				"vnd.android.cursor.item/vnd.baba.call.video",
				"vnd.android.cursor.item/vnd.baba.call.voice" }) {
			if (!mimeTypes.containsKey(mTypes)) {
				isOk = false;
				break;
			}
		}
		if (!isOk) {
			return false;
		}
		else if(userId <= 0){
			return false;
		} 
		else {
			if (mimeTypes.containsKey("vnd.android.cursor.item/vnd.baba.chat")) {
				String status = mimeTypes.get("vnd.android.cursor.item/vnd.baba.chat");
				if (status != null) {
					if (!status.contains(String.valueOf(userId))) {
						return false;
					}
				}
			}
		}
		return true;
	}


	@Override
	public String toString() {
		return "SyncUser [mUserId=" + userId + ", mName=" + name + ", mPhone="
				+ phone + ", mContactId=" + contactId + ", mRawContactId="
				+ rawContactId + "mimeTypes=(" + mapToString(mimeTypes) +")]";
	}
	
	/**
	 * Renders each entry as "(key,value)," with a trailing comma; a null or empty map gives "".
	 */
	private static <K,V> String mapToString(Map<K, V> map) {
		if (map == null || map.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<K, V> entry : map.entrySet()) {
			sb.append("(" + entry.getKey() + ","
					+ entry.getValue() + "),");
		}
		return String.valueOf(sb);
	}
}
