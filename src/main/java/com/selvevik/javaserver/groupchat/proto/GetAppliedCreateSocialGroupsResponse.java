/*
 * Response listing the groups a user has applied to create: a required int32 result code and a
 * repeated GroupInfoPB list. Values flow from the Builder setters through build(), which checks
 * ret, into the constructor. The constructor wraps the list as an immutable copy. equals checks
 * ret and then the list, and hashCode mixes them with multiplier 37 and caches any non-zero result
 * in the inherited hashCode field.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetAppliedCreateSocialGroupsResponse extends Message {

    public static final Integer DEFAULT_RET = Integer.valueOf(0);
    /**
     * Zero value for the repeated field: an empty list.
     */
    public static final List<GroupInfoPB> DEFAULT_GROUPINFO = Collections.emptyList();
    private static final long serialVersionUID = 0L;
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
    public final Integer ret;
    @ProtoField(label = Label.REPEATED, messageType = GroupInfoPB.class, tag = 2)
    public final List<GroupInfoPB> groupInfo;

    private GetAppliedCreateSocialGroupsResponse(Builder builder) {
        this(builder.ret, builder.groupInfo);
        setBuilder(builder);
    }

    public GetAppliedCreateSocialGroupsResponse(Integer ret, List<GroupInfoPB> groupInfo) {
        super();
        this.ret = ret;
        // The immutable copy keeps the message unchanged if the caller later edits its own list.
        this.groupInfo = immutableCopyOf(groupInfo);
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetAppliedCreateSocialGroupsResponse)) {
            return false;
        }
        GetAppliedCreateSocialGroupsResponse o = (GetAppliedCreateSocialGroupsResponse) obj;
        if (!equals(this.ret, o.ret) || !equals(this.groupInfo, o.groupInfo)) {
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
        // Worked example: ret 2 with a one-element list whose element hashes to 10 gives a list
        // hash of 31*1 + 10 = 41. The total is then 2*37 + 41 = 115.
        result = hashCode * 37;
        if (this.groupInfo != null) {
            result2 = this.groupInfo.hashCode();
        } else {
            result2 = 1;
        }
        result2 += result;
        this.hashCode = result2;
        return result2;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<GetAppliedCreateSocialGroupsResponse> {
        public List<GroupInfoPB> groupInfo;
        public Integer ret;

        public Builder() {
        }

        public Builder(GetAppliedCreateSocialGroupsResponse message) {
            super(message);
            if (message != null) {
                this.ret = message.ret;
                // The builder gets its own copy, so edits made there do not leak into the source
                // message.
                this.groupInfo = GetAppliedCreateSocialGroupsResponse.copyOf(message.groupInfo);
            }
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public Builder groupInfo(List<GroupInfoPB> groupInfo) {
            // Rejects lists holding null elements when the list is set, not when build() runs.
            this.groupInfo = checkForNulls(groupInfo);
            return this;
        }

        public GetAppliedCreateSocialGroupsResponse build() {
            checkRequiredFields();
            return new GetAppliedCreateSocialGroupsResponse(this);
        }
    }
}
