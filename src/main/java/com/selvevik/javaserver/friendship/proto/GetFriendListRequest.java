/*
 * Immutable protobuf request with an optional embedded MobRequestBase at tag 1 and a required
 * unsigned 64-bit uid at tag 2. It has the same shape as the block-list request, but equals()
 * tests for this exact class, so the two never compare equal. Build it through the nested Builder
 * so that a missing uid is caught.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetFriendListRequest extends Message {

  public static final Long DEFAULT_UID = 0L;

  private static final long serialVersionUID = 0L;

  /**
   * No label is given and the type stays at its default, so baseinfo is an optional nested
   * message.
   */
  @ProtoField(tag = 1)
  public final MobRequestBase baseinfo;

  @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
  public final Long uid;

  /**
   * Assigns both fields directly; unlike build(), this path accepts a null uid.
   */
  public GetFriendListRequest(MobRequestBase baseinfo, Long uid) {
    this.baseinfo = baseinfo;
    this.uid = uid;
  }

  private GetFriendListRequest(Builder builder) {
    this(builder.baseinfo, builder.uid);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GetFriendListRequest)) return false;
    GetFriendListRequest o = (GetFriendListRequest) other;
    return equals(baseinfo, o.baseinfo)
        && equals(uid, o.uid);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // For example, a null baseinfo and uid 42 give 0*37 + 42 = 42.
      result = baseinfo != null ? baseinfo.hashCode() : 0;
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<GetFriendListRequest> {

    public MobRequestBase baseinfo;
    public Long uid;

    public Builder() {
    }

    public Builder(GetFriendListRequest message) {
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
    public GetFriendListRequest build() {
      // Throws when uid is null; baseinfo may stay unset.
      checkRequiredFields();
      return new GetFriendListRequest(this);
    }
  }
}
