/*
 * String constants naming actions for certificate-invalid, bitmap out-of-memory and network-change
 * events.
 */
package com.obrilia.android.util;

public class AZusIntentConstant {

	public static final String ACTION_CERTINVALID_EVT = "ACTION_CERTINVALID_EVT";
	public static final String ACTION_BITMAPSYSTEM_OUTOF_MEMORY = "ACTION_BITMAPSYSTEM_OUTOF_MEMORY";
	
	//Network changed
	public static String ACTION_NETWORK_CHANGE = "com.obrilia.android.ACTION_NETWORK_CHANGE";
	
}
