/*
 * Callback that receives an opened Camera and whether it faces back.
 */
package com.nordeno.android.sdk.interfaces;

import android.hardware.Camera;

public interface CameraOpenListener {
	public void onCameraOpened(Camera camera, boolean isBackCamera);
}
