/*
 * Wire protobuf request carrying a MobRequestBase, a required uid and a repeated list of UINT64
 * oid values, with a Builder to assemble it. build() checks that uid is set. The private
 * constructor then stores baseinfo and uid as given and takes the oid list through
 * immutableCopyOf. The oid list has no REQUIRED label, so a request with no oid entries still
 * builds.
 */
package com.selvevik.javaserver.offudbsub.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import zus.im.tcplogin.proto.MobRequestBase;

import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class SubscribeBatchRequest extends Message {

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_UID = 0L;
    /**
     * The repeated field defaults to an empty list. Entries are held as Long, so any UINT64 value
     * of 2^63 or more appears negative.
     */
    public static final List<Long> DEFAULT_OID = Collections.emptyList();

    /**
     * 基本信息
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * 用户id
     */
    @ProtoField(tag = 2, label = REQUIRED, type = UINT64)
    public final Long uid;

    @ProtoField(tag = 3, label = REPEATED, type = UINT64)
    public final List<Long> oid;

    public SubscribeBatchRequest(MobRequestBase baseinfo, Long uid, List<Long> oid) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.oid = immutableCopyOf(oid);
    }

    private SubscribeBatchRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.oid);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        return (o == this) || (o instanceof SubscribeBatchRequest)
                && equals(baseinfo, ((SubscribeBatchRequest) o).baseinfo)
                && equals(uid, ((SubscribeBatchRequest) o).uid)
                && equals(oid, ((SubscribeBatchRequest) o).oid);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            // A null oid list contributes 1, the value an empty List hashes to, so null and empty
            // lists give the same hash. The same ids in another order give a different hash, since
            // List.hashCode depends on order.
            result = result * 37 + (oid != null ? oid.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<SubscribeBatchRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public List<Long> oid;

        public Builder() {
        }

        public Builder(SubscribeBatchRequest message) {
            super(message);
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.oid = copyOf(message.oid);
        }

        /**
         * 基本信息
         */
        public Builder baseinfo(MobRequestBase value) {
            this.baseinfo = value;
            return this;
        }

        /**
         * 用户id
         */
        public Builder uid(Long value) {
            this.uid = value;
            return this;
        }

        /**
         * Replaces the whole oid list after checkForNulls. No setter adds one id at a time.
         */
        public Builder oid(List<Long> value) {
            this.oid = checkForNulls(value);
            return this;
        }

        @Override
        public SubscribeBatchRequest build() {
            checkRequiredFields();
            return new SubscribeBatchRequest(this);
        }
    }
}
