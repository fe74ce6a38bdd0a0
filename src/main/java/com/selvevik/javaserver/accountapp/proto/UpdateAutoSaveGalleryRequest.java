/*
 * Describes a request that turns the gallery auto-save setting on or off for one user, as an
 * immutable Wire protobuf message. It has an optional MobRequestBase in tag 1, a required uint64
 * uid in tag 2 and a required bool enable in tag 3. The nested Builder gathers values through
 * chained setters, and build() checks the required fields. The private constructor then copies
 * them, and setBuilder carries over any unknown fields.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class UpdateAutoSaveGalleryRequest extends Message {

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_UID = 0L;
  public static final Boolean DEFAULT_ENABLE = false;

  @ProtoField(tag = 1)
  public final MobRequestBase baseinfo;

  @ProtoField(tag = 2, type = UINT64, label = REQUIRED)
  public final Long uid;

  /**
   * No default is applied here: a message made through the public constructor with a null enable
   * keeps null rather than DEFAULT_ENABLE.
   */
  @ProtoField(tag = 3, type = BOOL, label = REQUIRED)
  public final Boolean enable;

  public UpdateAutoSaveGalleryRequest(MobRequestBase baseinfo, Long uid, Boolean enable) {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.enable = enable;
  }

  private UpdateAutoSaveGalleryRequest(Builder builder) {
    this(builder.baseinfo, builder.uid, builder.enable);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof UpdateAutoSaveGalleryRequest)) return false;
    UpdateAutoSaveGalleryRequest o = (UpdateAutoSaveGalleryRequest) other;
    return equals(baseinfo, o.baseinfo)
        && equals(uid, o.uid)
        && equals(enable, o.enable);
  }

  @Override
  public int hashCode() {
    // Example with a null baseinfo, uid 2 and enable false: the hash goes 0, then 2, then 2*37 +
    // 1237 = 1311.
    int result = hashCode;
    if (result == 0) {
      result = baseinfo != null ? baseinfo.hashCode() : 0;
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      result = result * 37 + (enable != null ? enable.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<UpdateAutoSaveGalleryRequest> {

    public MobRequestBase baseinfo;
    public Long uid;
    public Boolean enable;

    public Builder() {
    }

    /**
     * Copies each field reference from an existing message so that one or two fields can be
     * changed before rebuilding; a null message leaves all fields null.
     */
    public Builder(UpdateAutoSaveGalleryRequest message) {
      super(message);
      if (message == null) return;
      this.baseinfo = message.baseinfo;
      this.uid = message.uid;
      this.enable = message.enable;
    }

    public Builder baseinfo(MobRequestBase baseinfo) {
      this.baseinfo = baseinfo;
      return this;
    }

    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }

    public Builder enable(Boolean enable) {
      this.enable = enable;
      return this;
    }

    @Override
    public UpdateAutoSaveGalleryRequest build() {
      checkRequiredFields();
      return new UpdateAutoSaveGalleryRequest(this);
    }
  }
}
