/*
 * Asks to unblock a contact as a Wire message holding optional base info and two required UINT64
 * ids, uid and friend. Builder sets the fields, and build() checks that both ids are present. The
 * private constructor then passes them to the public one, which assigns them unchecked. Equality
 * and the cached hash cover all three fields.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class UnblockContactRequest extends Message {

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_UID = 0L;
  public static final Long DEFAULT_FRIEND = 0L;

  @ProtoField(tag = 1)
  public final MobRequestBase baseinfo;

  @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
  public final Long uid;

  /**
   * Held in a signed Long, so ids at or above 2^63 read as negative.
   */
  @ProtoField(tag = 3, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
  public final Long friend;

  public UnblockContactRequest(MobRequestBase baseinfo, Long uid, Long friend) {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.friend = friend;
  }

  private UnblockContactRequest(Builder builder) {
    this(builder.baseinfo, builder.uid, builder.friend);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof UnblockContactRequest)) return false;
    UnblockContactRequest other = (UnblockContactRequest) o;
    return equals(baseinfo, other.baseinfo)
        && equals(uid, other.uid)
        && equals(friend, other.friend);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Example: null baseinfo, uid 7 and friend 9 give 0, then 0*37+7 = 7, then 7*37+9 = 268,
      // since small Long values hash to themselves.
      result = baseinfo != null ? baseinfo.hashCode() : 0;
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      result = result * 37 + (friend != null ? friend.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<UnblockContactRequest> {

    public MobRequestBase baseinfo;
    public Long uid;
    public Long friend;

    public Builder() {
    }

    public Builder(UnblockContactRequest message) {
      super(message);
      if (message == null) return;
      this.baseinfo = message.baseinfo;
      this.uid = message.uid;
      this.friend = message.friend;
    }

    public Builder baseinfo(MobRequestBase baseinfo) {
      this.baseinfo = baseinfo;
      return this;
    }

    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }

    public Builder friend(Long friend) {
      this.friend = friend;
      return this;
    }

    @Override
    public UnblockContactRequest build() {
      // Fails fast when uid or friend was never set, before any message exists.
      checkRequiredFields();
      return new UnblockContactRequest(this);
    }
  }
}
