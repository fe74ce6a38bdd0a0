/*
 * Immutable message recording that a group user, the operator, set a group's avatar to the given
 * URL. Both fields are REQUIRED, so Builder.build() refuses to produce it until each one is set,
 * while the public constructor accepts nulls. The hash combines operator then avatarUrl and is
 * cached in the inherited hashCode field.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GroupAvatarMsgPB extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * This is only a declared default; build() fails on a null avatarUrl rather than substituting
     * "".
     */
    public static final String DEFAULT_AVATARURL = "";

    @ProtoField(label = Label.REQUIRED, tag = 1)
    public final GroupUserPB operator;

    @ProtoField(label = Label.REQUIRED, type = Datatype.STRING, tag = 2)
    public final String avatarUrl;

    public GroupAvatarMsgPB(GroupUserPB operator, String avatarUrl) {
        this.operator = operator;
        this.avatarUrl = avatarUrl;
    }

    private GroupAvatarMsgPB(Builder builder) {
        this(builder.operator, builder.avatarUrl);
        setBuilder(builder);
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GroupAvatarMsgPB)) return false;
        GroupAvatarMsgPB other = (GroupAvatarMsgPB) o;
        return equals(operator, other.operator)
                && equals(avatarUrl, other.avatarUrl);
    }

    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = operator != null ? operator.hashCode() : 0;
            // Example: operator null and avatarUrl "" (String hash 0) give 0*37+0=0, which leaves
            // the cache at zero, so the hash is recomputed on every call.
            result = result * 37 + (avatarUrl != null ? avatarUrl.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GroupAvatarMsgPB> {

        public GroupUserPB operator;
        public String avatarUrl;

        public Builder() {
        }

        public Builder(GroupAvatarMsgPB message) {
            super(message);
            // A null source leaves both builder fields null.
            if (message == null) return;
            this.operator = message.operator;
            this.avatarUrl = message.avatarUrl;
        }

        public Builder operator(GroupUserPB operator) {
            this.operator = operator;
            return this;
        }

        public Builder avatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
            return this;
        }

        @Override
        public GroupAvatarMsgPB build() {
            checkRequiredFields();
            return new GroupAvatarMsgPB(this);
        }
    }
}
