package com.braranor.cocovoice.activity.contactitem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.cache.BlockListHelper;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.ViewCache;

/**
 * Contact row of the pickers: UserContactItem2's row, with the user, the formatted id and the
 * block state open to the picker rows that draw it their own way (an index letter on the first
 * row of each letter run).
 */
public class UserContactItem extends UserContactItem2 {

    protected UserModel user;
    protected String userIdText;
    protected boolean blocked;

    public UserContactItem(UserModel user, ItemClickListener listener) {
        super(user, listener);
        this.user = user;
        this.blocked = BlockListHelper.isBlocked(user.getUserId());
    }

    @Override
    public View createView(Context context, ViewCache vc, int num, ViewGroup parent) {
        View convertView = super.createView(context, vc, num, parent);
        vc.setViewFor(convertView, R.id.contact_index);
        return convertView;
    }
}
