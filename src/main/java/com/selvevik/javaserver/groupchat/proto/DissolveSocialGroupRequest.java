/*
 * Immutable Wire message asking to dissolve a group: optional base info plus two required unsigned
 * ids, uid and gid. The Builder gathers the values, and build() refuses to create the message
 * while either id is null. Equality and the cached hash cover all three fields.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class DissolveSocialGroupRequest extends Message {

  private static final long serialVersionUID = 0L;
  public static final Long DEFAULT_UID = 0L;
  public static final Long DEFAULT_GID = 0L;
  /**
   * Optional, and the only field build() lets stay null.
   */
  @ProtoField(tag = 1) public final MobRequestBase baseinfo;

  @ProtoField(label = REQUIRED, tag = 2, type = UINT64) public final Long uid;

  @ProtoField(label = REQUIRED, tag = 3, type = UINT64) public final Long gid;

  public DissolveSocialGroupRequest(MobRequestBase baseinfo, Long uid, Long gid) {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.gid = gid;
  }

  private DissolveSocialGroupRequest(Builder builder) {
    this(builder.baseinfo, builder.uid, builder.gid);
    setBuilder(builder);
  }

  @Override public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof DissolveSocialGroupRequest)) return false;
    DissolveSocialGroupRequest other = (DissolveSocialGroupRequest) o;
    return equals(baseinfo, other.baseinfo)
        && equals(uid, other.uid)
        && equals(gid, other.gid);
  }

  @Override public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Example: with baseinfo null, uid 7 and gid 9, the result goes 0, then 0*37+7 = 7, then
      // 7*37+9 = 268, and 268 is cached.
      result = baseinfo != null ? baseinfo.hashCode() : 0;
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      result = result * 37 + (gid != null ? gid.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<DissolveSocialGroupRequest> {

    public MobRequestBase baseinfo;

    public Long uid;

    public Long gid;

    public Builder() {
    }

    /**
     * Copies all three references from an existing request; there are no list fields, so nothing
     * needs a deeper copy.
     */
    public Builder(DissolveSocialGroupRequest message) {
      super(message);
      if (message == null) return;
      this.baseinfo = message.baseinfo;
      this.uid = message.uid;
      this.gid = message.gid;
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

    @Override public DissolveSocialGroupRequest build() {
      // Fails if uid or gid is null.
      checkRequiredFields();
      return new DissolveSocialGroupRequest(this);
    }
  }
}
