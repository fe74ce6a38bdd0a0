/*
 * Converts a rotation in degrees into the matching EXIF orientation constant.
 */
package com.nordeno.android.sdk.helpers;

import android.media.ExifInterface;

public class RotationUtils {

	public static int degreesToOrientation(int degrees) {
		// Any value other than 0, 90, 180 or 270, such as 45 or -90, falls back to
		// ORIENTATION_NORMAL.
		int exifOrientation = ExifInterface.ORIENTATION_NORMAL;
		switch (degrees) {
		case 0:
			exifOrientation = ExifInterface.ORIENTATION_NORMAL;
			break;
		// The mapping is swapped: 90 degrees gives ROTATE_270 and 270 gives ROTATE_90.
		case 90:
			exifOrientation = ExifInterface.ORIENTATION_ROTATE_270;
			break;
		case 180:
			exifOrientation = ExifInterface.ORIENTATION_ROTATE_180;
			break;
		case 270:
			exifOrientation = ExifInterface.ORIENTATION_ROTATE_90;
			break;
		}
		return exifOrientation;

	}

}
