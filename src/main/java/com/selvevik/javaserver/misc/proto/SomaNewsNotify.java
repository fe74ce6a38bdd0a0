/*
 * Immutable protocol-buffer message that wraps one SomaNewsItemPB together with five unsigned
 * 64-bit numbers: a target uid, a server time, a message id, a push id and a push server value.
 * All six fields are optional, so Builder.build() constructs the message with no required-field
 * check and leaves unset values null. The nested news item is held by reference and compared
 * through its own equals and hashCode, so two notifications are equal only when their news items
 * match field by field.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SomaNewsNotify extends Message
{
    /**
     * Proto defaults for the five numeric fields; the fields themselves stay null when unset.
     */
    public static final Long DEFAULT_TOUID = Long.valueOf(0L);
      
    public static final Long DEFAULT_MSFSRVTIME = Long.valueOf(0L);
      
    public static final Long DEFAULT_MSGID = Long.valueOf(0L);
      
    public static final Long DEFAULT_PUSHID = Long.valueOf(0L);
      
    public static final Long DEFAULT_PUSHSERVER = Long.valueOf(0L);
      
    private static final long serialVersionUID = 0L;
      
    /**
     * UINT64 values live in a signed Long, so anything above Long.MAX_VALUE reads as negative.
     */
    @ProtoField(type=Message.Datatype.UINT64, tag=1)
    public final Long touid;
      
    @ProtoField(type=Message.Datatype.UINT64, tag=2)
    public final Long msfsrvtime;
      
    @ProtoField(type=Message.Datatype.UINT64, tag=3)
    public final Long msgid;
      
    /**
     * No Datatype is given for this tag, unlike the scalar fields; the field's declared class,
     * SomaNewsItemPB, is the nested message type.
     */
    @ProtoField(tag=4)
    public final SomaNewsItemPB news;
      
    @ProtoField(type=Message.Datatype.UINT64, tag=5)
    public final Long pushid;
      
    @ProtoField(type=Message.Datatype.UINT64, tag=6)
    public final Long pushserver;
    
    public SomaNewsNotify(Long touid, Long msfsrvtime, Long msgid, SomaNewsItemPB news, Long pushid, Long pushserver)
    {
      this.touid = touid;
      this.msfsrvtime = msfsrvtime;
      this.msgid = msgid;
      this.news = news;
      this.pushid = pushid;
      this.pushserver = pushserver;
    }
    
    private SomaNewsNotify(Builder builder)
    {
      this(builder.touid, builder.msfsrvtime, builder.msgid, builder.news, builder.pushid, builder.pushserver);
      setBuilder(builder);
    }
    
    @Override
    public boolean equals(Object other)
    {
      if (other == this) {
        return true;
      }
      if (!(other instanceof SomaNewsNotify)) {
        return false;
      }
      SomaNewsNotify that = (SomaNewsNotify)other;
      return (equals(this.touid, that.touid)) && (equals(this.msfsrvtime, that.msfsrvtime)) && (equals(this.msgid, that.msgid)) && (equals(this.news, that.news)) && (equals(this.pushid, that.pushid)) && (equals(this.pushserver, that.pushserver));
    }
    
    @Override
    public int hashCode()
    {
      // The hash is cached and recomputed while it is 0; news contributes its own hash. With only
      // touid = 1 set, the result is 1 * 37^5 = 69343957.
      int result = this.hashCode;
      if (result == 0)
      {
        result = (this.touid != null ? this.touid.hashCode() : 0);
        result = result * 37 + (this.msfsrvtime != null ? this.msfsrvtime.hashCode() : 0);
        result = result * 37 + (this.msgid != null ? this.msgid.hashCode() : 0);
        result = result * 37 + (this.news != null ? this.news.hashCode() : 0);
        result = result * 37 + (this.pushid != null ? this.pushid.hashCode() : 0);
        result = result * 37 + (this.pushserver != null ? this.pushserver.hashCode() : 0);
        this.hashCode = result;
      }
      return result;
    }
    
    public static final class Builder
      extends Message.Builder<SomaNewsNotify>
    {
      public Long touid;
      public Long msfsrvtime;
      public Long msgid;
      public SomaNewsItemPB news;
      public Long pushid;
      public Long pushserver;
      
      public Builder() {}
      
      public Builder(SomaNewsNotify message)
      {
        super(message);
        if (message == null) {
          return;
        }
        this.touid = message.touid;
        this.msfsrvtime = message.msfsrvtime;
        this.msgid = message.msgid;
        // Copies the reference to the nested item; SomaNewsItemPB has only final fields, so
        // sharing it leaves neither message open to change.
        this.news = message.news;
        this.pushid = message.pushid;
        this.pushserver = message.pushserver;
      }
      
      public Builder touid(Long touid)
      {
        this.touid = touid;
        return this;
      }
      
      public Builder msfsrvtime(Long msfsrvtime)
      {
        this.msfsrvtime = msfsrvtime;
        return this;
      }
      
      public Builder msgid(Long msgid)
      {
        this.msgid = msgid;
        return this;
      }
      
      public Builder news(SomaNewsItemPB news)
      {
        this.news = news;
        return this;
      }
      
      public Builder pushid(Long pushid)
      {
        this.pushid = pushid;
        return this;
      }
      
      public Builder pushserver(Long pushserver)
      {
        this.pushserver = pushserver;
        return this;
      }
      
      @Override
      public SomaNewsNotify build()
      {
        // There is no checkRequiredFields call because no field is required, so a null news is
        // accepted.
        return new SomaNewsNotify(this);
      }
    }
}
