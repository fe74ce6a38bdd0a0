/*
 * Immutable Wire protobuf message with a required int32 ret at tag 1 and a repeated GroupInfoPB
 * message field, groups, at tag 2. The group list reaches the message through the Builder's
 * groups() setter, which passes it through checkForNulls. build() then checks ret and hands off to
 * the private constructor, where immutableCopyOf produces the stored field. equals compares the
 * lists through List.equals, element by element, and hashCode caches a value folding in both
 * fields.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetJoinedSocialGroupsResponse extends Message
{
    public static final List<GroupInfoPB> DEFAULT_GROUPS = Collections.emptyList();
    public static final Integer DEFAULT_RET = Integer.valueOf(0);
    private static final long serialVersionUID = 0L;
    /**
     * Declared before ret, but the constructor follows tag order with ret first.
     */
    @ProtoField(label = Label.REPEATED, messageType = GroupInfoPB.class, tag = 2)
    public final List<GroupInfoPB> groups;
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
    public final Integer ret;

    public GetJoinedSocialGroupsResponse(Integer ret2, List<GroupInfoPB> groups2)
    {
        this.ret = ret2;
        this.groups = immutableCopyOf(groups2);
    }

    private GetJoinedSocialGroupsResponse(Builder builder)
    {
        this(builder.ret, builder.groups);
        setBuilder(builder);
    }

    public boolean equals(Object other)
    {
        if (other == this)
        {
            return true;
        }
        if (!(other instanceof GetJoinedSocialGroupsResponse))
        {
            return false;
        }
        GetJoinedSocialGroupsResponse o = (GetJoinedSocialGroupsResponse) other;
        return equals(this.ret, o.ret) && equals(this.groups, o.groups);
    }

    public int hashCode()
    {
        int result = this.hashCode;
        if (result != 0)
        {
            return result;
        }
        // A null groups list adds 1; ret 2 with groups null gives 2*37+1 = 75.
        int hashCode = ((this.ret != null ? this.ret.hashCode() : 0) * 37) + (this.groups != null ? this.groups.hashCode() : 1);
        this.hashCode = hashCode;
        return hashCode;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<GetJoinedSocialGroupsResponse>
    {
        public List<GroupInfoPB> groups;
        public Integer ret;

        public Builder() {
        }

        /**
         * Seeds the builder from an existing response; a null message leaves ret and groups unset.
         */
        public Builder(GetJoinedSocialGroupsResponse message)
        {
            super(message);
            if (message != null)
            {
                this.ret = message.ret;
                this.groups = copyOf(message.groups);
            }
        }

        public Builder ret(Integer ret2) {
            this.ret = ret2;
            return this;
        }

        public Builder groups(List<GroupInfoPB> groups2) {
            this.groups = checkForNulls(groups2);
            return this;
        }

        public GetJoinedSocialGroupsResponse build()
        {
            // Throws when ret is null; an absent or empty groups list is allowed.
            checkRequiredFields();
            return new GetJoinedSocialGroupsResponse(this);
        }
    }
}
