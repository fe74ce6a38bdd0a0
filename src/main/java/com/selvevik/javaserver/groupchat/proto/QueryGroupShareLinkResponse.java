/*
 * Wire protobuf reply to a share-link lookup, made of a required int32 result code and an optional
 * nested GroupFullInfoPB. Its Builder enforces that ret is set, while groupFullInfo may stay null,
 * and equals and hashCode treat a null group the same on both sides.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class QueryGroupShareLinkResponse extends Message {

    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_RET = 0;

    @ProtoField(tag = 1, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer ret;

    /**
     * Tag 2 has no type or label, so this is an optional nested message that may be null after
     * build.
     */
    @ProtoField(tag = 2)
    public final GroupFullInfoPB groupFullInfo;

    public QueryGroupShareLinkResponse(Integer ret, GroupFullInfoPB groupFullInfo) {
        this.ret = ret;
        this.groupFullInfo = groupFullInfo;
    }

    private QueryGroupShareLinkResponse(Builder builder) {
        this(builder.ret, builder.groupFullInfo);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof QueryGroupShareLinkResponse)) return false;
        QueryGroupShareLinkResponse o = (QueryGroupShareLinkResponse) other;
        return equals(ret, o.ret)
                && equals(groupFullInfo, o.groupFullInfo);
    }

    @Override
    public int hashCode() {
        // Caches ret's hash times 37 plus the hash of groupFullInfo, with null as 0. Example: ret
        // 1 with no group gives 1*37+0=37.
        int result = hashCode;
        if (result == 0) {
            result = ret != null ? ret.hashCode() : 0;
            result = result * 37 + (groupFullInfo != null ? groupFullInfo.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<QueryGroupShareLinkResponse> {

        public Integer ret;
        public GroupFullInfoPB groupFullInfo;

        public Builder() {
        }

        public Builder(QueryGroupShareLinkResponse message) {
            super(message);
            if (message == null) return;
            this.ret = message.ret;
            this.groupFullInfo = message.groupFullInfo;
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public Builder groupFullInfo(GroupFullInfoPB groupFullInfo) {
            this.groupFullInfo = groupFullInfo;
            return this;
        }

        @Override
        public QueryGroupShareLinkResponse build() {
            // checkRequiredFields runs before construction, so a reply without ret never exists as
            // a message.
            checkRequiredFields();
            return new QueryGroupShareLinkResponse(this);
        }
    }
}
