/*
 * Sorts contact rows so that every row whose user isBaba comes before every other row. Within each
 * of the two blocks, it falls back to ContactComparator's order.
 */
package com.braranor.cocovoice.activity.contactlist.calllog2;

import com.braranor.cocovoice.activity.contactitem.BaseContactItem;
import com.braranor.cocovoice.activity.contactlist.ContactComparator;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.dao.model.UserModel;

/**
 * Contact rows with app users first (the rows that get letter headers), then the letter order of
 * ContactComparator.
 */
public class UserContactComparator extends ContactComparator {

    @Override
    public int compareItems(ListItem itemLeft, ListItem itemRight) {
        boolean leftBaba = isBaba(itemLeft);
        boolean rightBaba = isBaba(itemRight);
        if (leftBaba != rightBaba) {
            // For example, a Baba row compared with a non-Baba row returns -1, whatever their
            // names.
            return leftBaba ? -1 : 1;
        }
        return super.compareItems(itemLeft, itemRight);
    }

    /**
     * A row that is not a BaseContactItem, or that has no user (the base getUser returns null),
     * counts as non-Baba.
     */
    private static boolean isBaba(ListItem item) {
        if (!(item instanceof BaseContactItem)) {
            return false;
        }
        UserModel user = ((BaseContactItem) item).getUser();
        return user != null && user.isBaba();
    }
}
