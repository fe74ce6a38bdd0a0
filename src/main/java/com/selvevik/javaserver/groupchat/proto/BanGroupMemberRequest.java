/*
 * Immutable protobuf request with three required uint64 ids (uid, gid and bannedUid) and three
 * optional values: two booleans and a uint64 bannedUntil. Each Builder setter returns the builder
 * so calls can be chained. build() checks the three ids and passes the builder to the private
 * constructor, which delegates to the public one and then takes the builder's unknown fields.
 * equals requires all six fields to match, and hashCode combines them in declaration order into a
 * value cached on first use.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class BanGroupMemberRequest extends Message {

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_UID = 0L;
  public static final Long DEFAULT_GID = 0L;
  public static final Long DEFAULT_BANNEDUID = 0L;
  /**
   * Although these defaults are declared, the constructor stores whatever it is given, so an unset
   * canReadMsg, canSendMsg or bannedUntil is null in the message rather than false or 0.
   */
  public static final Boolean DEFAULT_CANREADMSG = false;
  public static final Boolean DEFAULT_CANSENDMSG = false;
  public static final Long DEFAULT_BANNEDUNTIL = 0L;

  @ProtoField(tag = 2, type = UINT64, label = REQUIRED)
  public final Long uid;

  @ProtoField(tag = 3, type = UINT64, label = REQUIRED)
  public final Long gid;

  @ProtoField(tag = 4, type = UINT64, label = REQUIRED)
  public final Long bannedUid;

  @ProtoField(tag = 5, type = BOOL)
  public final Boolean canReadMsg;

  @ProtoField(tag = 6, type = BOOL)
  public final Boolean canSendMsg;

  /**
   * Fields are identified on the wire by tag, not by position, so the gap after tag 6 does not
   * matter, but the number 10 must not change.
   */
  @ProtoField(tag = 10, type = UINT64)
  public final Long bannedUntil;

  public BanGroupMemberRequest(Long uid, Long gid, Long bannedUid, Boolean canReadMsg, Boolean canSendMsg, Long bannedUntil) {
    this.uid = uid;
    this.gid = gid;
    this.bannedUid = bannedUid;
    this.canReadMsg = canReadMsg;
    this.canSendMsg = canSendMsg;
    this.bannedUntil = bannedUntil;
  }

  private BanGroupMemberRequest(Builder builder) {
    // The argument order must match the public constructor's parameters. Four of the values are
    // Long and two are Boolean, so swapping two arguments of the same type would still compile.
    this(builder.uid, builder.gid, builder.bannedUid, builder.canReadMsg, builder.canSendMsg, builder.bannedUntil);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof BanGroupMemberRequest)) return false;
    BanGroupMemberRequest other = (BanGroupMemberRequest) o;
    return equals(uid, other.uid)
        && equals(gid, other.gid)
        && equals(bannedUid, other.bannedUid)
        && equals(canReadMsg, other.canReadMsg)
        && equals(canSendMsg, other.canSendMsg)
        && equals(bannedUntil, other.bannedUntil);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Each step multiplies by 37 before adding the next field, so the result depends on field
      // order. For example, uid 1, gid 2 and bannedUid 3 with the other fields null give 1, 39,
      // 1446, then 53502, 1979574 and finally 73244238.
      result = uid != null ? uid.hashCode() : 0;
      result = result * 37 + (gid != null ? gid.hashCode() : 0);
      result = result * 37 + (bannedUid != null ? bannedUid.hashCode() : 0);
      result = result * 37 + (canReadMsg != null ? canReadMsg.hashCode() : 0);
      result = result * 37 + (canSendMsg != null ? canSendMsg.hashCode() : 0);
      result = result * 37 + (bannedUntil != null ? bannedUntil.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<BanGroupMemberRequest> {

    public Long uid;
    public Long gid;
    public Long bannedUid;
    public Boolean canReadMsg;
    public Boolean canSendMsg;
    public Long bannedUntil;

    public Builder() {
    }

    public Builder(BanGroupMemberRequest message) {
      super(message);
      if (message == null) return;
      this.uid = message.uid;
      this.gid = message.gid;
      this.bannedUid = message.bannedUid;
      this.canReadMsg = message.canReadMsg;
      this.canSendMsg = message.canSendMsg;
      this.bannedUntil = message.bannedUntil;
    }

    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }

    public Builder gid(Long gid) {
      this.gid = gid;
      return this;
    }

    public Builder bannedUid(Long bannedUid) {
      this.bannedUid = bannedUid;
      return this;
    }

    public Builder canReadMsg(Boolean canReadMsg) {
      this.canReadMsg = canReadMsg;
      return this;
    }

    public Builder canSendMsg(Boolean canSendMsg) {
      this.canSendMsg = canSendMsg;
      return this;
    }

    public Builder bannedUntil(Long bannedUntil) {
      this.bannedUntil = bannedUntil;
      return this;
    }

    @Override
    public BanGroupMemberRequest build() {
      checkRequiredFields();
      return new BanGroupMemberRequest(this);
    }
  }
}
