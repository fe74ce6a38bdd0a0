/*
 * Immutable Wire protobuf message pairing a required embedded GroupUserPB at tag 1 with a required
 * string gname at tag 2. The Builder's build() rejects either one being null, then copies both
 * fields and any unknown fields into the message.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GroupRenameMsgPB extends Message {

    public static final String DEFAULT_GNAME = "";

    @ProtoField(tag = 1, label = Message.Label.REQUIRED)
    public final GroupUserPB operator;
    @ProtoField(tag = 2, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String gname;

    private static final long serialVersionUID = 0L;

    /**
     * Unlike build(), this constructor accepts a null operator or gname without complaint.
     */
    public GroupRenameMsgPB(GroupUserPB operator, String gname) {
        this.operator = operator;
        this.gname = gname;
    }

    private GroupRenameMsgPB(Builder builder) {
        this(builder.operator, builder.gname);
        setBuilder(builder);
    }

    /**
     * Equality needs both fields to be equal, with null matching only null.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GroupRenameMsgPB)) return false;
        GroupRenameMsgPB other = (GroupRenameMsgPB) o;
        return equals(operator, other.operator) &&
                equals(gname, other.gname);
    }

    /**
     * Worked example: with operator null and gname "a", result starts at 0, then becomes 0*37 + 97
     * = 97, which is cached in the inherited hashCode field. A message whose hash comes to 0
     * recomputes it on each call.
     */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = operator != null ? operator.hashCode() : 0;
            result = result * 37 + (gname != null ? gname.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GroupRenameMsgPB> {

        public GroupUserPB operator;
        public String gname;

        public Builder() {
        }

        public Builder(GroupRenameMsgPB message) {
            super(message);
            if (message == null) return;
            operator = message.operator;
            gname = message.gname;
        }

        public Builder operator(GroupUserPB operator) {
            this.operator = operator;
            return this;
        }

        public Builder gname(String gname) {
            this.gname = gname;
            return this;
        }

        @Override
        public GroupRenameMsgPB build() {
            checkRequiredFields();
            return new GroupRenameMsgPB(this);
        }
    }
}
