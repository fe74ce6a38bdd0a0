/*
 * Immutable Wire protobuf request holding an optional MobRequestBase (tag 1), a required UINT64
 * uid (tag 2) and a required string ads_uuid (tag 3). A Builder is filled through chained setters,
 * and build() verifies that uid and ads_uuid are both set. The private constructor then copies the
 * values and passes the builder to setBuilder. equals and hashCode use all three fields, and the
 * hash is cached.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class WatchVideoAdsRequest extends Message {

  public static final Long   DEFAULT_UID = 0L;
  public static final String DEFAULT_ADS_UUID = "";

  private static final long serialVersionUID = 0L;

  @ProtoField(tag = 1)
  public final MobRequestBase baseinfo;

  @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
  public final Long           uid;

  /**
   * Required only means non-null: an empty string passes build(), and the format of ads_uuid is
   * not checked here.
   */
  @ProtoField(tag = 3, type = Datatype.STRING, label = Label.REQUIRED)
  public final String         ads_uuid;

  public WatchVideoAdsRequest(MobRequestBase baseinfo, Long uid, String ads_uuid) {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.ads_uuid = ads_uuid;
  }

  private WatchVideoAdsRequest(Builder builder) {
    this(builder.baseinfo, builder.uid, builder.ads_uuid);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this)
      return true;

    if (!(other instanceof WatchVideoAdsRequest))
      return false;

    final WatchVideoAdsRequest o = (WatchVideoAdsRequest) other;
    return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(ads_uuid, o.ads_uuid);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // An empty ads_uuid hashes as 0, the same as null, so the two cases differ only in equals.
      int hash = (baseinfo != null ? baseinfo.hashCode() : 0);
      hash = hash * 37 + (uid != null ? uid.hashCode() : 0);
      hash = hash * 37 + (ads_uuid != null ? ads_uuid.hashCode() : 0);
      hashCode = hash;
    }
    return hashCode;
  }

  public static final class Builder extends Message.Builder<WatchVideoAdsRequest> {
    public MobRequestBase baseinfo;
    public Long           uid;
    public String         ads_uuid;

    public Builder() {
      super();
    }

    public Builder(WatchVideoAdsRequest message) {
      super(message);
      if (message == null)
        return;
      this.baseinfo = message.baseinfo;
      this.uid = message.uid;
      this.ads_uuid = message.ads_uuid;
    }

    public Builder baseinfo(MobRequestBase baseinfo) {
      this.baseinfo = baseinfo;
      return this;
    }

    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }

    public Builder ads_uuid(String ads_uuid) {
      this.ads_uuid = ads_uuid;
      return this;
    }

    /**
     * build() can be called repeatedly on one builder; each call produces a new message from the
     * builder's current values.
     */
    @Override
    public WatchVideoAdsRequest build() {
      checkRequiredFields();
      return new WatchVideoAdsRequest(this);
    }
  }
}
