/*
 * Protobuf enum for a rich chat item's URL kind, web page or image; getValue returns the wire
 * number 1 or 2.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.ProtoEnum;

public enum EChatRichItemUrlType
    implements ProtoEnum {
  EChatRichItemUrlType_WEBPAGE(1),	
  EChatRichItemUrlType_IMAGE(2);
  
  private final int value;

  private EChatRichItemUrlType(int value) {
    this.value = value;
  }

  public int getValue() {
    return this.value;
  }
}
