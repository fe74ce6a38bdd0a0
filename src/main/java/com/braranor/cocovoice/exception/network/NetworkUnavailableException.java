package com.braranor.cocovoice.exception.network;

/**
 * Thrown when a request is attempted while the device has no network connection.
 */
public class NetworkUnavailableException extends Exception {

    private static final long serialVersionUID = 1L;

    public NetworkUnavailableException() {
        super("network unavailable");
    }
}
