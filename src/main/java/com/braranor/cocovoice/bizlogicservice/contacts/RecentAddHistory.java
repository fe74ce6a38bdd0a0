/*
 * A most-recent-first list of distinct, non-empty phone numbers, capped at six and kept in a
 * public field that RecentAddManager saves as JSON.
 */
package com.braranor.cocovoice.bizlogicservice.contacts;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RecentAddHistory {
    public List<String> phones = new ArrayList<>();

    public void add(String phone) {
        if (!TextUtils.isEmpty(phone) && !this.phones.contains(phone)) {
            // A phone that is already in the list is not moved to the front.
            this.phones.add(0, phone);
        }
        // The size is trimmed after the insert, which drops the oldest entry from the tail. A
        // seventh distinct phone pushes out the last one.
        if (this.phones.size() > 6) {
            this.phones.remove(this.phones.size() - 1);
        }
    }

    public void remove(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            this.phones.remove(phone);
        }
    }
}
