/*
 * Immutable Wire message pairing a member uid with an integer state, both required, so
 * Builder.build() checks both before constructing. equals compares the two fields and hashCode
 * folds them with multiplier 37, caching the result.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 *   语音会话成员状态
 */
public final class GroupVoipMemberStatePB extends Message {

    public static final Long DEFAULT_UID = 0L;
    public static final Integer DEFAULT_STATE = 0;

    private static final long serialVersionUID = 0L;

    /**
     * UINT64 on the wire but a signed Long in Java, so values above Long.MAX_VALUE appear
     * negative.
     */
    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.UINT64)
    public final Long uid;

    /**
     * Plain int code; no allowed values are defined or checked in this class.
     */
    @ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.INT32)
    public final Integer state;

	public GroupVoipMemberStatePB(Long uid,Integer state){
		this.uid = uid;
		this.state = state;
	}
    private GroupVoipMemberStatePB(Builder builder) {
        this(builder.uid, builder.state);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GroupVoipMemberStatePB)) return false;
        GroupVoipMemberStatePB o = (GroupVoipMemberStatePB) other;
        return equals(uid, o.uid)
                && equals(state, o.state);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Long.hashCode mixes the high and low 32 bits; e.g. uid=5, state=2 gives 5, then
            // 5*37+2 = 187.
            result = uid != null ? uid.hashCode() : 0;
            result = result * 37 + (state != null ? state.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GroupVoipMemberStatePB> {

        public Long uid;
        public Integer state;

        public Builder() {
        }

        public Builder(GroupVoipMemberStatePB message) {
            super(message);
            if (message == null) return;
            this.uid = message.uid;
            this.state = message.state;
          }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }
        public Builder state(Integer state) {
            this.state = state;
            return this;
        }

        @Override
        public GroupVoipMemberStatePB build() {
            // Throws while uid or state is still null.
            checkRequiredFields();
            return new GroupVoipMemberStatePB(this);
        }
    }
}
