/*
 * Describes a request to change one automatic-download setting for a user, as an immutable Wire
 * protobuf message. It has an optional MobRequestBase in tag 1 and three required values in tags 2
 * to 4: the uint64 uid and the int32 settingType and autoDownloadOption. The nested Builder
 * collects values through chained setters, and build() checks the required ones before the private
 * constructor copies them and setBuilder keeps unknown fields. Equality and the cached hash cover
 * all four fields.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class UpdateAutodownloadOptionRequest extends Message {

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_UID = 0L;
  public static final Integer DEFAULT_SETTINGTYPE = 0;
  public static final Integer DEFAULT_AUTODOWNLOADOPTION = 0;

  @ProtoField(tag = 1)
  public final MobRequestBase baseinfo;

  @ProtoField(tag = 2, type = UINT64, label = REQUIRED)
  public final Long uid;

  /**
   * Both ints are carried as plain numbers; nothing here limits their range or checks which
   * combinations are meaningful.
   */
  @ProtoField(tag = 3, type = INT32, label = REQUIRED)
  public final Integer settingType;

  @ProtoField(tag = 4, type = INT32, label = REQUIRED)
  public final Integer autoDownloadOption;

  public UpdateAutodownloadOptionRequest(MobRequestBase baseinfo, Long uid, Integer settingType, Integer autoDownloadOption) {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.settingType = settingType;
    this.autoDownloadOption = autoDownloadOption;
  }

  private UpdateAutodownloadOptionRequest(Builder builder) {
    // setBuilder runs only after every field is assigned, and it attaches the builder's unknown
    // fields to this message.
    this(builder.baseinfo, builder.uid, builder.settingType, builder.autoDownloadOption);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof UpdateAutodownloadOptionRequest)) return false;
    UpdateAutodownloadOptionRequest o = (UpdateAutodownloadOptionRequest) other;
    return equals(baseinfo, o.baseinfo)
        && equals(uid, o.uid)
        && equals(settingType, o.settingType)
        && equals(autoDownloadOption, o.autoDownloadOption);
  }

  @Override
  public int hashCode() {
    // Example with a null baseinfo, uid 1, settingType 2 and autoDownloadOption 3: the hash goes
    // 0, then 1, then 1*37 + 2 = 39, then 39*37 + 3 = 1446. Field order matters, because swapping
    // settingType and autoDownloadOption gives 1482 instead.
    int result = hashCode;
    if (result == 0) {
      result = baseinfo != null ? baseinfo.hashCode() : 0;
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      result = result * 37 + (settingType != null ? settingType.hashCode() : 0);
      result = result * 37 + (autoDownloadOption != null ? autoDownloadOption.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<UpdateAutodownloadOptionRequest> {

    public MobRequestBase baseinfo;
    public Long uid;
    public Integer settingType;
    public Integer autoDownloadOption;

    public Builder() {
    }

    public Builder(UpdateAutodownloadOptionRequest message) {
      super(message);
      if (message == null) return;
      this.baseinfo = message.baseinfo;
      this.uid = message.uid;
      this.settingType = message.settingType;
      this.autoDownloadOption = message.autoDownloadOption;
    }

    public Builder baseinfo(MobRequestBase baseinfo) {
      this.baseinfo = baseinfo;
      return this;
    }

    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }

    public Builder settingType(Integer settingType) {
      this.settingType = settingType;
      return this;
    }

    public Builder autoDownloadOption(Integer autoDownloadOption) {
      this.autoDownloadOption = autoDownloadOption;
      return this;
    }

    @Override
    public UpdateAutodownloadOptionRequest build() {
      // Throws IllegalStateException if uid, settingType or autoDownloadOption is null.
      checkRequiredFields();
      return new UpdateAutodownloadOptionRequest(this);
    }
  }
}
