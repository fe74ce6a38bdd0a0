/*
 * Immutable Wire message returning only the required result code for a reject request; build()
 * will not produce one without it.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 *   拒绝语音会话群邀请响应
 */
public final class GroupVoipRejectResponse extends Message {

    public static final Integer DEFAULT_RET = 0;

    private static final long serialVersionUID = 0L;

    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT32)
    public final Integer ret;

	/**
	 * Does no required-field check, so ret may be null.
	 */
	public GroupVoipRejectResponse(Integer ret){
		this.ret = ret;
	}
    private GroupVoipRejectResponse(Builder builder) {
        this(builder.ret);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GroupVoipRejectResponse)) return false;
        GroupVoipRejectResponse o = (GroupVoipRejectResponse) other;
        return equals(ret, o.ret);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Integer's hash is its value, so ret=7 caches 7, while ret=0 or null gives 0, which the
        // cache treats as unset and recomputes on each call.
        return result != 0 ? result : (hashCode = ret != null ? ret.hashCode() : 0);
    }

    public static final class Builder extends Message.Builder<GroupVoipRejectResponse> {

        public Integer ret;

        public Builder() {
        }

        public Builder(GroupVoipRejectResponse message) {
            super(message);
            if (message == null) return;
            this.ret = message.ret;
          }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        @Override
        public GroupVoipRejectResponse build() {
            checkRequiredFields();
            return new GroupVoipRejectResponse(this);
        }
    }
}
