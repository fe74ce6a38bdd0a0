/*
 * Defines the request for the mini game list. It holds optional base info and the caller's
 * required uid. Values are gathered in the nested Builder, checked by build() and then stored
 * unchanged, and Wire encodes each field under its tag.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetMiniGameListRequest extends Message {

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_UID = 0L;

    /**
     * Tag 1 has no label, so it is optional and may be null. Tags, not names, identify fields on
     * the wire, so they must not be renumbered.
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * 我的uid
     */
    @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long uid;

    /**
     * Stores both values exactly as given. No DEFAULT_ constant is applied, so a null uid stays
     * null.
     */
    public GetMiniGameListRequest(MobRequestBase baseinfo, Long uid) {
        this.baseinfo = baseinfo;
        this.uid = uid;
    }

    private GetMiniGameListRequest(Builder builder) {
        this(builder.baseinfo, builder.uid);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GetMiniGameListRequest)) return false;
        GetMiniGameListRequest other = (GetMiniGameListRequest) o;
        return equals(baseinfo, other.baseinfo)
                && equals(uid, other.uid);
    }

    @Override
    public int hashCode() {
        // The inherited hashCode field caches the result, and 0 means not yet computed. With
        // baseinfo null and uid 5 the result is 0*37+5 = 5. A result of exactly 0 is recomputed on
        // every call.
        int result = hashCode;
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetMiniGameListRequest> {

        public MobRequestBase baseinfo;
        public Long uid;

        public Builder() {
        }

        public Builder(GetMiniGameListRequest message) {
            super(message);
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
        public GetMiniGameListRequest build() {
            // checkRequiredFields runs before construction, so a builder whose uid was never set
            // is refused instead of producing an incomplete message.
            checkRequiredFields();
            return new GetMiniGameListRequest(this);
        }
    }
}
