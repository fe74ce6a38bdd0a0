/*
 * Defines an immutable Wire protobuf message with an optional MobRequestBase, two required
 * unsigned 64-bit ids uid and gid, and an optional msgid. The nested Builder collects values and
 * build() checks uid and gid before calling the private constructor. equals and hashCode cover all
 * four fields, with the hash cached after its first computation.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class GroupVoipInviteRequest extends Message {

  private static final long serialVersionUID = 0L;

  /**
   * Defaults for the fields named alike; unset fields hold null, not these values.
   */
  public static final Long DEFAULT_UID = 0L;
  public static final Long DEFAULT_GID = 0L;
  public static final Long DEFAULT_MSGID = 0L;

  @ProtoField(tag = 1)
  public final MobRequestBase baseinfo;

  /**
   * uid and gid are REQUIRED, so build() fails while either is null; the public constructor does
   * not check them.
   */
  @ProtoField(tag = 2, type = UINT64, label = REQUIRED)
  public final Long uid;

  @ProtoField(tag = 3, type = UINT64, label = REQUIRED)
  public final Long gid;

  @ProtoField(tag = 4, type = UINT64)
  public final Long msgid;

  public GroupVoipInviteRequest(MobRequestBase baseinfo, Long uid, Long gid, Long msgid) {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.gid = gid;
    this.msgid = msgid;
  }

  private GroupVoipInviteRequest(Builder builder) {
    this(builder.baseinfo, builder.uid, builder.gid, builder.msgid);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GroupVoipInviteRequest)) return false;
    GroupVoipInviteRequest o = (GroupVoipInviteRequest) other;
    return equals(baseinfo, o.baseinfo)
        && equals(uid, o.uid)
        && equals(gid, o.gid)
        && equals(msgid, o.msgid);
  }

  @Override
  public int hashCode() {
    // Zero in the cache means not yet computed. Example: only uid=1 set gives 0, then 1, then 37
    // after gid, then 1369 after msgid; with every field null the result stays 0 and is recomputed
    // on each call.
    int result = hashCode;
    if (result == 0) {
      int hashCode = baseinfo != null ? baseinfo.hashCode() : 0;
      hashCode = hashCode * 37 + (uid != null ? uid.hashCode() : 0);
      hashCode = hashCode * 37 + (gid != null ? gid.hashCode() : 0);
      hashCode = hashCode * 37 + (msgid != null ? msgid.hashCode() : 0);
      result = hashCode;
      this.hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<GroupVoipInviteRequest> {

    public MobRequestBase baseinfo;
    public Long uid;
    public Long gid;
    public Long msgid;

    public Builder() {
    }

    /**
     * With a null message only super(message) runs and the builder starts empty; otherwise all
     * four references are taken over unchanged.
     */
    public Builder(GroupVoipInviteRequest message) {
      super(message);
      if (message == null) return;
      this.baseinfo = message.baseinfo;
      this.uid = message.uid;
      this.gid = message.gid;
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

    public Builder msgid(Long msgid) {
      this.msgid = msgid;
      return this;
    }

    @Override
    public GroupVoipInviteRequest build() {
      // Throws if uid or gid is still null.
      checkRequiredFields();
      return new GroupVoipInviteRequest(this);
    }
  }
}
