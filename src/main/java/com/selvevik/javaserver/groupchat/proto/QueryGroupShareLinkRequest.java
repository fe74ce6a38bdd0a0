/*
 * Wire protobuf request that looks up a group share link by its string key on behalf of a user,
 * with optional MobRequestBase metadata. Values go into the Builder, build verifies that uid and
 * linkKey are present, and the resulting message is immutable, with field-wise equals and
 * hashCode.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class QueryGroupShareLinkRequest extends Message {

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_UID = 0L;
    /**
     * This is the default for linkKey when it is absent, but nothing here applies it, so an unset
     * linkKey stays null rather than becoming empty.
     */
    public static final String DEFAULT_LINKKEY = "";

    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long uid;

    /**
     * linkKey is required, so build fails when it is null; an empty string still passes the check.
     */
    @ProtoField(tag = 3, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String linkKey;

    public QueryGroupShareLinkRequest(MobRequestBase baseinfo, Long uid, String linkKey) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.linkKey = linkKey;
    }

    private QueryGroupShareLinkRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.linkKey);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof QueryGroupShareLinkRequest)) return false;
        QueryGroupShareLinkRequest o = (QueryGroupShareLinkRequest) other;
        return equals(baseinfo, o.baseinfo)
                && equals(uid, o.uid)
                && equals(linkKey, o.linkKey);
    }

    @Override
    public int hashCode() {
        // Combines baseinfo, uid and linkKey with a factor of 37, with null as 0, and caches the
        // result; a result of exactly 0 is not remembered and is recomputed on later calls.
        int result = hashCode;
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (linkKey != null ? linkKey.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<QueryGroupShareLinkRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public String linkKey;

        public Builder() {
        }

        /**
         * Seeds the builder from an existing request, including base-class state copied by super;
         * with a null message the builder stays empty.
         */
        public Builder(QueryGroupShareLinkRequest message) {
            super(message);
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.linkKey = message.linkKey;
        }

        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder linkKey(String linkKey) {
            this.linkKey = linkKey;
            return this;
        }

        @Override
        public QueryGroupShareLinkRequest build() {
            checkRequiredFields();
            return new QueryGroupShareLinkRequest(this);
        }
    }
}
