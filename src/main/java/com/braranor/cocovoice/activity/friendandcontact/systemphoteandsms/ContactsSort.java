package com.braranor.cocovoice.activity.friendandcontact.systemphoteandsms;

import com.braranor.cocovoice.activity.friendandcontact.ContactsBaseSort;
import com.braranor.cocovoice.activity.friendandcontact.item.ContatcsItemDataBase;
import com.braranor.cocovoice.activity.itemdata.ListItemData;
import com.braranor.cocovoice.dao.model.UserModel;

/**
 * Contact rows: app users come before other contacts (so the leading rows are the ones that get
 * letter indexes), then the letter and sort-key order of ContactsBaseSort.
 */
public class ContactsSort extends ContactsBaseSort {

    @Override
    public int compare(ListItemData lhs, ListItemData rhs) {
        boolean leftBaba = isBaba(lhs);
        boolean rightBaba = isBaba(rhs);
        if (leftBaba != rightBaba) {
            return leftBaba ? -1 : 1;
        }
        return super.compare(lhs, rhs);
    }

    private static boolean isBaba(ListItemData item) {
        if (!(item instanceof ContatcsItemDataBase)) {
            return false;
        }
        UserModel user = ((ContatcsItemDataBase) item).getUserModel();
        return user != null && user.isBaba();
    }
}
