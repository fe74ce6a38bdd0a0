/*
 * Immutable reply to a recommended-groups request, carrying a required status code, one page of
 * group entries and a flag that tells whether this page is the last. The Builder collects the
 * values, build() insists that ret is set, and the private constructor forwards everything to the
 * public one. That constructor stores groups through immutableCopyOf rather than keeping the
 * caller's list reference. Tags 1–3 define the wire encoding and must stay stable.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetRecommendedSocialGroupsResponse extends Message {

    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_RET = 0;
    public static final List<GroupInfoPB> DEFAULT_GROUPS = Collections.emptyList();
    /**
     * lastpage is optional, and the constructor keeps a null value as null rather than replacing
     * it with this default.
     */
    public static final Boolean DEFAULT_LASTPAGE = false;

    @ProtoField(label = Label.REQUIRED, type = Datatype.INT32, tag = 1)
    public final Integer ret;

    /**
     * As a REPEATED field, each list element is encoded separately under tag 2.
     */
    @ProtoField(label = Label.REPEATED, messageType = GroupInfoPB.class, tag = 2)
    public final List<GroupInfoPB> groups;

    @ProtoField(type = Datatype.BOOL, tag = 3)
    public final Boolean lastpage;

    public GetRecommendedSocialGroupsResponse(Integer ret, List<GroupInfoPB> groups, Boolean lastpage) {
        this.ret = ret;
        this.groups = immutableCopyOf(groups);
        this.lastpage = lastpage;
    }

    private GetRecommendedSocialGroupsResponse(Builder builder) {
        this(builder.ret, builder.groups, builder.lastpage);
        setBuilder(builder);
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GetRecommendedSocialGroupsResponse)) return false;
        GetRecommendedSocialGroupsResponse other = (GetRecommendedSocialGroupsResponse) o;
        return equals(ret, other.ret)
                && equals(groups, other.groups)
                && equals(lastpage, other.lastpage);
    }

    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = ret != null ? ret.hashCode() : 0;
            // A null list contributes 1 rather than 0. Example: ret 0, empty groups (list hash 1),
            // lastpage false (Boolean hash 1237) gives 0, then 0*37+1=1, then 1*37+1237=1274.
            result = result * 37 + (groups != null ? groups.hashCode() : 1);
            result = result * 37 + (lastpage != null ? lastpage.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetRecommendedSocialGroupsResponse> {

        public Integer ret;
        public List<GroupInfoPB> groups;
        public Boolean lastpage;

        public Builder() {
        }

        public Builder(GetRecommendedSocialGroupsResponse message) {
            super(message);
            if (message == null) return;
            this.ret = message.ret;
            // The builder takes its list through copyOf instead of reusing the message's field
            // directly.
            this.groups = copyOf(message.groups);
            this.lastpage = message.lastpage;
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public Builder groups(List<GroupInfoPB> groups) {
            // checkForNulls rejects a list that holds null elements, so the check happens before
            // build() runs.
            this.groups = checkForNulls(groups);
            return this;
        }

        public Builder lastpage(Boolean lastpage) {
            this.lastpage = lastpage;
            return this;
        }

        @Override
        public GetRecommendedSocialGroupsResponse build() {
            // ret is the only REQUIRED field here, so a builder with just ret set still builds.
            checkRequiredFields();
            return new GetRecommendedSocialGroupsResponse(this);
        }
    }
}
