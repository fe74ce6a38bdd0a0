/*
 * Orders contact list items by the first character of their key: '#' keys come first, then Arabic
 * and non-Arabic keys are grouped in an order set by whether the app language is Arabic. Ties on
 * the first character are broken by item id.
 */
package com.braranor.cocovoice.activity.contactlist;

import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.utils.AppUtils;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * compare item
 */
public class ContactComparator implements Comparator {
    private Locale locale = new Locale("ar");
    /**
     * Arabic-locale collator, used only when both keys start with an Arabic character.
     */
    private Collator collator = Collator.getInstance(locale);

    @Override
    public int compare(Object oleft, Object oright) {
        // Both arguments must be ListItem, or the cast throws ClassCastException.
        ListItem itemLeft = (ListItem) oleft;
        ListItem itemRight = (ListItem) oright;
        return compareItems(itemLeft, itemRight);
    }

    public int compareItems(ListItem itemLeft, ListItem itemRight) {
        int result = compareKeys(itemLeft.getKey(), itemRight.getKey());
        if (result == 0)
            return AppUtils.compare(itemLeft.getId(), itemRight.getId());
        else
            return result;
    }

    protected int compareKeys(String keyLeft, String keyRight) {
        // Both keys must be non-null and non-empty, since charAt(0) throws on an empty string.
        char tcLeft = keyLeft.charAt(0);
        char tcRight = keyRight.charAt(0);

        // Keys sharing a first character compare equal here even if later characters differ, so
        // compareItems orders them by id.
        if (tcLeft == tcRight) {
            return 0;
        }
        if (tcLeft == '#' && tcRight != '#') {
            return -1;
        }
        if (tcLeft != '#' && tcRight == '#') {
            return 1;
        }
        if (AppUtils.isArabicChar(tcLeft)) {
            if (AppUtils.isArabicChar(tcRight)) {
                return collator.compare(keyLeft, keyRight);
            } else {
                // Example: with an Arabic UI, a key starting with an Arabic letter against "A..."
                // gives -1, so Arabic keys come first; otherwise it gives 1.
                if (LanguageManager.isArabic()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        } else {
            if (AppUtils.isArabicChar(tcRight)) {
                if (LanguageManager.isArabic()) {
                    return 1;
                } else {
                    return -1;
                }
            } else {
                return AppUtils.compare(keyLeft, keyRight);
            }
        }
    }
}
