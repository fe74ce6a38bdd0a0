/*
 * Declares an empty checked exception that callers must catch or declare.
 */
package com.braranor.cocovoice.bizutil.exception;

public class NetworkUnavailableException extends Exception{
}
