/*
 * Immutable message describing a ban change that an operator applied, made of the operator, an
 * integer change code and the affected BanGroupMemberPB. All three fields are REQUIRED, so
 * Builder.build() succeeds only after every one of them is set. The nested messages are held by
 * reference and take part in equals and hashCode through their own implementations. Tags 1–3 fix
 * the wire layout.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GroupBanChangePB extends Message {

    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_CHANGE = 0;

    @ProtoField(label = Label.REQUIRED, tag = 1)
    public final GroupUserPB operator;

    /**
     * change is a bare int32, and this class gives no meaning to its values beyond storing and
     * comparing them.
     */
    @ProtoField(label = Label.REQUIRED, type = Datatype.INT32, tag = 2)
    public final Integer change;

    @ProtoField(label = Label.REQUIRED, tag = 3)
    public final BanGroupMemberPB banGroupMember;

    public GroupBanChangePB(GroupUserPB operator, Integer change, BanGroupMemberPB banGroupMember) {
        this.operator = operator;
        this.change = change;
        this.banGroupMember = banGroupMember;
    }

    private GroupBanChangePB(Builder builder) {
        this(builder.operator, builder.change, builder.banGroupMember);
        setBuilder(builder);
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GroupBanChangePB)) return false;
        GroupBanChangePB other = (GroupBanChangePB) o;
        return equals(operator, other.operator)
                && equals(change, other.change)
                && equals(banGroupMember, other.banGroupMember);
    }

    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = operator != null ? operator.hashCode() : 0;
            // Example: operator null, change 1 and banGroupMember null give 0, then 0*37+1=1, then
            // 1*37+0=37.
            result = result * 37 + (change != null ? change.hashCode() : 0);
            result = result * 37 + (banGroupMember != null ? banGroupMember.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GroupBanChangePB> {

        public GroupUserPB operator;
        public Integer change;
        public BanGroupMemberPB banGroupMember;

        public Builder() {
        }

        public Builder(GroupBanChangePB message) {
            super(message);
            // With a null source, operator, change and banGroupMember all stay null.
            if (message == null) return;
            this.operator = message.operator;
            this.change = message.change;
            this.banGroupMember = message.banGroupMember;
        }

        public Builder operator(GroupUserPB operator) {
            this.operator = operator;
            return this;
        }

        public Builder change(Integer change) {
            this.change = change;
            return this;
        }

        public Builder banGroupMember(BanGroupMemberPB banGroupMember) {
            this.banGroupMember = banGroupMember;
            return this;
        }

        @Override
        public GroupBanChangePB build() {
            // This call fails here if any of the three fields is still null.
            checkRequiredFields();
            return new GroupBanChangePB(this);
        }
    }
}
