package com.braranor.cocovoice.activity.calllog2;

import android.text.TextUtils;

import com.braranor.cocovoice.activity.contactlist.ContactComparator;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.Comparator;

/**
 * Orders users as the contact rows are ordered: by sort-key letter ('#' first, Arabic letters
 * placed by the app language), then by sort alpha.
 */
public class UserComparator implements Comparator<UserModel> {

    private final KeyComparator keyComparator = new KeyComparator();

    @Override
    public int compare(UserModel left, UserModel right) {
        int result = keyComparator.compareUserKeys(key(left), key(right));
        if (result != 0) {
            return result;
        }
        return AppUtils.compare(left.getSortAlpha(), right.getSortAlpha());
    }

    private static String key(UserModel user) {
        String key = AppUtils.getSortKey(user.getNameForSort());
        return TextUtils.isEmpty(key) ? "#" : key;
    }

    private static class KeyComparator extends ContactComparator {
        int compareUserKeys(String left, String right) {
            return compareKeys(left, right);
        }
    }
}
