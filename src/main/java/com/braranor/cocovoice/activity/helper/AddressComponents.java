/*
 * Holds a short name and an array of type strings, read through getters.
 */
package com.braranor.cocovoice.activity.helper;

public class AddressComponents {
	private String shortName;
	String[] types;

	public String getShort_name() {
		return shortName;
	}

	public String[] getTypes() {
		return types;
	}
}
