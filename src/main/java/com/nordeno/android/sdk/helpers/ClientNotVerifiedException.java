/*
 * Unchecked exception that carries only a message about an unverified client.
 */
package com.nordeno.android.sdk.helpers;

public class ClientNotVerifiedException extends RuntimeException {
	public ClientNotVerifiedException(String message) {
		super(message);
	}
}
