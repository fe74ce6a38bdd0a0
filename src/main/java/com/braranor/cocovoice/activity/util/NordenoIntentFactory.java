/*
 * Builds intents for the SDK camera and editor and returns them without starting them, so the
 * caller must launch them. The edit methods form a chain: createEditIntentForPath supplies a
 * default config, createEditIntentForFile packs the path into a Bundle, and createEditIntent
 * chooses the activity.
 */
package com.braranor.cocovoice.activity.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nordeno.android.sdk.SDKApplication;
import com.nordeno.android.sdk.helpers.BundleHelper;
import com.nordeno.android.sdk.models.CameraConfig;
import com.nordeno.android.sdk.models.EditToolsConfig;
import com.nordeno.android.sdk.models.Frame;
import com.nordeno.android.sdk.ui.activities.FullScreenCameraActivity;
import com.nordeno.android.sdk.ui.activities.FullScreenEditToolsActivity;
import com.nordeno.android.sdk.ui.activities.FullScreenLandscapeEditToolsActivity;

/**
 * Builds intents for the Nordeno SDK camera and edit activities. Extra keys must match the SDK's
 * own key strings exactly.
 */
public class NordenoIntentFactory {
    /**
     * Both configs go straight onto the intent as extras, whereas edit intents nest theirs inside
     * one arguments bundle.
     */
    public static Intent createCameraIntent(Context context, CameraConfig config, EditToolsConfig editToolsConfiguration) {
        checkClientValid(context);
        Intent intent = new Intent(context, FullScreenCameraActivity.class);
        intent.putExtra("com.nordeno.android.sdk.extraKeys.cameraConfiguration", config);
        intent.putExtra("com.nordeno.android.sdk.extraKeys.editToolsConfiguration", editToolsConfiguration);
        return intent;
    }

    public static Intent createEditIntentForPath(Context context, String path) {
        EditToolsConfig editToolsConfiguration = new EditToolsConfig();
        return createEditIntentForFile(context, path, editToolsConfiguration);
    }

    public static Intent createEditIntentForFile(Context context, String path, EditToolsConfig editToolsConfig) {
        Bundle args = new Bundle();
        args.putString("com.nordeno.android.sdk.extraKeys.fileUntouchedPath", path);
        // The same path is stored under both the untouched-path and working-path keys, with file
        // type NONE.
        args.putString("com.nordeno.android.sdk.extraKeys.filePath", path);
        args.putSerializable("com.nordeno.android.sdk.extraKeys.fileType", Frame.ClipType.NONE);
        args.putSerializable("com.nordeno.android.sdk.extraKeys.editToolsConfiguration", editToolsConfig);
        return createEditIntent(context, args);
    }

    public static Intent createEditIntent(Context context, Bundle arguments) {
        // The landscape flag defaults to false when absent and picks the landscape editor
        // activity.
        boolean landscape = BundleHelper.fromBundle(arguments, "com.nordeno.android.sdk.extraKeys.landscape", Boolean.valueOf(false)).booleanValue();
        // A default config is added when none is present, so the editor always finds one; this
        // writes into the caller's bundle.
        if (!BundleHelper.bundleContains(arguments, "com.nordeno.android.sdk.extraKeys.editToolsConfiguration")) {
            arguments.putSerializable("com.nordeno.android.sdk.extraKeys.editToolsConfiguration", new EditToolsConfig());
        }
        checkClientValid(context);
        Intent intent = landscape ? new Intent(context, FullScreenLandscapeEditToolsActivity.class) : new Intent(context, FullScreenEditToolsActivity.class);
        intent.putExtra("com.nordeno.android.sdk.extraKeys.arguments", arguments);
        return intent;
    }

    /**
     * The context is not used; this only calls the SDK's client check, which every public path
     * reaches before building an intent.
     */
    private static void checkClientValid(Context context) {
        SDKApplication.isValidClient();
    }
}
