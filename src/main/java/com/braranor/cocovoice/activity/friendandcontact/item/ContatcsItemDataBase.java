/*
 * Base for contact-list rows. It holds the foot-divider and index-letter flags that subclasses
 * read while drawing, and gives defaults of no user model, normal height and a height of -1.
 */
package com.braranor.cocovoice.activity.friendandcontact.item;

import com.braranor.cocovoice.activity.itemdata.BaseListItemData;
import com.braranor.cocovoice.dao.model.UserModel;

public abstract class ContatcsItemDataBase extends BaseListItemData {
    private boolean showFootLine = false;
    private boolean showIndex = false;
    
    /**
     * Callback for row taps. User rows pass their UserModel to onClick, and group rows pass only
     * the group id to onClikc.
     */
    public interface ItemClick {
        void onClick(UserModel model);

        void onClikc(long gid);
    }

    public UserModel getUserModel() {
        return null;
    }
    
    public boolean isNormalHeight() {
        return true;
    }

    public int getHeight() {
        return -1;
    }
    
    @Override
    public boolean isShowFootLine() {
        return showFootLine;
    }
    
    @Override
    public void setShowFootLine(boolean show) {
        this.showFootLine = show;
    }
    
    public boolean ishowIndex() {
        return showIndex;
    }
    
    public void setShowIndex(boolean showIndex) {
        this.showIndex = showIndex;
    }
}
