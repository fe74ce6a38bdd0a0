/*
 * Response listing full info for several groups: a required int32 result code plus a repeated
 * GroupFullInfoPB field. The Builder gathers both and build() checks ret. The constructor then
 * stores the list through immutableCopyOf, so the message does not change after construction.
 * equals compares both fields in order, and hashCode combines them with multiplier 37 and caches a
 * non-zero result.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetAllGroupInfoResponse extends Message {

    public static final Integer DEFAULT_RET = Integer.valueOf(0);
    /**
     * Zero value for the repeated field: an empty list.
     */
    public static final List<GroupFullInfoPB> DEFAULT_GROUPFULLINFO = Collections.emptyList();
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
    public final Integer ret;
    @ProtoField(label = Label.REPEATED, messageType = GroupFullInfoPB.class, tag = 2)
    public final List<GroupFullInfoPB> groupFullInfo;

    private GetAllGroupInfoResponse(Builder builder) {
        this(builder.ret, builder.groupFullInfo);
        setBuilder(builder);
    }

    public GetAllGroupInfoResponse(Integer ret, List<GroupFullInfoPB> groupFullInfo) {
        super();
        this.ret = ret;
        // Stores an unmodifiable copy, so later edits to the caller's list do not reach the
        // message.
        this.groupFullInfo = immutableCopyOf(groupFullInfo);
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetAllGroupInfoResponse)) {
            return false;
        }
        GetAllGroupInfoResponse o = (GetAllGroupInfoResponse) obj;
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
        int result2;
        int hashCode = this.ret != null ? this.ret.hashCode() : 0;
        // Worked example: ret 5 with an empty list gives 5*37 + 1 = 186, because an empty List
        // hashes to 1. A null list also contributes 1 through the else branch.
        result = hashCode * 37;
        if (this.groupFullInfo != null) {
            result2 = this.groupFullInfo.hashCode();
        } else {
            result2 = 1;
        }
        result2 += result;
        this.hashCode = result2;
        return result2;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<GetAllGroupInfoResponse> {
        public List<GroupFullInfoPB> groupFullInfo;
        public Integer ret;

        public Builder() {
        }

        public Builder(GetAllGroupInfoResponse message) {
            super(message);
            if (message != null) {
                this.ret = message.ret;
                // copyOf gives the builder its own list, so changes made through the builder leave
                // the source message untouched.
                this.groupFullInfo = GetAllGroupInfoResponse.copyOf(message.groupFullInfo);
            }
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public Builder groupFullInfo(List<GroupFullInfoPB> groupFullInfo) {
            // checkForNulls rejects a list that contains null elements before it is stored.
            this.groupFullInfo = checkForNulls(groupFullInfo);
            return this;
        }

        public GetAllGroupInfoResponse build() {
            checkRequiredFields();
            return new GetAllGroupInfoResponse(this);
        }
    }
}
