/*
 * Base for session list rows: it keeps the row type given at construction and makes each subclass
 * report the session it shows, or null.
 */
package com.braranor.cocovoice.activity.session.list;

import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.dao.model.SessionModel;

public abstract class SessionItemBase extends BaseListItem {
	private int type;

	public SessionItemBase(int type) {
		this.type = type;
	}
	
	public int getType() {
		return type;
	}
	
	public abstract SessionModel getSessionModel();
}
