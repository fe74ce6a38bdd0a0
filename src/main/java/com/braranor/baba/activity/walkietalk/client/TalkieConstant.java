package com.braranor.baba.activity.walkietalk.client;

/**
 * Packet type codes carried in the first byte of each UDP datagram.
 */
public interface TalkieConstant {

    public static final int UDP_TYPE_CONNECT = 1;
    public static final int UDP_TYPE_CONNECT_SUCCESS = 2;
    public static final int UDP_TYPE_VOICE = 3;

}
