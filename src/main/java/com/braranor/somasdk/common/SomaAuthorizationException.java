package com.braranor.somasdk.common;

/**
 * The Soma app answered a login request with an error.
 */
public class SomaAuthorizationException extends SomaException {
    static final long serialVersionUID = 1L;

    public SomaAuthorizationException(String message) {
        super(message);
    }
}
