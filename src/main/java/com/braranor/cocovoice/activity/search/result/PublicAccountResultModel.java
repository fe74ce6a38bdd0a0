/*
 * A public-account row tagged type 6 instead of 5 whose description line stays visible, because
 * the parent's bindView hides it.
 */
package com.braranor.cocovoice.activity.search.result;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.braranor.cocovoice.dao.model.PublicAccountModel;

public class PublicAccountResultModel extends PublicAccountSearchModel {

	public PublicAccountResultModel(PublicAccountModel publicAccountDB) {
		super();
		if(publicAccountDB == null){
			return;
		}
		this.publicAccount = publicAccountDB;
		avatar = this.publicAccount.getPreAvatar();
		setPublicAccountMode();
    	setType(6);
	}

	@Override
	public void bindView(String keyword, TextView viewName,
			TextView viewSummary, Context context) {
		super.bindView(keyword, viewName, viewSummary, context);
		// Must run after the parent call, since that call sets the summary to GONE before filling
		// it.
		viewSummary.setVisibility(View.VISIBLE);
	}

}
