/*
 * Response to a single-group info request: a required int32 result code and an optional
 * GroupFullInfoPB payload. The Builder holds both, and build() checks ret. The private constructor
 * then assigns both fields and attaches unknown fields. equals compares ret and then the payload,
 * and hashCode combines them with multiplier 37 and caches the value in the inherited hashCode
 * field.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GetGroupInfoResponse extends Message {

    public static final Integer DEFAULT_RET = Integer.valueOf(0);
    private static final long serialVersionUID = 0L;
    /**
     * Optional: a built message may carry ret with no payload, so readers must check for null.
     */
    @ProtoField(tag = 2)
    public final GroupFullInfoPB groupFullInfo;
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
    public final Integer ret;

    private GetGroupInfoResponse(Builder builder) {
        this(builder.ret, builder.groupFullInfo);
        setBuilder(builder);
    }

    public GetGroupInfoResponse(Integer ret, GroupFullInfoPB groupFullInfo) {
        super();
        this.ret = ret;
        this.groupFullInfo = groupFullInfo;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetGroupInfoResponse)) {
            return false;
        }
        GetGroupInfoResponse o = (GetGroupInfoResponse) obj;
        if (!equals(this.ret, o.ret) || !equals(this.groupFullInfo, o.groupFullInfo)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // Worked example: ret 2 with a null payload gives 2*37 + 0 = 74.
        int hashCode = this.ret != null ? this.ret.hashCode() : 0;
        int i = hashCode * 37;
        // result is still 0 here when groupFullInfo is null
        if (this.groupFullInfo != null) {
            result = this.groupFullInfo.hashCode();
        }
        result += i;
        this.hashCode = result;
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<GetGroupInfoResponse> {
        public GroupFullInfoPB groupFullInfo;
        public Integer ret;

        public Builder() {
        }

        public Builder(GetGroupInfoResponse message) {
            super(message);
            if (message != null) {
                this.ret = message.ret;
                // Shares the payload reference with the source message.
                this.groupFullInfo = message.groupFullInfo;
            }
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public Builder groupFullInfo(GroupFullInfoPB groupFullInfo) {
            this.groupFullInfo = groupFullInfo;
            return this;
        }

        public GetGroupInfoResponse build() {
            // Only ret is enforced; groupFullInfo may be absent.
            checkRequiredFields();
            return new GetGroupInfoResponse(this);
        }
    }
}
