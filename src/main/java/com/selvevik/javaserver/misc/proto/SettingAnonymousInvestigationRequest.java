/*
 * Wire protobuf request that sets two boolean preferences for a uid. It carries an optional
 * baseinfo, a required uid and the required muteNotification and receiveMessages flags. Builder
 * setters feed build(), which checks the required fields and reaches the public constructor
 * through the private one. equals and hashCode cover all four fields.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class SettingAnonymousInvestigationRequest extends Message {

  private static final long serialVersionUID = 0L;
  public static final Long DEFAULT_UID = 0L;
  /**
   * The false defaults are not applied by the constructors. Since both flags are required, build()
   * fails unless each is set explicitly, even when the wanted value is false.
   */
  public static final Boolean DEFAULT_MUTENOTIFICATION = false;
  public static final Boolean DEFAULT_RECEIVEMESSAGES = false;

  @ProtoField(tag = 1)
  public final MobRequestBase baseinfo;

  @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
  public final Long uid;

  /**
   * Held as a boxed Boolean, so a message built through the public constructor can still carry
   * null here.
   */
  @ProtoField(tag = 3, type = Datatype.BOOL, label = Label.REQUIRED)
  public final Boolean muteNotification;

  @ProtoField(tag = 4, type = Datatype.BOOL, label = Label.REQUIRED)
  public final Boolean receiveMessages;

  public SettingAnonymousInvestigationRequest(MobRequestBase baseinfo, Long uid, Boolean muteNotification, Boolean receiveMessages) {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.muteNotification = muteNotification;
    this.receiveMessages = receiveMessages;
  }

  private SettingAnonymousInvestigationRequest(Builder builder) {
    // The private constructor delegates so that field assignment stays in one place, then passes
    // the builder on to the Message base.
    this(builder.baseinfo, builder.uid, builder.muteNotification, builder.receiveMessages);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof SettingAnonymousInvestigationRequest)) return false;
    SettingAnonymousInvestigationRequest other = (SettingAnonymousInvestigationRequest) o;
    return equals(baseinfo, other.baseinfo)
        && equals(uid, other.uid)
        && equals(muteNotification, other.muteNotification)
        && equals(receiveMessages, other.receiveMessages);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = baseinfo != null ? baseinfo.hashCode() : 0;
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      // Boolean hashes are 1231 for true and 1237 for false. Example with uid=1, mute=true,
      // receive=false: 0, then 1, then 1*37+1231 = 1268, then 1268*37+1237 = 48153.
      result = result * 37 + (muteNotification != null ? muteNotification.hashCode() : 0);
      result = result * 37 + (receiveMessages != null ? receiveMessages.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<SettingAnonymousInvestigationRequest> {

    public MobRequestBase baseinfo;
    public Long uid;
    public Boolean muteNotification;
    public Boolean receiveMessages;

    public Builder() {
    }

    public Builder(SettingAnonymousInvestigationRequest message) {
      super(message);
      // A null source leaves an empty builder, whose build() then fails on the required fields.
      if (message == null) return;
      this.baseinfo = message.baseinfo;
      this.uid = message.uid;
      this.muteNotification = message.muteNotification;
      this.receiveMessages = message.receiveMessages;
    }

    public Builder baseinfo(MobRequestBase baseinfo) {
      this.baseinfo = baseinfo;
      return this;
    }

    public Builder uid(Long uid) {
      this.uid = uid;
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
    public SettingAnonymousInvestigationRequest build() {
      // Fails when uid or either flag is null.
      checkRequiredFields();
      return new SettingAnonymousInvestigationRequest(this);
    }
  }
}
