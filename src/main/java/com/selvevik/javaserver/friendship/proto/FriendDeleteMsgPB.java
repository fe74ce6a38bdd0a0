/*
 * Immutable protobuf message holding two required unsigned 64-bit ids: requestUid at tag 1 and
 * friendUid at tag 2. The nested Builder collects them with chained setters, and build() refuses
 * to produce a message until both are set; the public constructor skips that check. Equality and
 * the cached hash cover only these two fields.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class FriendDeleteMsgPB extends Message {

  public static final Long DEFAULT_REQUESTUID = 0L;
  public static final Long DEFAULT_FRIENDUID = 0L;

  private static final long serialVersionUID = 0L;

  @ProtoField(tag = 1, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
  public final Long requestUid;

  @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
  public final Long friendUid;

  /**
   * Assigns without any check, so a message made here can hold null ids that build() would have
   * rejected.
   */
  public FriendDeleteMsgPB(Long requestUid, Long friendUid) {
    this.requestUid = requestUid;
    this.friendUid = friendUid;
  }

  private FriendDeleteMsgPB(Builder builder) {
    this(builder.requestUid, builder.friendUid);
    // Carries over the extra state Wire keeps on the builder, such as unknown fields, besides the
    // two ids.
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof FriendDeleteMsgPB)) return false;
    FriendDeleteMsgPB o = (FriendDeleteMsgPB) other;
    return equals(requestUid, o.requestUid)
        && equals(friendUid, o.friendUid);
  }

  @Override
  public int hashCode() {
    // A stored hash of 0 means it has not been computed yet. For example, requestUid 5 and
    // friendUid 7 give 5*37+7 = 192, which is kept for later calls.
    int result = hashCode;
    if (result == 0) {
      result = requestUid != null ? requestUid.hashCode() : 0;
      result = result * 37 + (friendUid != null ? friendUid.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<FriendDeleteMsgPB> {

    public Long requestUid;
    public Long friendUid;

    public Builder() {
    }

    public Builder(FriendDeleteMsgPB message) {
      super(message);
      if (message == null) return;
      this.requestUid = message.requestUid;
      this.friendUid = message.friendUid;
    }

    public Builder requestUid(Long requestUid) {
      this.requestUid = requestUid;
      return this;
    }

    public Builder friendUid(Long friendUid) {
      this.friendUid = friendUid;
      return this;
    }

    @Override
    public FriendDeleteMsgPB build() {
      // Throws while requestUid or friendUid is still null.
      checkRequiredFields();
      return new FriendDeleteMsgPB(this);
    }
  }
}
