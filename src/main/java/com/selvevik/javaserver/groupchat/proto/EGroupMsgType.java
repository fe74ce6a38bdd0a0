/*
 * Protobuf enum of group message types whose wire numbers start at 50 and have gaps; getValue
 * returns each constant's number for encoding.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.ProtoEnum;

public enum EGroupMsgType implements ProtoEnum {
  EGroupMsgType_SysBase(50),
  EGroupMsgType_MemberEnter(51),
  EGroupMsgType_MemberLeave(52),
  EGroupMsgType_ModifyInfo(53),
  EGroupMsgType_AvatarChange(54),
  EGroupMsgType_LeaderChange(55),
  EGroupMsgType_GroupCreate(56),
  EGroupMsgType_VoipInvite(57),
  EGroupMsgType_VoipRoomState(58),
  EGroupMsgType_VoipMemberState(59),
  /**
   * Numbering jumps from 59 to 63 and from 63 to 68; the skipped numbers have no constant here.
   */
  EGroupMsgType_BanGroupMemberChange(63),
  EGroupMsgType_cancelSentMessage(68),
  EGroupMsgType_LeaderCancel(69);

  private final int value;

  EGroupMsgType(int value) {
    this.value = value;
  }

  @Override public int getValue() {
    return value;
  }
}
