/*
 * Protobuf enum of five kinds of social-group event notification, numbered 1 to 5; getValue
 * returns the number written on the wire.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.ProtoEnum;

public enum ESocialGroupEvntNtfType implements ProtoEnum {
  ESocialGroupEvntNtfType_AuditCreateGroupApply(1),
  ESocialGroupEvntNtfType_ApplyJoinGroup(2),
  ESocialGroupEvntNtfType_AuditJoinGroupApply(3),
  ESocialGroupEvntNtfType_SocialGroupInfoChange(4),
  ESocialGroupEvntNtfType_DissolveSocialGroup(5);

  private final int value;

  ESocialGroupEvntNtfType(int value) {
    this.value = value;
  }

  @Override public int getValue() {
    return value;
  }
}
