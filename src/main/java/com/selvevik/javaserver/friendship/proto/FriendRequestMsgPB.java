/*
 * Immutable protobuf message with required unsigned 64-bit ids at tags 1 and 2 and an optional
 * string desc at tag 3. Values are gathered on the nested Builder and frozen by build(), which
 * checks only the two ids, so desc may stay null. Equality and the lazily cached hash include all
 * three fields, and a null field counts as equal to another null.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class FriendRequestMsgPB extends Message {

  public static final Long DEFAULT_REQUESTUID = 0L;
  public static final Long DEFAULT_FRIENDUID = 0L;
  /**
   * Proto default for desc; an unset desc stays null in the object and does not take this value.
   */
  public static final String DEFAULT_DESC = "";

  private static final long serialVersionUID = 0L;

  @ProtoField(tag = 1, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
  public final Long requestUid;

  @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
  public final Long friendUid;

  @ProtoField(tag = 3, type = Message.Datatype.STRING)
  public final String desc;

  public FriendRequestMsgPB(Long requestUid, Long friendUid, String desc) {
    this.requestUid = requestUid;
    this.friendUid = friendUid;
    this.desc = desc;
  }

  private FriendRequestMsgPB(Builder builder) {
    this(builder.requestUid, builder.friendUid, builder.desc);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof FriendRequestMsgPB)) return false;
    FriendRequestMsgPB o = (FriendRequestMsgPB) other;
    return equals(requestUid, o.requestUid)
        && equals(friendUid, o.friendUid)
        && equals(desc, o.desc);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = requestUid != null ? requestUid.hashCode() : 0;
      result = result * 37 + (friendUid != null ? friendUid.hashCode() : 0);
      // A null desc adds 0. For example, ids 5 and 7 with no desc give (5*37+7)*37+0 = 7104.
      result = result * 37 + (desc != null ? desc.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<FriendRequestMsgPB> {

    public Long requestUid;
    public Long friendUid;
    public String desc;

    public Builder() {
    }

    /**
     * A null message leaves every field null, which gives an empty builder.
     */
    public Builder(FriendRequestMsgPB message) {
      super(message);
      if (message == null) return;
      this.requestUid = message.requestUid;
      this.friendUid = message.friendUid;
      this.desc = message.desc;
    }

    public Builder requestUid(Long requestUid) {
      this.requestUid = requestUid;
      return this;
    }

    public Builder friendUid(Long friendUid) {
      this.friendUid = friendUid;
      return this;
    }

    public Builder desc(String desc) {
      this.desc = desc;
      return this;
    }

    @Override
    public FriendRequestMsgPB build() {
      // Throws if either id is missing; desc is optional and is not checked.
      checkRequiredFields();
      return new FriendRequestMsgPB(this);
    }
  }
}
