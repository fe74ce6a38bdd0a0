/*
 * Base for session-list rows: it keeps an int type fixed at construction and makes each subclass
 * supply a SessionModel, which every subclass shown alongside it returns as null.
 */
package com.braranor.cocovoice.activity.session.item;

import com.braranor.cocovoice.activity.itemdata.BaseListItemData;
import com.braranor.cocovoice.dao.model.SessionModel;

public abstract class RecentBaseItemData extends BaseListItemData{
	private int type;
	public RecentBaseItemData(int value){
		type = value;
	}
	public int getType(){
		return type;
	}
	public abstract SessionModel getSessionModel();
}
