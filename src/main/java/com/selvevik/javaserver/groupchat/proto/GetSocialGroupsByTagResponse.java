/*
 * Immutable reply to a by-tag group query, carrying a required status code, a page of group
 * entries and a last-page flag. It has the same shape and tags as the recommended-groups response,
 * but it is a separate type, so equals never matches across the two classes. Values go from the
 * Builder through build(), which checks ret, into the public constructor, which stores groups via
 * immutableCopyOf.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetSocialGroupsByTagResponse extends Message {

    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_RET = 0;
    public static final List<GroupInfoPB> DEFAULT_GROUPS = Collections.emptyList();
    /**
     * This is a declared default only, and a null lastpage passed to the constructor stays null.
     */
    public static final Boolean DEFAULT_LASTPAGE = false;

    @ProtoField(label = Label.REQUIRED, type = Datatype.INT32, tag = 1)
    public final Integer ret;

    /**
     * Each GroupInfoPB in the list is written as its own tag-2 entry.
     */
    @ProtoField(label = Label.REPEATED, messageType = GroupInfoPB.class, tag = 2)
    public final List<GroupInfoPB> groups;

    @ProtoField(type = Datatype.BOOL, tag = 3)
    public final Boolean lastpage;

    public GetSocialGroupsByTagResponse(Integer ret, List<GroupInfoPB> groups, Boolean lastpage) {
        this.ret = ret;
        this.groups = immutableCopyOf(groups);
        this.lastpage = lastpage;
    }

    private GetSocialGroupsByTagResponse(Builder builder) {
        this(builder.ret, builder.groups, builder.lastpage);
        setBuilder(builder);
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GetSocialGroupsByTagResponse)) return false;
        GetSocialGroupsByTagResponse other = (GetSocialGroupsByTagResponse) o;
        return equals(ret, other.ret)
                && equals(groups, other.groups)
                && equals(lastpage, other.lastpage);
    }

    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = ret != null ? ret.hashCode() : 0;
            // A null list contributes 1. Example: ret 1, groups null, lastpage true (Boolean hash
            // 1231) gives 1, then 1*37+1=38, then 38*37+1231=2637.
            result = result * 37 + (groups != null ? groups.hashCode() : 1);
            result = result * 37 + (lastpage != null ? lastpage.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetSocialGroupsByTagResponse> {

        public Integer ret;
        public List<GroupInfoPB> groups;
        public Boolean lastpage;

        public Builder() {
        }

        public Builder(GetSocialGroupsByTagResponse message) {
            super(message);
            if (message == null) return;
            this.ret = message.ret;
            // The group list is taken through copyOf rather than sharing the message's field
            // directly.
            this.groups = copyOf(message.groups);
            this.lastpage = message.lastpage;
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public Builder groups(List<GroupInfoPB> groups) {
            // checkForNulls rejects lists containing null elements at set time.
            this.groups = checkForNulls(groups);
            return this;
        }

        public Builder lastpage(Boolean lastpage) {
            this.lastpage = lastpage;
            return this;
        }

        @Override
        public GetSocialGroupsByTagResponse build() {
            checkRequiredFields();
            return new GetSocialGroupsByTagResponse(this);
        }
    }
}
