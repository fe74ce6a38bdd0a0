/*
 * Lists three protobuf enum constants whose wire numbers, 1 to 3, are what getValue() returns.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.ProtoEnum;

public enum FriendWithoutContactMsgType implements ProtoEnum {
  FriendWithoutContactMsgType_FriendRequest(1),
  FriendWithoutContactMsgType_FriendAccept(2),
  FriendWithoutContactMsgType_FriendDelete(3);

  private final int value;

  private FriendWithoutContactMsgType(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return value;
  }
}
