/*
 * Wraps Wire protobuf decoding into a chosen message class, and the encoding of a message into an
 * okio ByteString.
 */
package com.braranor.cocovoice.proto;

import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.IOException;

import okio.ByteString;

public final class WireUtils {

    public static <M extends Message> M parseMessage(byte[] data, Class<M> clz) throws IOException {
        // Creates a new Wire instance on every call; malformed bytes surface as the declared
        // IOException.
        return new Wire().parseFrom(data, clz);
    }

    public static ByteString toByteString(Message message) {
        return ByteString.of(message.toByteArray());
    }
}
