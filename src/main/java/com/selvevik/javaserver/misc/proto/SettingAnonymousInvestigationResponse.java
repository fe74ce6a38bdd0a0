/*
 * Wire protobuf response with a required int32 ret and two optional boolean flags under tags 3 and
 * 4, the same tags the matching request uses for these settings. Builder collects the values and
 * build() checks only ret before the private constructor delegates to the public one. equals and
 * hashCode cover all three fields, and the hash is cached in the inherited field.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SettingAnonymousInvestigationResponse extends Message {

  private static final long serialVersionUID = 0L;
  public static final Integer DEFAULT_RET = 0;
  /**
   * These defaults are not applied by the constructors, so unset flags stay null after build().
   */
  public static final Boolean DEFAULT_MUTENOTIFICATION = false;
  public static final Boolean DEFAULT_RECEIVEMESSAGES = false;

  @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
  public final Integer ret;

  /**
   * Optional, so the flag can be null; unboxing it straight into a boolean would throw
   * NullPointerException.
   */
  @ProtoField(tag = 3, type = Datatype.BOOL)
  public final Boolean muteNotification;

  @ProtoField(tag = 4, type = Datatype.BOOL)
  public final Boolean receiveMessages;

  public SettingAnonymousInvestigationResponse(Integer ret, Boolean muteNotification, Boolean receiveMessages) {
    this.ret = ret;
    this.muteNotification = muteNotification;
    this.receiveMessages = receiveMessages;
  }

  private SettingAnonymousInvestigationResponse(Builder builder) {
    this(builder.ret, builder.muteNotification, builder.receiveMessages);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof SettingAnonymousInvestigationResponse)) return false;
    SettingAnonymousInvestigationResponse other = (SettingAnonymousInvestigationResponse) o;
    return equals(ret, other.ret)
        && equals(muteNotification, other.muteNotification)
        && equals(receiveMessages, other.receiveMessages);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = ret != null ? ret.hashCode() : 0;
      result = result * 37 + (muteNotification != null ? muteNotification.hashCode() : 0);
      // Example with ret=0, mute=true, receive=false: 0, then 0*37+1231 = 1231, then 1231*37+1237
      // = 46784, which is cached.
      result = result * 37 + (receiveMessages != null ? receiveMessages.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<SettingAnonymousInvestigationResponse> {

    public Integer ret;
    public Boolean muteNotification;
    public Boolean receiveMessages;

    public Builder() {
    }

    public Builder(SettingAnonymousInvestigationResponse message) {
      super(message);
      // A null source leaves all three builder fields null.
      if (message == null) return;
      this.ret = message.ret;
      this.muteNotification = message.muteNotification;
      this.receiveMessages = message.receiveMessages;
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    public Builder muteNotification(Boolean muteNotification) {
      this.muteNotification = muteNotification;
      return this;
    }

    public Builder receiveMessages(Boolean receiveMessages) {
      this.receiveMessages = receiveMessages;
      return this;
    }

    @Override
    public SettingAnonymousInvestigationResponse build() {
      // Only ret is required here, so a builder with just ret set builds a message whose two flags
      // are null.
      checkRequiredFields();
      return new SettingAnonymousInvestigationResponse(this);
    }
  }
}
