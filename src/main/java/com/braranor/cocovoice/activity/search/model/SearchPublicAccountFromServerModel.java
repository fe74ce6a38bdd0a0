/*
 * Represents a public account found on the server. It uses the local public account rendering but
 * keeps the description line visible. Its fields are set here directly because the parent's
 * no-argument constructor sets nothing.
 */
package com.braranor.cocovoice.activity.search.model;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.braranor.cocovoice.dao.model.PublicAccountModel;

public class SearchPublicAccountFromServerModel extends SearchPublicAccountModel {

    public SearchPublicAccountFromServerModel(PublicAccountModel pubAccount) {
        if (pubAccount == null) {
            return;
        }
        publicAccountModel = pubAccount;
        avatar = pubAccount.getPreAvatar();
        setPublicAccountType();
        setType(SEARCH_PUBLICACCOUNT_FROMSERVER);
    }

    @Override
    public void setTitleHight(String key, TextView nameTv, TextView msgTv, Context mContext) {
        // The parent hides the message view after filling it, so it is shown again here, after
        // that call.
        super.setTitleHight(key, nameTv, msgTv, mContext);
        msgTv.setVisibility(View.VISIBLE);
    }
}
