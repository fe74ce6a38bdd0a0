/*
 * Immutable response message with a required result code and five optional settings: two alert
 * flags, a sound key, a preview flag and a privacy type. Values come in through the public
 * constructor or through the Builder, whose build() refuses to proceed when ret is unset and then
 * hands the builder to the package-private constructor. Field declaration order differs from tag
 * order; the constructor, equals, hashCode and Builder copy all follow tag order 1 to 6. hashCode
 * folds the six fields in that order and caches the result.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GetBabaAccountConfigResponse
  extends Message
{
  /**
   * Declared defaults for the fields; the constructors never substitute them, so any field left
   * unset remains null rather than false, empty or zero.
   */
  public static final Boolean DEFAULT_ENABLE_ALERT = Boolean.valueOf(false);
  public static final Boolean DEFAULT_ENABLE_VIBRATE = Boolean.valueOf(false);
  public static final Integer DEFAULT_LASTSEENPRIVACYTYPE;
  public static final Boolean DEFAULT_PREVIEW = Boolean.valueOf(false);
  public static final String DEFAULT_SOUND_KEY = "";
  public static final Integer DEFAULT_RET = Integer.valueOf(0);
  @ProtoField(tag=2, type=Message.Datatype.BOOL)
  public final Boolean enable_alert;
  @ProtoField(tag=3, type=Message.Datatype.BOOL)
  public final Boolean enable_vibrate;
  @ProtoField(tag=6, type=Message.Datatype.INT32)
  public final Integer lastseenPrivacyType;
  @ProtoField(tag=5, type=Message.Datatype.BOOL)
  public final Boolean preview;
  @ProtoField(label=Message.Label.REQUIRED, tag=1, type=Message.Datatype.INT32)
  public final Integer ret;
  @ProtoField(tag=4, type=Message.Datatype.STRING)
  public final String sound_key;
  
  /**
   * Assigns the privacy type default here rather than inline; either way it is set once when the
   * class initializes.
   */
  static
  {
    DEFAULT_LASTSEENPRIVACYTYPE = Integer.valueOf(0);
  }
  
  /**
   * Stores arguments as given with no null or range checks, so a message built here may lack ret
   * even though tag 1 is marked required.
   */
  public GetBabaAccountConfigResponse(Integer ret, Boolean enable_alert, Boolean enable_vibrate, String sound_key, Boolean preview, Integer lastseenPrivacyType)
  {
    this.ret = ret;
    this.enable_alert = enable_alert;
    this.enable_vibrate = enable_vibrate;
    this.sound_key = sound_key;
    this.preview = preview;
    this.lastseenPrivacyType = lastseenPrivacyType;
  }
  
  GetBabaAccountConfigResponse(Builder builder)
  {
    this(builder.ret, builder.enable_alert, builder.enable_vibrate, builder.sound_key, builder.preview, builder.lastseenPrivacyType);
    setBuilder(builder);
  }
  
  public boolean equals(Object o)
  {
    if (o == this) {
      return true;
    }
    if (!(o instanceof GetBabaAccountConfigResponse)) {
      return false;
    }
    GetBabaAccountConfigResponse other = (GetBabaAccountConfigResponse)o;
    return (equals(this.ret, other.ret))
        && (equals(this.enable_alert, other.enable_alert))
        && (equals(this.enable_vibrate, other.enable_vibrate))
        && (equals(this.sound_key, other.sound_key))
        && (equals(this.preview, other.preview))
        && (equals(this.lastseenPrivacyType, other.lastseenPrivacyType));
  }
  
  /**
   * Each step multiplies the running value by 37 and adds the next field's hash, with null
   * counting as 0; for example ret 1 with every other field null yields 37 to the fifth power,
   * 69343957. Larger values wrap on int overflow silently, and a result of 0 is never cached, so
   * it is recomputed on each call.
   */
  public int hashCode()
  {
    int i = this.hashCode;
    if (i == 0)
    {
      i = this.ret != null ? this.ret.hashCode() : 0;
      i = i * 37 + (this.enable_alert != null ? this.enable_alert.hashCode() : 0);
      i = i * 37 + (this.enable_vibrate != null ? this.enable_vibrate.hashCode() : 0);
      i = i * 37 + (this.sound_key != null ? this.sound_key.hashCode() : 0);
      i = i * 37 + (this.preview != null ? this.preview.hashCode() : 0);
      i = i * 37 + (this.lastseenPrivacyType != null ? this.lastseenPrivacyType.hashCode() : 0);
      this.hashCode = i;
    }
    return i;
  }

  public static final class Builder extends Message.Builder<GetBabaAccountConfigResponse> {

      public Boolean enable_alert;
      public Boolean enable_vibrate;
      public Integer lastseenPrivacyType;
      public Boolean preview;
      public Integer ret;
      public String sound_key;

      public Builder() {
      }

      public Builder(GetBabaAccountConfigResponse message) {
          super(message);
          // A null message leaves every field null, the same as the no-argument constructor.
          if (message == null) return;
          this.ret = message.ret;
          this.enable_alert = message.enable_alert;
          this.enable_vibrate = message.enable_vibrate;
          this.sound_key = message.sound_key;
          this.preview = message.preview;
          this.lastseenPrivacyType = message.lastseenPrivacyType;
      }

      public Builder ret(Integer ret) {
          this.ret = ret;
          return this;
      }

      public Builder enable_alert(Boolean enable_alert) {
          this.enable_alert = enable_alert;
          return this;
      }

      public Builder enable_vibrate(Boolean enable_vibrate) {
          this.enable_vibrate = enable_vibrate;
          return this;
      }

      public Builder sound_key(String sound_key) {
          this.sound_key = sound_key;
          return this;
      }

      public Builder preview(Boolean preview) {
          this.preview = preview;
          return this;
      }

      public Builder lastseenPrivacyType(Integer lastseenPrivacyType) {
          this.lastseenPrivacyType = lastseenPrivacyType;
          return this;
      }

      @Override
      public GetBabaAccountConfigResponse build() {
          checkRequiredFields();
          return new GetBabaAccountConfigResponse(this);
      }
  }
}
