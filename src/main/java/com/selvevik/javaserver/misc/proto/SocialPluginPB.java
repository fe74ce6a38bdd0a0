/*
 * Immutable protocol-buffer message with three optional fields, an int32 type code, a bool flag
 * and a string URL, read and written by the Wire library using the tag on each field. Instances
 * come either from the public constructor or from Builder, whose setters chain and whose build()
 * goes straight to the private constructor with no check, since no field is required. An unset
 * field stays null; the DEFAULT_ constants hold the proto defaults, which this class never applies
 * itself.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SocialPluginPB extends Message
{
    /**
     * The field itself stays null when unset, so whoever reads it has to substitute this value.
     */
    public static final Integer DEFAULT_SOCIAL_PLUGIN_TYPE = Integer.valueOf(0);
      
    public static final Boolean DEFAULT_VISIBLE = Boolean.valueOf(false);
      
    public static final String DEFAULT_URL = "";
      
    private static final long serialVersionUID = 0L;
      
    @ProtoField(type=Message.Datatype.INT32, tag=1)
    public final Integer social_plugin_type;
      
    @ProtoField(type=Message.Datatype.BOOL, tag=2)
    public final Boolean visible;
      
    @ProtoField(type=Message.Datatype.STRING, tag=3)
    public final String url;
    
    public SocialPluginPB(Integer social_plugin_type, Boolean visible, String url)
    {
      this.social_plugin_type = social_plugin_type;
      this.visible = visible;
      this.url = url;
    }
    
    private SocialPluginPB(Builder builder)
    {
      this(builder.social_plugin_type, builder.visible, builder.url);
      setBuilder(builder);
    }
    
    @Override
    public boolean equals(Object other)
    {
      if (other == this) {
        return true;
      }
      if (!(other instanceof SocialPluginPB)) {
        return false;
      }
      SocialPluginPB that = (SocialPluginPB)other;
      return (equals(this.social_plugin_type, that.social_plugin_type)) && (equals(this.visible, that.visible)) && (equals(this.url, that.url));
    }
    
    @Override
    public int hashCode()
    {
      // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed, so an
      // all-null message, which hashes to 0, recomputes on every call. Example: visible = true and
      // the rest null gives (0*37 + 1231)*37 + 0 = 45547.
      int result = this.hashCode;
      if (result == 0)
      {
        result = ((this.social_plugin_type != null ? this.social_plugin_type.hashCode() : 0) * 37
            + (this.visible != null ? this.visible.hashCode() : 0)) * 37
            + (this.url != null ? this.url.hashCode() : 0);
        this.hashCode = result;
      }
      return result;
    }
    
    public static final class Builder
      extends Message.Builder<SocialPluginPB>
    {
      public Integer social_plugin_type;
      public Boolean visible;
      public String url;
      
      public Builder() {}
      
      public Builder(SocialPluginPB message)
      {
        super(message);
        // A null source message leaves every field null, the same as new Builder().
        if (message == null) {
          return;
        }
        this.social_plugin_type = message.social_plugin_type;
        this.visible = message.visible;
        this.url = message.url;
      }
      
      public Builder social_plugin_type(Integer social_plugin_type)
      {
        this.social_plugin_type = social_plugin_type;
        return this;
      }
      
      public Builder visible(Boolean visible)
      {
        this.visible = visible;
        return this;
      }
      
      public Builder url(String url)
      {
        this.url = url;
        return this;
      }
      
      @Override
      public SocialPluginPB build()
      {
        return new SocialPluginPB(this);
      }
    }
}
