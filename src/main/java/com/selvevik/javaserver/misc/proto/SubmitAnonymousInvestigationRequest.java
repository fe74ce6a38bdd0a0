/*
 * Immutable protocol-buffer request that submits a content string for a user identified by uid and
 * uuid, with an optional MobRequestBase header at tag 1. Builder fills the four fields through
 * chained setters, and build() throws unless uid, uuid and content are all set, while the public
 * constructor accepts any values. Equality and hashing combine all four fields, and the header is
 * compared through its own equals.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class SubmitAnonymousInvestigationRequest extends Message
{
    public static final Long DEFAULT_UID = Long.valueOf(0L);
      
    public static final String DEFAULT_UUID = "";
      
    public static final String DEFAULT_CONTENT = "";
      
    private static final long serialVersionUID = 0L;
      
    /**
     * The nested header is optional; null is allowed and is not part of the required-field check.
     */
    @ProtoField(tag=1)
    public final MobRequestBase baseinfo;
      
    /**
     * A UINT64 is held in a signed Long, so ids above Long.MAX_VALUE read as negative.
     */
    @ProtoField(label=Message.Label.REQUIRED, type=Message.Datatype.UINT64, tag=2)
    public final Long uid;
      
    @ProtoField(label=Message.Label.REQUIRED, type=Message.Datatype.STRING, tag=3)
    public final String uuid;
      
    @ProtoField(label=Message.Label.REQUIRED, type=Message.Datatype.STRING, tag=4)
    public final String content;
    
    public SubmitAnonymousInvestigationRequest(MobRequestBase baseinfo, Long uid, String uuid, String content)
    {
      this.baseinfo = baseinfo;
      this.uid = uid;
      this.uuid = uuid;
      this.content = content;
    }
    
    private SubmitAnonymousInvestigationRequest(Builder builder)
    {
      this(builder.baseinfo, builder.uid, builder.uuid, builder.content);
      setBuilder(builder);
    }
    
    @Override
    public boolean equals(Object other)
    {
      if (other == this) {
        return true;
      }
      if (!(other instanceof SubmitAnonymousInvestigationRequest)) {
        return false;
      }
      SubmitAnonymousInvestigationRequest that = (SubmitAnonymousInvestigationRequest)other;
      return (equals(this.baseinfo, that.baseinfo)) && (equals(this.uid, that.uid)) && (equals(this.uuid, that.uuid)) && (equals(this.content, that.content));
    }
    
    @Override
    public int hashCode()
    {
      // The hash is cached, with 0 meaning not computed. With only uid = 2 set, the result is
      // ((0*37 + 2)*37 + 0)*37 + 0 = 2738.
      int result = this.hashCode;
      if (result == 0)
      {
        result = (this.baseinfo != null ? this.baseinfo.hashCode() : 0);
        result = result * 37 + (this.uid != null ? this.uid.hashCode() : 0);
        result = result * 37 + (this.uuid != null ? this.uuid.hashCode() : 0);
        result = result * 37 + (this.content != null ? this.content.hashCode() : 0);
        this.hashCode = result;
      }
      return result;
    }
    
    public static final class Builder
      extends Message.Builder<SubmitAnonymousInvestigationRequest>
    {
      public MobRequestBase baseinfo;
      public Long uid;
      public String uuid;
      public String content;
      
      public Builder() {}
      
      public Builder(SubmitAnonymousInvestigationRequest message)
      {
        super(message);
        // A null message leaves all four fields null, so build() on that builder would throw.
        if (message == null) {
          return;
        }
        this.baseinfo = message.baseinfo;
        this.uid = message.uid;
        this.uuid = message.uuid;
        this.content = message.content;
      }
      
      /**
       * Stores the header object itself, not a copy.
       */
      public Builder baseinfo(MobRequestBase baseinfo)
      {
        this.baseinfo = baseinfo;
        return this;
      }
      
      public Builder uid(Long uid)
      {
        this.uid = uid;
        return this;
      }
      
      public Builder uuid(String uuid)
      {
        this.uuid = uuid;
        return this;
      }
      
      public Builder content(String content)
      {
        this.content = content;
        return this;
      }
      
      @Override
      public SubmitAnonymousInvestigationRequest build()
      {
        // Throws when uid, uuid or content is null; baseinfo may stay null.
        checkRequiredFields();
        return new SubmitAnonymousInvestigationRequest(this);
      }
    }
}
