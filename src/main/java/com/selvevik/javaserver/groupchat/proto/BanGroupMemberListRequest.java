/*
 * Immutable protobuf request naming a caller uid, a group gid and a repeated list of banned uids.
 * Callers fill the Builder, and build() checks that uid and gid are set before the private
 * constructor stores an immutable copy of the list and takes the builder's unknown fields via
 * setBuilder. equals compares all three fields, and hashCode folds them into one cached value.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class BanGroupMemberListRequest extends Message {

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_UID = 0L;
  public static final Long DEFAULT_GID = 0L;
  public static final List<Long> DEFAULT_BANNEDUIDS = Collections.emptyList();

  @ProtoField(tag = 2, type = UINT64, label = REQUIRED)
  public final Long uid;

  @ProtoField(tag = 3, type = UINT64, label = REQUIRED)
  public final Long gid;

  @ProtoField(tag = 4, type = UINT64, label = REPEATED)
  public final List<Long> bannedUids;

  public BanGroupMemberListRequest(Long uid, Long gid, List<Long> bannedUids) {
    this.uid = uid;
    this.gid = gid;
    // The stored list is an unmodifiable copy, so later changes to the caller's list cannot alter
    // this message.
    this.bannedUids = immutableCopyOf(bannedUids);
  }

  private BanGroupMemberListRequest(Builder builder) {
    this(builder.uid, builder.gid, builder.bannedUids);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof BanGroupMemberListRequest)) return false;
    BanGroupMemberListRequest other = (BanGroupMemberListRequest) o;
    return equals(uid, other.uid)
        && equals(gid, other.gid)
        && equals(bannedUids, other.bannedUids);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = uid != null ? uid.hashCode() : 0;
      result = result * 37 + (gid != null ? gid.hashCode() : 0);
      // A null list contributes 1 rather than 0. For example, uid 1, gid 2 and an empty list give
      // 1, then 1*37+2=39, then 39*37+1=1444, which is cached in the inherited field.
      result = result * 37 + (bannedUids != null ? bannedUids.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<BanGroupMemberListRequest> {

    public Long uid;
    public Long gid;
    public List<Long> bannedUids;

    public Builder() {
    }

    public Builder(BanGroupMemberListRequest message) {
      super(message);
      if (message == null) return;
      this.uid = message.uid;
      this.gid = message.gid;
      // The builder keeps its own copy of the list, so edits made through the builder do not reach
      // the source message.
      this.bannedUids = copyOf(message.bannedUids);
    }

    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }

    public Builder gid(Long gid) {
      this.gid = gid;
      return this;
    }

    public Builder bannedUids(List<Long> bannedUids) {
      // checkForNulls rejects a list containing a null element when it is set, not later during
      // encoding.
      this.bannedUids = checkForNulls(bannedUids);
      return this;
    }

    @Override
    public BanGroupMemberListRequest build() {
      checkRequiredFields();
      return new BanGroupMemberListRequest(this);
    }
  }
}
