/*
 * Immutable Wire message holding only the required result code returned after a leave request;
 * Builder.build() rejects a null code.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 *   离开语音会话群成员响应
 */
public final class GroupVoipLeaveResponse extends Message {

    public static final Integer DEFAULT_RET = 0;

    private static final long serialVersionUID = 0L;

    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT32)
    public final Integer ret;

	/**
	 * No required-field check here, so ret may be null.
	 */
	public GroupVoipLeaveResponse(Integer ret){
		this.ret = ret;
	}
    private GroupVoipLeaveResponse(Builder builder) {
        this(builder.ret);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GroupVoipLeaveResponse)) return false;
        GroupVoipLeaveResponse o = (GroupVoipLeaveResponse) other;
        return equals(ret, o.ret);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Computes and caches ret's hash in one expression; Integer hashes to its own value, so
        // ret=5 caches 5, while ret=0 or null yields 0, which the cache treats as unset and
        // recomputes on every call.
        return result != 0 ? result : (hashCode = ret != null ? ret.hashCode() : 0);
    }

    public static final class Builder extends Message.Builder<GroupVoipLeaveResponse> {

        public Integer ret;

        public Builder() {
        }

        public Builder(GroupVoipLeaveResponse message) {
            super(message);
            if (message == null) return;
            this.ret = message.ret;
          }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        @Override
        public GroupVoipLeaveResponse build() {
            checkRequiredFields();
            return new GroupVoipLeaveResponse(this);
        }
    }
}
