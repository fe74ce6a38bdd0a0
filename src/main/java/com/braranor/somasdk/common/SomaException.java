/*
 * Unchecked exception for SDK errors that can carry an optional integer error code alongside its
 * message or cause.
 */
package com.braranor.somasdk.common;

public class SomaException extends RuntimeException {

    static final long serialVersionUID = 1L;

    /**
     * Stays -1 unless it is set by the (String, int) constructor or by setErrorCode.
     */
    private int errorCode = -1;

    public SomaException() {
        super();
    }

    public SomaException(String message) {
        super(message);
    }

    public SomaException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public SomaException(String message, Throwable cause) {
        super(message, cause);
    }

    public SomaException(Throwable cause) {
        super(cause);
    }

    /**
     * A call with one String and one int binds to the (String, int) constructor, not this varargs
     * one.
     */
    public SomaException(String format, Object... args) {
        this(String.format(format, args));
    }

    /**
     * Returns only the message, with no class name, so it is null for the no-argument constructor.
     */
    @Override
    public String toString() {
        return getMessage();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int code) {
        errorCode = code;
    }
}
