/*
 * Immutable Wire protobuf message with a required int32 ret at tag 1, an optional string link at
 * tag 2 and an optional uint64 expiretime at tag 3. Instances come from the unchecked public
 * constructor or from the nested Builder. The Builder's build() verifies that ret is present
 * before its fields and unknown fields are copied into a new message. equals and hashCode both
 * cover all three fields, and the hash is cached after first use.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GetGroupShareLinkResponse extends Message
{
    /**
     * Fallbacks for absent fields; the constructor leaves null fields null rather than
     * substituting these.
     */
    public static final String DEFAULT_LINK = "";
    public static final Long DEFAULT_EXPIRETIME = 0L;
    public static final Integer DEFAULT_RET = Integer.valueOf(0);
    private static final long serialVersionUID = 0L;
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
    public final Integer ret;
    @ProtoField(tag = 2, type = Datatype.STRING)
    public final String link;
    @ProtoField(tag = 3, type = Datatype.UINT64)
    public final Long expiretime;

    /**
     * Performs no required-field check, so ret may be null here, unlike a message made through
     * Builder.build().
     */
    public GetGroupShareLinkResponse(Integer ret2, String link2, Long expiretime2)
    {
        this.ret = ret2;
        this.link = link2;
        this.expiretime = expiretime2;
    }

    private GetGroupShareLinkResponse(Builder builder)
    {
        this(builder.ret, builder.link, builder.expiretime);
        setBuilder(builder);
    }

    public boolean equals(Object other)
    {
        if (other == this)
        {
            return true;
        }
        if (!(other instanceof GetGroupShareLinkResponse))
        {
            return false;
        }
        GetGroupShareLinkResponse o = (GetGroupShareLinkResponse) other;
        return equals(this.ret, o.ret) && equals(this.link, o.link) && equals(this.expiretime, o.expiretime);
    }

    public int hashCode()
    {
        int result = this.hashCode;
        if (result != 0)
        {
            return result;
        }
        // Example: ret 0, link null and expiretime 10 give ((0*37)+0)*37+10 = 10, since Integer 0
        // hashes to 0 and Long 10 hashes to 10.
        int hashCode = ((((this.ret != null ? this.ret.hashCode() : 0) * 37)
                + (this.link != null ? this.link.hashCode() : 0)) * 37)
                + (this.expiretime != null ? this.expiretime.hashCode() : 0);
        this.hashCode = hashCode;
        return hashCode;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<GetGroupShareLinkResponse>
    {
        public Long expiretime;
        public String link;
        public Integer ret;

        public Builder() {
        }

        /**
         * Seeding from an existing response lets a caller change one field, say link, and rebuild
         * while keeping the others.
         */
        public Builder(GetGroupShareLinkResponse message)
        {
            super(message);
            if (message != null)
            {
                this.ret = message.ret;
                this.link = message.link;
                this.expiretime = message.expiretime;
            }
        }

        public Builder ret(Integer ret2) {
            this.ret = ret2;
            return this;
        }

        public Builder link(String link2) {
            this.link = link2;
            return this;
        }

        public Builder expiretime(Long expiretime2) {
            this.expiretime = expiretime2;
            return this;
        }

        public GetGroupShareLinkResponse build()
        {
            // Throws when ret is null; link and expiretime may be left unset.
            checkRequiredFields();
            return new GetGroupShareLinkResponse(this);
        }
    }
}
