/*
 * Defines a ranking list request carrying optional base info, the caller's uid as a required
 * uint64 and a required int32 rank_type. The nested Builder gathers the values, and build()
 * refuses a builder missing uid or rank_type. equals and hashCode cover all three fields in
 * declaration order.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetRankListRequest extends Message {

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_UID = 0L;
    public static final Integer DEFAULT_RANK_TYPE = 0;

    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * 我的uid
     */
    @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long uid;

    /**
     * Required int32 selector. The code places no range on it, so any Integer value, including
     * negatives, passes build().
     */
    @ProtoField(tag = 3, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer rank_type;

    /**
     * Stores the values unchanged. DEFAULT_RANK_TYPE is not applied, so a null rank_type stays
     * null when this constructor is used directly.
     */
    public GetRankListRequest(MobRequestBase baseinfo, Long uid, Integer rank_type) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.rank_type = rank_type;
    }

    private GetRankListRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.rank_type);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GetRankListRequest)) return false;
        GetRankListRequest other = (GetRankListRequest) o;
        return equals(baseinfo, other.baseinfo)
                && equals(uid, other.uid)
                && equals(rank_type, other.rank_type);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            // Worked hash: baseinfo null, uid 2 and rank_type 1 give (0*37+2)*37+1 = 75.
            result = result * 37 + (rank_type != null ? rank_type.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetRankListRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public Integer rank_type;

        public Builder() {
        }

        /**
         * Java requires super(message) to come first. The null check after it leaves the builder
         * empty for a null source.
         */
        public Builder(GetRankListRequest message) {
            super(message);
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.rank_type = message.rank_type;
        }

        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder rank_type(Integer rank_type) {
            this.rank_type = rank_type;
            return this;
        }

        @Override
        public GetRankListRequest build() {
            // Refuses to build when uid or rank_type is unset; baseinfo may stay null.
            checkRequiredFields();
            return new GetRankListRequest(this);
        }
    }
}
