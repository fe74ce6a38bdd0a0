/*
 * Holds the "http" scheme prefix string for the image loader.
 */
package com.nordeno.android.sdk.imageloader;

public class Constants {
	public static final String HTTP = "http";
}
