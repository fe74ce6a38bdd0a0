/*
 * Immutable protobuf request made of an optional nested MobRequestBase message at tag 1 and a
 * required unsigned 64-bit uid at tag 2. The nested Builder collects both, and build() rejects the
 * message while uid is null but lets baseinfo be absent. Equality and the cached hash cover both
 * fields.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetBlockListRequest extends Message {

  public static final Long DEFAULT_UID = 0L;

  private static final long serialVersionUID = 0L;

  /**
   * The annotation's type is left at its default, a message, so baseinfo is encoded as a nested
   * MobRequestBase. It has no label, which makes it optional.
   */
  @ProtoField(tag = 1)
  public final MobRequestBase baseinfo;

  @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
  public final Long uid;

  public GetBlockListRequest(MobRequestBase baseinfo, Long uid) {
    this.baseinfo = baseinfo;
    this.uid = uid;
  }

  private GetBlockListRequest(Builder builder) {
    this(builder.baseinfo, builder.uid);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GetBlockListRequest)) return false;
    GetBlockListRequest o = (GetBlockListRequest) other;
    return equals(baseinfo, o.baseinfo)
        && equals(uid, o.uid);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // A null baseinfo contributes 0, so in that case the hash depends only on uid.
      result = baseinfo != null ? baseinfo.hashCode() : 0;
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<GetBlockListRequest> {

    public MobRequestBase baseinfo;
    public Long uid;

    public Builder() {
    }

    public Builder(GetBlockListRequest message) {
      super(message);
      if (message == null) return;
      this.baseinfo = message.baseinfo;
      this.uid = message.uid;
    }

    public Builder baseinfo(MobRequestBase baseinfo) {
      this.baseinfo = baseinfo;
      return this;
    }

    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }

    @Override
    public GetBlockListRequest build() {
      // Throws when uid is missing.
      checkRequiredFields();
      return new GetBlockListRequest(this);
    }
  }
}
