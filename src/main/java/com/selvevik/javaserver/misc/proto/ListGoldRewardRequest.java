/*
 * Carries a request to list a user's gold rewards as an immutable Wire protobuf message, made of
 * an optional MobRequestBase header and a required user id. Callers fill a Builder and call build,
 * which checks that uid is set. The private constructor then copies both fields and attaches the
 * builder's unknown fields.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class ListGoldRewardRequest extends Message {

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_UID = 0L;

  /**
   * With no label the header is optional and may stay null; its message type comes from the
   * declared field type.
   */
  @ProtoField(tag = 1)
  public final MobRequestBase baseinfo;

  /**
   * 用户ID
   */
  @ProtoField(tag = 2, type = UINT64, label = REQUIRED)
  public final Long uid;

  public ListGoldRewardRequest(MobRequestBase baseinfo, Long uid) {
    this.baseinfo = baseinfo;
    this.uid = uid;
  }

  private ListGoldRewardRequest(Builder builder) {
    this(builder.baseinfo, builder.uid);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ListGoldRewardRequest)) return false;
    ListGoldRewardRequest other = (ListGoldRewardRequest) o;
    return equals(baseinfo, other.baseinfo)
        && equals(uid, other.uid);
  }

  @Override
  public int hashCode() {
    // The hash is cached like in the other messages, with 0 meaning "not computed". Example: a
    // null baseinfo and uid 5 give 0, then 0*37+5=5.
    int result = hashCode;
    if (result == 0) {
      result = baseinfo != null ? baseinfo.hashCode() : 0;
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ListGoldRewardRequest> {

    public MobRequestBase baseinfo;
    public Long uid;

    public Builder() {
    }

    public Builder(ListGoldRewardRequest message) {
      super(message);
      if (message == null) return;
      this.baseinfo = message.baseinfo;
      this.uid = message.uid;
    }

    public Builder baseinfo(MobRequestBase baseinfo) {
      this.baseinfo = baseinfo;
      return this;
    }

    /**
     * 用户ID
     */
    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }

    @Override
    public ListGoldRewardRequest build() {
      // Throws when uid is null; a missing baseinfo is accepted.
      checkRequiredFields();
      return new ListGoldRewardRequest(this);
    }
  }
}
