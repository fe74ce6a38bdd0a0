/*
 * Answers a speak-token request as a Wire protobuf message with a required result code and,
 * optionally, the id of the user now speaking. Builder.build checks that ret is set before
 * creating the message, and speakUid may stay null. Equality and the cached hash cover both
 * fields.
 */
package com.selvevik.javaserver.walkietalkie.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 请求说话返回
 */
public final class GetSpeakTokenResponse extends Message {
    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_RET = 0;
    /**
     * speakUid is uint64 on the wire but a signed Long here, so an id of 2^63 or more shows up
     * negative in Java.
     */
    public static final Long DEFAULT_SPEAKUID = 0L;

    /**
     * 返回错误码
     */
    @ProtoField(label = REQUIRED, type = INT32, tag = 1)
    public final Integer ret;

    /**
     * 当前正在说话的用户
     */
    @ProtoField(type = UINT64, tag = 2)
    public final Long speakUid;

    /**
     * Neither argument is checked here, so a null ret only gets caught when the message is built
     * through Builder.
     */
    public GetSpeakTokenResponse(Integer ret, Long speakUid) {
        this.ret = ret;
        this.speakUid = speakUid;
    }

    private GetSpeakTokenResponse(Builder builder) {
        this(builder.ret, builder.speakUid);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GetSpeakTokenResponse)) return false;
        GetSpeakTokenResponse o = (GetSpeakTokenResponse) other;
        return equals(ret, o.ret) && equals(speakUid, o.speakUid);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = ret != null ? ret.hashCode() : 0;
            // ret 0 with speakUid null gives 0*37+0=0, which is the same as the not-computed
            // marker. That hash is therefore recomputed on every call, though the returned value
            // stays correct.
            result = result * 37 + (speakUid != null ? speakUid.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetSpeakTokenResponse> {

        public Integer ret;
        public Long speakUid;

        public Builder() {
        }

        public Builder(GetSpeakTokenResponse message) {
            super(message);
            if (message == null) return;
            this.ret = message.ret;
            this.speakUid = message.speakUid;
        }

        /**
         * 返回错误码
         */
        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        /**
         * 当前正在说话的用户
         */
        public Builder speakUid(Long speakUid) {
            this.speakUid = speakUid;
            return this;
        }

        @Override
        public GetSpeakTokenResponse build() {
            // Only ret is REQUIRED, so a response carrying just a return code passes this check.
            checkRequiredFields();
            return new GetSpeakTokenResponse(this);
        }
    }
}
