/*
 * Immutable Wire protobuf message pairing the request's base info (field 1) with an unsigned
 * 64-bit user id (field 2). Callers either use the public constructor or fill a Builder and call
 * build(). Equality compares both fields, and the hash is computed once and cached.
 */
package zus.im.tcplogin.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class CoCoRpcBaseRequest extends Message {

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_UID = 0L;

    /**
     * 基本请求信息
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * 用户id
     */
    @ProtoField(tag = 2, type = Message.Datatype.UINT64)
    public final Long uid;

    public CoCoRpcBaseRequest(MobRequestBase baseinfo, Long uid) {
        this.baseinfo = baseinfo;
        this.uid = uid;
    }

    private CoCoRpcBaseRequest(Builder builder) {
        this(builder.baseinfo, builder.uid);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof CoCoRpcBaseRequest)) return false;
        CoCoRpcBaseRequest o = (CoCoRpcBaseRequest) other;
        return equals(baseinfo, o.baseinfo)
                && equals(uid, o.uid);
    }

    @Override
    public int hashCode() {
        // The inherited hashCode field is 0 until the hash is first computed, so a message whose
        // true hash is 0 is recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            // For example, a null baseinfo and a uid of 5 give 0 * 37 + 5 = 5.
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<CoCoRpcBaseRequest> {

        public MobRequestBase baseinfo;
        public Long uid;

        public Builder() {
        }

        public Builder(CoCoRpcBaseRequest message) {
            super(message);
            // A null message leaves both builder fields null.
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
        }

        /**
         * 基本请求信息
         */
        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        /**
         * 用户id
         */
        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        @Override
        public CoCoRpcBaseRequest build() {
            // No field is checked here, so either one may be null in the built message.
            return new CoCoRpcBaseRequest(this);
        }
    }

}
