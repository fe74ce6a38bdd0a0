/*
 * One cell of the tag grid: its display name, icon resource, the SocialGroupTag it stands for, and
 * a selected flag. The adapter flips that flag on taps and getSelectedTags reads it. Only selected
 * has a setter; the other fields are set in the constructor.
 */
package com.braranor.cocovoice.activity.social.groupnearby;

import com.selvevik.javaserver.groupchat.proto.SocialGroupTag;

public class SocialGroupTagItem {
    String name;
    int iconRes;
    boolean selected;
    SocialGroupTag tag;

    public SocialGroupTagItem(String name, int iconRes, SocialGroupTag tag, boolean selected) {
        this.name = name;
        this.iconRes = iconRes;
        this.tag = tag;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public SocialGroupTag getTag() {
        return tag;
    }

    public int getIconRes() {
        return iconRes;
    }
    public boolean isSelected() {
        return selected;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
