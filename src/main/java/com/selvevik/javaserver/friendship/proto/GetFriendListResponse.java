/*
 * Immutable protobuf response holding a required INT32 ret and, at tag 2, a repeated list of
 * embedded BabaAccountPB messages. The constructor stores an unmodifiable copy of the list. The
 * builder takes its own mutable copy when it is seeded from a message and rejects lists that
 * contain null entries. build() requires ret before it constructs the message.
 */
package com.selvevik.javaserver.friendship.proto;

import com.selvevik.javaserver.accountapp.proto.BabaAccountPB;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetFriendListResponse extends Message {

  public static final Integer DEFAULT_RET = 0;
  /**
   * Empty default for friends, shared by every caller that uses the constant.
   */
  public static final List<BabaAccountPB> DEFAULT_FRIENDS = Collections.emptyList();

  private static final long serialVersionUID = 0L;

  @ProtoField(tag = 1, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
  public final Integer ret;

  /**
   * messageType names the element class, so each list entry is read and written as a BabaAccountPB
   * message.
   */
  @ProtoField(tag = 2, messageType = BabaAccountPB.class, label = Message.Label.REPEATED)
  public final List<BabaAccountPB> friends;

  public GetFriendListResponse(Integer ret, List<BabaAccountPB> friends) {
    this.ret = ret;
    this.friends = immutableCopyOf(friends);
  }

  private GetFriendListResponse(Builder builder) {
    this(builder.ret, builder.friends);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GetFriendListResponse)) return false;
    GetFriendListResponse o = (GetFriendListResponse) other;
    // List equality compares entries position by position, so it is sensitive to order.
    return equals(ret, o.ret)
        && equals(friends, o.friends);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = ret != null ? ret.hashCode() : 0;
      // A null list adds 1, which matches the hash of an empty list.
      result = result * 37 + (friends != null ? friends.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<GetFriendListResponse> {

    public Integer ret;
    public List<BabaAccountPB> friends;

    public Builder() {
    }

    public Builder(GetFriendListResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
      this.friends = copyOf(message.friends);
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    public Builder friends(List<BabaAccountPB> friends) {
      // Throws on a null element, so every entry in the built message is non-null.
      this.friends = checkForNulls(friends);
      return this;
    }

    @Override
    public GetFriendListResponse build() {
      checkRequiredFields();
      return new GetFriendListResponse(this);
    }
  }
}
