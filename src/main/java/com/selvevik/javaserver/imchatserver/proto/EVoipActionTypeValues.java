/*
 * Int constants for voip actions 0 to 9, matching EVoipActionType's numbers; actions 10 to 14 have
 * none here.
 */
package com.selvevik.javaserver.imchatserver.proto;

public interface EVoipActionTypeValues {
  int ISSUED = 0;
  int CANCEL = 1;
  int ACCEPT = 2;
  int REJECT = 3;
  int CLOSE = 4;
  int BUSY = 5;
  int SYS_ERROR = 6;
  int DEVICE_ERROR = 7;
  int ONEWAY_FRIENDSHIP = 8;
  int RTCMSG = 9;
}
