/*
 * Defines an immutable Wire protobuf message with required uid, gid and roomid plus an optional
 * MobRequestBase and msgid. Unlike GroupVoipInviteRequest it also requires roomid, placed at tag
 * 4, which moves msgid to tag 5. The nested Builder gathers values and build() checks the three
 * required fields before calling the private constructor; equals and hashCode cover all five
 * fields, with the hash cached after its first computation.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class GroupVoipJoinRequest extends Message {

  private static final long serialVersionUID = 0L;

  /**
   * Defaults for the fields of the same name; unset fields hold null rather than these.
   */
  public static final Long DEFAULT_UID = 0L;
  public static final Long DEFAULT_GID = 0L;
  public static final String DEFAULT_ROOMID = "";
  public static final Long DEFAULT_MSGID = 0L;

  @ProtoField(tag = 1)
  public final MobRequestBase baseinfo;

  @ProtoField(tag = 2, type = UINT64, label = REQUIRED)
  public final Long uid;

  @ProtoField(tag = 3, type = UINT64, label = REQUIRED)
  public final Long gid;

  /**
   * REQUIRED, so build() fails while roomid is null, along with uid and gid.
   */
  @ProtoField(tag = 4, type = STRING, label = REQUIRED)
  public final String roomid;

  @ProtoField(tag = 5, type = UINT64)
  public final Long msgid;

  /**
   * Stores every value as passed with no checks, so this path accepts missing required fields that
   * build() would reject.
   */
  public GroupVoipJoinRequest(MobRequestBase baseinfo, Long uid, Long gid, String roomid, Long msgid) {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.gid = gid;
    this.roomid = roomid;
    this.msgid = msgid;
  }

  private GroupVoipJoinRequest(Builder builder) {
    this(builder.baseinfo, builder.uid, builder.gid, builder.roomid, builder.msgid);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GroupVoipJoinRequest)) return false;
    GroupVoipJoinRequest o = (GroupVoipJoinRequest) other;
    // Compares all five fields with the inherited two-argument equals helper, ending at the first
    // mismatch.
    return equals(baseinfo, o.baseinfo)
        && equals(uid, o.uid)
        && equals(gid, o.gid)
        && equals(roomid, o.roomid)
        && equals(msgid, o.msgid);
  }

  @Override
  public int hashCode() {
    // Zero in the cache means not computed yet. Example: uid=1, gid=2, rest null gives 0, 1, 39
    // after gid, 1443 after roomid and 53391 after msgid.
    int result = hashCode;
    if (result == 0) {
      int hashCode = baseinfo != null ? baseinfo.hashCode() : 0;
      hashCode = hashCode * 37 + (uid != null ? uid.hashCode() : 0);
      hashCode = hashCode * 37 + (gid != null ? gid.hashCode() : 0);
      hashCode = hashCode * 37 + (roomid != null ? roomid.hashCode() : 0);
      hashCode = hashCode * 37 + (msgid != null ? msgid.hashCode() : 0);
      result = hashCode;
      this.hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<GroupVoipJoinRequest> {

    public MobRequestBase baseinfo;
    public Long uid;
    public Long gid;
    public String roomid;
    public Long msgid;

    public Builder() {
    }

    /**
     * A null message leaves the builder empty after super(message); otherwise all five references
     * are copied over unchanged.
     */
    public Builder(GroupVoipJoinRequest message) {
      super(message);
      if (message == null) return;
      this.baseinfo = message.baseinfo;
      this.uid = message.uid;
      this.gid = message.gid;
      this.roomid = message.roomid;
      this.msgid = message.msgid;
    }

    public Builder baseinfo(MobRequestBase baseinfo) {
      this.baseinfo = baseinfo;
      return this;
    }

    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }

    public Builder gid(Long gid) {
      this.gid = gid;
      return this;
    }

    public Builder roomid(String roomid) {
      this.roomid = roomid;
      return this;
    }

    public Builder msgid(Long msgid) {
      this.msgid = msgid;
      return this;
    }

    @Override
    public GroupVoipJoinRequest build() {
      // Throws if uid, gid or roomid is still null.
      checkRequiredFields();
      return new GroupVoipJoinRequest(this);
    }
  }
}
