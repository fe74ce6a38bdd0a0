package com.braranor.cocovoice.httpservice.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A group as listed among the user's favourite groups (stored as JSON with Gson) and as copied
 * into a GroupModel.
 */
public class GroupInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long gid;
    private String name;
    private String avatar;
    private long creator;
    private List<Long> manager;
    private boolean silent;
    private long update;
    private int type;
    private int memberCount;

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getCreator() {
        return creator;
    }

    /** Ids of the group's managers. */
    public List<Long> getManager() {
        return manager;
    }

    public boolean isSilent() {
        return silent;
    }

    /** Time of the group's last change. */
    public long getUpdate() {
        return update;
    }

    public int getType() {
        return type;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }
}
