/*
 * Plain int constants with the same numbers as the EGroupMsgType enum, for places that need a raw
 * int, such as a switch label.
 */
package com.selvevik.javaserver.groupchat.proto;

public interface EGroupMsgTypeValue {
  int AvatarChange = 54;

  int BanGroupMemberChange = 63;

  int CancelSentMessage = 68;

  int GroupCreate = 56;

  int LeaderCancel = 69;

  int LeaderChange = 55;

  int MemberEnter = 51;

  int MemberLeave = 52;

  int ModifyInfo = 53;

  int SysBase = 50;

  int VoipInvite = 57;

  int VoipMemberState = 59;

  int VoipRoomState = 58;
}
