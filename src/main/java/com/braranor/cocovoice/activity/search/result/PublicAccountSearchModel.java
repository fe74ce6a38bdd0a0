/*
 * A public-account search row, type 5 in public-account mode, that shows the highlighted account
 * name and sorts ascending by the account's sort-alpha string. bindView writes the highlighted
 * description into the summary view but leaves it hidden, so subclasses decide whether it appears.
 */
package com.braranor.cocovoice.activity.search.result;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.utils.AppUtils;

public class PublicAccountSearchModel extends SearchModel {
	
    /**
     * Leaves publicAccount null so a subclass constructor can set the account, type and mode
     * itself.
     */
    public PublicAccountSearchModel() {
    	super();
    }

    public PublicAccountSearchModel(PublicAccountModel publicAccountDB) {
    	super();
        if (publicAccountDB == null) {
            return;
        }
        this.publicAccount = publicAccountDB;
        avatar = this.publicAccount.getPreAvatar();
        setType(5);
        setPublicAccountMode();
    }

    @Override
    public int compareTo(Object model) {
    	return compareModels((SearchModel) model);
    }

    @Override
    public String getDisplayName2() {
        if (publicAccount != null) {
            return publicAccount.getName();
        }
        return "";
    }
    
    public String getDescription() {
        if (publicAccount != null) {
            return publicAccount.getDescribe();
        }
        return "";
    }
    
    /**
     * Reads the account directly with no null fallback, so it requires a non-null account.
     */
    public String getSortAlpha(){
    	return publicAccount.getSortAlpha();
    }
    /**
     *  ascending by sort alpha
     */
    @Override
    public int compareModels(SearchModel model2) {
        // model2 must also be a PublicAccountSearchModel, or the cast throws ClassCastException.
        return AppUtils.compareStrings(getSortAlpha(), ((PublicAccountSearchModel) model2).getSortAlpha());
    }

    @Override
    public void bindView(String keyword, TextView viewName,
                         TextView viewSummary, Context context) {
        title = getDisplayName2();
        setHighlightedText(keyword, viewName, "", title, "");
        // Hidden before the text is set; the description is still stored in message and rendered
        // so a subclass only has to change visibility.
        viewSummary.setVisibility(View.GONE);
        message = getDescription();
        setHighlightedText(keyword, viewSummary, "", message, "");
    }
}
