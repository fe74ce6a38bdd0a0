/*
 * Immutable Wire protobuf message with a required int32 ret at tag 1 and a repeated SocialGroupTag
 * enum field, tags, at tag 2. The list passes through three helpers on its way to a message. The
 * Builder's tags() setter screens it with checkForNulls, the copy constructor applies copyOf to
 * the source list, and the message constructor stores the result of immutableCopyOf. build()
 * enforces ret, and equals and the cached hash cover both fields.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetInterestResponse extends Message
{
    public static final Integer DEFAULT_RET = Integer.valueOf(0);
    /**
     * Empty-list default for readers to use when tags is null.
     */
    public static final List<SocialGroupTag> DEFAULT_TAGS = Collections.emptyList();
    private static final long serialVersionUID = 0L;
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
    public final Integer ret;
    @ProtoField(enumType = SocialGroupTag.class, label = Label.REPEATED, tag = 2, type = Datatype.ENUM)
    public final List<SocialGroupTag> tags;

    public GetInterestResponse(Integer ret2, List<SocialGroupTag> tags2)
    {
        this.ret = ret2;
        this.tags = immutableCopyOf(tags2);
    }

    private GetInterestResponse(Builder builder)
    {
        this(builder.ret, builder.tags);
        setBuilder(builder);
    }

    public boolean equals(Object other)
    {
        if (other == this)
        {
            return true;
        }
        if (!(other instanceof GetInterestResponse))
        {
            return false;
        }
        GetInterestResponse o = (GetInterestResponse) other;
        return equals(this.ret, o.ret) && equals(this.tags, o.tags);
    }

    public int hashCode()
    {
        int result = this.hashCode;
        if (result != 0)
        {
            return result;
        }
        // A null tags list counts as 1 rather than 0; ret 0 with an empty tags list also gives
        // 0*37+1 = 1, since an empty List hashes to 1, so both cases produce the same hash.
        int hashCode = ((this.ret != null ? this.ret.hashCode() : 0) * 37) + (this.tags != null ? this.tags.hashCode() : 1);
        this.hashCode = hashCode;
        return hashCode;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<GetInterestResponse>
    {
        public List<SocialGroupTag> tags;
        public Integer ret;

        public Builder() {
        }

        public Builder(GetInterestResponse message)
        {
            super(message);
            if (message != null)
            {
                this.ret = message.ret;
                this.tags = copyOf(message.tags);
            }
        }

        public Builder ret(Integer ret2) {
            this.ret = ret2;
            return this;
        }

        public Builder tags(List<SocialGroupTag> tags2) {
            // checkForNulls screens the list's elements before the list is stored.
            this.tags = checkForNulls(tags2);
            return this;
        }

        public GetInterestResponse build()
        {
            // Throws when ret is null; tags may be absent.
            checkRequiredFields();
            return new GetInterestResponse(this);
        }
    }
}
