package com.braranor.cocovoice.activity.contactitem;

import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.dao.model.UserModel;

/**
 * Base for rows in the contact lists. The favorite flag marks the first row of a letter run (its
 * index letter is shown); the visible flag of BaseListItem shows the bottom divider.
 */
public abstract class BaseContactItem extends BaseListItem {

    public interface ItemClickListener {
        void onUserClick(UserModel user);

        void onIdClick(long id);
    }

    private boolean favorite = false;

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Rows of the normal height return true; a row that returns false gives its own height in
     * getItemHeight.
     */
    public boolean isSelectable2() {
        return true;
    }

    public int getItemHeight() {
        return -1;
    }

    public String getSortKey() {
        return getKey();
    }

    public UserModel getUser() {
        return null;
    }
}
