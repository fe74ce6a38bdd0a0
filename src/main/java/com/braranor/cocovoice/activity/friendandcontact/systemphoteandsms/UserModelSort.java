package com.braranor.cocovoice.activity.friendandcontact.systemphoteandsms;

import android.text.TextUtils;

import com.braranor.cocovoice.activity.friendandcontact.ContactsBaseSort;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.Comparator;

/**
 * Orders users as the contact rows are ordered: by index letter ('#' first, Arabic letters placed
 * by the language setting), then by sort key.
 */
public class UserModelSort implements Comparator<UserModel> {

    private final IndexSort indexSort = new IndexSort();

    @Override
    public int compare(UserModel lhs, UserModel rhs) {
        int cmp = indexSort.compareIndex(index(lhs), index(rhs));
        if (cmp != 0) {
            return cmp;
        }
        return HelperFunc.compareString(lhs.getSortAlpha(), rhs.getSortAlpha());
    }

    private static String index(UserModel user) {
        String alpha = HelperFunc.getAlpha(user.getNameForSort());
        return TextUtils.isEmpty(alpha) ? "#" : alpha;
    }

    private static class IndexSort extends ContactsBaseSort {
        int compareIndex(String left, String right) {
            return compareWithArab(left, right);
        }
    }
}
