/*
 * Plain holder pairing a user id with a name, with no logic linking the two.
 */
package com.braranor.baba.activity.groupcall.model;

public class GroupCallMemberInfo {
    private String name;
    private long uid;

    /**
     * name
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

}
