/*
 * Hosts the full-screen camera: it reads camera and edit-tool configuration from the launch
 * intent, shows a camera fragment built from them, and closes itself to hand back a successful
 * result from an activity it started. The configs are kept in fields so recreateCamera can later
 * rebuild the fragment with the same settings.
 */
package com.nordeno.android.sdk.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.SDKApplication;
import com.nordeno.android.sdk.helpers.BundleHelper;
import com.nordeno.android.sdk.helpers.FilesHelper;
import com.nordeno.android.sdk.helpers.TrackingHelper;
import com.nordeno.android.sdk.models.CameraConfig;
import com.nordeno.android.sdk.models.EditToolsConfig;
import com.nordeno.android.sdk.ui.fragments.FullScreenCameraFragment;

public class FullScreenCameraActivity extends NordenoBaseActivity {

    CameraConfig cameraConfig;
    EditToolsConfig editToolsConfig;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FilesHelper.purgeCache(3600);

        // Read on every creation, not only the first, so the fields are set again after the
        // activity is recreated. Absent extras fall back to default configs.
        cameraConfig = BundleHelper.fromBundle(getIntent(),
                                               "com.nordeno.android.sdk.extraKeys.cameraConfiguration",
                                               new CameraConfig());

        editToolsConfig = BundleHelper.fromBundle(getIntent(),
                                                  "com.nordeno.android.sdk.extraKeys.editToolsConfiguration",
                                                  new EditToolsConfig());

        SDKApplication.updateConfiguration();

        if (savedInstanceState == null) {
            TrackingHelper.trackEvent(R.string.nordeno_category_camera, R.string.nordeno_event_open);
            setInitialFragment(FullScreenCameraFragment.newInstance(cameraConfig, editToolsConfig));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any successful result except one for request code 9647 is passed to the caller and ends
        // the camera. For example, RESULT_OK under code 32008 finishes it, while code 9647 or a
        // cancelled result keeps the camera open.
        if (requestCode != 9647 &&
            resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    public void recreateCamera() {
        setInitialFragment(FullScreenCameraFragment.newInstance(cameraConfig, editToolsConfig));
    }
}
