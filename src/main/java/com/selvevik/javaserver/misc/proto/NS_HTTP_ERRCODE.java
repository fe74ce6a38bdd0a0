/*
 * Lists the kinds of HTTP failure, each tied to a negative protobuf enum number that getValue
 * returns when the value is written.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.ProtoEnum;

public enum NS_HTTP_ERRCODE implements ProtoEnum {
  TYPE_UNKNOWN(-1),
  TYPE_BAD_URL(-11),
  TYPE_TIME_OUT(-12),
  TYPE_HOST_LOOKUP_FAIL(-13),
  TYPE_CONNECT_FAIL(-14),
  TYPE_AUTHENTICATION(-15),
  TYPE_SSL_HANDSHAKE(-16);

  private final int value;

  private NS_HTTP_ERRCODE(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return value;
  }
}
