/*
 * Protobuf enum of voip call actions, numbered 0 to 14 with no gaps; getValue returns the number
 * carried in encoded messages.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.ProtoEnum;

public enum EVoipActionType
    implements ProtoEnum {
  /**
   * Encoded messages store the number, not the name, so a new action needs a fresh number.
   */
  EVoipActionType_Issued(0),
  EVoipActionType_Cancel(1),
  EVoipActionType_Accept(2),
  EVoipActionType_Reject(3),
  EVoipActionType_Close(4),
  EVoipActionType_Busy(5),
  EVoipActionType_SysError(6),
  EVoipActionType_DeviceError(7),
  EVoipActionType_OneWay_Friendship(8),
  EVoipActionType_RtcMsg(9),
  EVoipActionType_TimeCount(10),
  EVoipActionType_NetSwitch(11),
  EVoipActionType_NetSwitchSuccess(12),
  EVoipActionType_SwitchToVoice(13),
  EVoipActionType_HalfConnected(14);

  private final int value;

  private EVoipActionType(int value) {
    this.value = value;
  }

  public int getValue() {
    return this.value;
  }
}
