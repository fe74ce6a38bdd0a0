/*
 * Protobuf enum of voip route kinds whose numbering skips 1, so P2P is 2; getValue returns that
 * number for encoding.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.ProtoEnum;

public enum EVoipRouteType
    implements ProtoEnum {
  EVoipRouteType_Agora(0),
  EVoipRouteType_P2P(2),
  EVoipRouteType_SPEEDY_PROXY(3),
  EVoipRouteType_COTURN_PROXY(4);
  
  private final int value;

  private EVoipRouteType(int value) {
    this.value = value;
  }

  public int getValue() {
    return this.value;
  }
}
