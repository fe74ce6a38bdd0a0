/*
 * Asks for a user's recent phone call logs: an optional `baseinfo` header plus the required `uid`.
 * `Builder` sets the two fields, and `build()` checks `uid` before the private constructor passes
 * both values on and calls `setBuilder`. `equals` and `hashCode` cover both fields, in declaration
 * order.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetRecentPhoneCallLogsRequest extends Message {

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_UID = Long.valueOf(0L);

    /**
     * `baseinfo` has no label, so it is optional and `build()` never checks it.
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * This is a UINT64 on the wire held in a signed `Long`, so values above `Long.MAX_VALUE` show
     * as negative.
     */
    @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long uid;

    public GetRecentPhoneCallLogsRequest(MobRequestBase baseinfo, Long uid) {
        this.baseinfo = baseinfo;
        this.uid = uid;
    }

    private GetRecentPhoneCallLogsRequest(Builder builder) {
        this(builder.baseinfo, builder.uid);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof GetRecentPhoneCallLogsRequest)) return false;
        GetRecentPhoneCallLogsRequest o = (GetRecentPhoneCallLogsRequest) obj;
        return equals(baseinfo, o.baseinfo)
                && equals(uid, o.uid);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            // For example, `baseinfo` null and `uid`=7 give 0*37+7 = 259/37 … that is, 7; a `uid`
            // of 0 with no `baseinfo` hashes to 0 and is never cached.
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetRecentPhoneCallLogsRequest> {

        public MobRequestBase baseinfo;
        public Long uid;

        public Builder() {
        }

        public Builder(GetRecentPhoneCallLogsRequest message) {
            super(message);
            // A null message leaves both builder fields null after the base constructor runs.
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
        }

        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        @Override
        public GetRecentPhoneCallLogsRequest build() {
            // This throws while `uid` is null, so a request without an id cannot be built.
            checkRequiredFields();
            return new GetRecentPhoneCallLogsRequest(this);
        }
    }
}
