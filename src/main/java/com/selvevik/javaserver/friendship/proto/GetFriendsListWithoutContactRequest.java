/*
 * Immutable protobuf request with an optional embedded MobRequestBase at tag 1, a required
 * unsigned 64-bit uid at tag 2 and an optional unsigned 64-bit extra_info at tag 3. Fields are set
 * on the nested Builder through chained setters. build() insists only on uid, so baseinfo and
 * extra_info may both remain null. Equality and the lazily cached hash run over all three fields
 * in tag order.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetFriendsListWithoutContactRequest extends Message {

  public static final Long DEFAULT_UID = 0L;
  /**
   * Proto default for extra_info; an unset extra_info stays null in the object and is not replaced
   * by this 0.
   */
  public static final Long DEFAULT_EXTRA_INFO = 0L;

  private static final long serialVersionUID = 0L;

  @ProtoField(tag = 1)
  public final MobRequestBase baseinfo;

  @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
  public final Long uid;

  /**
   * Optional, so it may be absent. As a UINT64 it covers the full unsigned range, and values above
   * Long.MAX_VALUE appear negative in a Java Long.
   */
  @ProtoField(tag = 3, type = Message.Datatype.UINT64)
  public final Long extra_info;

  public GetFriendsListWithoutContactRequest(MobRequestBase baseinfo, Long uid, Long extra_info) {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.extra_info = extra_info;
  }

  private GetFriendsListWithoutContactRequest(Builder builder) {
    this(builder.baseinfo, builder.uid, builder.extra_info);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GetFriendsListWithoutContactRequest)) return false;
    GetFriendsListWithoutContactRequest o = (GetFriendsListWithoutContactRequest) other;
    return equals(baseinfo, o.baseinfo)
        && equals(uid, o.uid)
        && equals(extra_info, o.extra_info);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = baseinfo != null ? baseinfo.hashCode() : 0;
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      // For example, a null baseinfo, uid 3 and extra_info 2 give (0*37+3)*37+2 = 113.
      result = result * 37 + (extra_info != null ? extra_info.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<GetFriendsListWithoutContactRequest> {

    public MobRequestBase baseinfo;
    public Long uid;
    public Long extra_info;

    public Builder() {
    }

    /**
     * A null message leaves all three fields null, so build() would then fail on uid.
     */
    public Builder(GetFriendsListWithoutContactRequest message) {
      super(message);
      if (message == null) return;
      this.baseinfo = message.baseinfo;
      this.uid = message.uid;
      this.extra_info = message.extra_info;
    }

    public Builder baseinfo(MobRequestBase baseinfo) {
      this.baseinfo = baseinfo;
      return this;
    }

    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }

    public Builder extra_info(Long extra_info) {
      this.extra_info = extra_info;
      return this;
    }

    @Override
    public GetFriendsListWithoutContactRequest build() {
      // Throws while uid is null; the two optional fields are not checked.
      checkRequiredFields();
      return new GetFriendsListWithoutContactRequest(this);
    }
  }
}
