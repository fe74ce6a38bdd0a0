/*
 * Reports one phone number from a call log as a Wire message with final fields: optional base
 * info, a required uid and a required phone string. Builder gathers them, and build() checks both
 * required fields. The private constructor then hands them to the public one, which assigns them
 * unchecked. Equality and the cached hash cover all three fields.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class UploadPhoneCallLogRequest extends Message {

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_UID = 0L;
  /**
   * These defaults are for reference only; neither constructor fills them in.
   */
  public static final String DEFAULT_PHONE = "";

  @ProtoField(tag = 1)
  public final MobRequestBase baseinfo;

  @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
  public final Long uid;

  @ProtoField(tag = 3, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
  public final String phone;

  public UploadPhoneCallLogRequest(MobRequestBase baseinfo, Long uid, String phone) {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.phone = phone;
  }

  /**
   * The builder's values go through the public constructor, then the builder is handed to the
   * Message base.
   */
  private UploadPhoneCallLogRequest(Builder builder) {
    this(builder.baseinfo, builder.uid, builder.phone);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof UploadPhoneCallLogRequest)) return false;
    UploadPhoneCallLogRequest other = (UploadPhoneCallLogRequest) o;
    return equals(baseinfo, other.baseinfo)
        && equals(uid, other.uid)
        && equals(phone, other.phone);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Example: null baseinfo, uid 2 and phone "5" (hash 53) give 0, then 2, then 2*37+53 = 127.
      result = baseinfo != null ? baseinfo.hashCode() : 0;
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      result = result * 37 + (phone != null ? phone.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<UploadPhoneCallLogRequest> {

    public MobRequestBase baseinfo;
    public Long uid;
    public String phone;

    public Builder() {
    }

    /**
     * Copies all three fields from an existing message; passing null returns an empty builder.
     */
    public Builder(UploadPhoneCallLogRequest message) {
      super(message);
      if (message == null) return;
      this.baseinfo = message.baseinfo;
      this.uid = message.uid;
      this.phone = message.phone;
    }

    public Builder baseinfo(MobRequestBase baseinfo) {
      this.baseinfo = baseinfo;
      return this;
    }

    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }

    public Builder phone(String phone) {
      this.phone = phone;
      return this;
    }

    @Override
    public UploadPhoneCallLogRequest build() {
      // Fails for a builder missing uid or phone.
      checkRequiredFields();
      return new UploadPhoneCallLogRequest(this);
    }
  }
}
