/*
 * Protobuf enum of system sub-item kinds, with a single entry numbered 1, which getValue returns.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.ProtoEnum;

public enum ESysSubItemType
    implements ProtoEnum {
  ESysSubItemType_Recommend_Official(1);
  
  private final int value;

  private ESysSubItemType(int value) {
    this.value = value;
  }

  public int getValue() {
    return this.value;
  }
}
