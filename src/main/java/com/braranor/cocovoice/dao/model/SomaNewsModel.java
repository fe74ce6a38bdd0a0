/*
 * Public account preset for the news feed: it receives messages, is not followed, has pid 10001,
 * and reads its description from a string resource through the application context when it is
 * constructed.
 */
package com.braranor.cocovoice.dao.model;

import com.obrilia.android.core.ApplicationHelper;
import com.braranor.baba.R;

public class SomaNewsModel extends PublicAccountModel {

	public SomaNewsModel() {
		this.setReceiveMsg(true);
		this.setFollow(false);
		this.setPid(10001);
		this.setDescribe(ApplicationHelper.getContext().getResources().getString(R.string.baba_somanews_introduction));
	}

}
