/*
 * Describes a request to switch an alert setting on or off for one user, as an immutable Wire
 * protobuf message. It has an optional MobRequestBase header in tag 1 and required uid and
 * enable_alert values in tags 2 and 3. Callers fill the nested Builder through its chained setters
 * and call build(), which rejects missing required fields. The private constructor then copies the
 * values, and setBuilder keeps any unknown fields carried by the builder.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class UpdateAlertRequest extends Message {

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_UID = 0L;
  public static final Boolean DEFAULT_ENABLE_ALERT = false;

  @ProtoField(tag = 1)
  public final MobRequestBase baseinfo;

  /**
   * The field is declared UINT64 but held in a signed Long, so ids above Long.MAX_VALUE appear
   * negative in Java.
   */
  @ProtoField(tag = 2, type = UINT64, label = REQUIRED)
  public final Long uid;

  @ProtoField(tag = 3, type = BOOL, label = REQUIRED)
  public final Boolean enable_alert;

  public UpdateAlertRequest(MobRequestBase baseinfo, Long uid, Boolean enable_alert) {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.enable_alert = enable_alert;
  }

  private UpdateAlertRequest(Builder builder) {
    this(builder.baseinfo, builder.uid, builder.enable_alert);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof UpdateAlertRequest)) return false;
    UpdateAlertRequest o = (UpdateAlertRequest) other;
    return equals(baseinfo, o.baseinfo)
        && equals(uid, o.uid)
        && equals(enable_alert, o.enable_alert);
  }

  @Override
  public int hashCode() {
    // Example with a null baseinfo, uid 5 and enable_alert true: the hash starts at 0, then 0*37 +
    // 5 = 5, then 5*37 + 1231 = 1416. A Boolean hashes to 1231 for true and 1237 for false.
    int result = hashCode;
    if (result == 0) {
      result = baseinfo != null ? baseinfo.hashCode() : 0;
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      result = result * 37 + (enable_alert != null ? enable_alert.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<UpdateAlertRequest> {

    public MobRequestBase baseinfo;
    public Long uid;
    public Boolean enable_alert;

    public Builder() {
    }

    public Builder(UpdateAlertRequest message) {
      super(message);
      if (message == null) return;
      this.baseinfo = message.baseinfo;
      this.uid = message.uid;
      this.enable_alert = message.enable_alert;
    }

    public Builder baseinfo(MobRequestBase baseinfo) {
      this.baseinfo = baseinfo;
      return this;
    }

    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }

    public Builder enable_alert(Boolean enable_alert) {
      this.enable_alert = enable_alert;
      return this;
    }

    @Override
    public UpdateAlertRequest build() {
      // Throws IllegalStateException when uid or enable_alert is still null; baseinfo is optional
      // and may stay null.
      checkRequiredFields();
      return new UpdateAlertRequest(this);
    }
  }
}
