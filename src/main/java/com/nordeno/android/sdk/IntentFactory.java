package com.nordeno.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.nordeno.android.sdk.api.model.Album;
import com.nordeno.android.sdk.helpers.BundleHelper;
import com.nordeno.android.sdk.helpers.ClientNotVerifiedException;
import com.nordeno.android.sdk.models.CameraConfig;
import com.nordeno.android.sdk.models.EditToolsConfig;
import com.nordeno.android.sdk.models.Frame;
import com.nordeno.android.sdk.ui.activities.AlbumPickerActivity;
import com.nordeno.android.sdk.ui.activities.FullScreenCameraActivity;
import com.nordeno.android.sdk.ui.activities.FullScreenEditToolsActivity;
import com.nordeno.android.sdk.ui.activities.FullScreenLandscapeEditToolsActivity;
import com.nordeno.android.sdk.ui.activities.NewStickerActivity;
import com.nordeno.android.sdk.ui.activities.NewStickerLandscapeActivity;

/**
 * Every factory method checks the client with verify and throws ClientNotVerifiedException for an
 * unverified client instead of returning an Intent.
 */
@DoNotObfuscate
public class IntentFactory {

    /**
     * Creates Intent for camera activity.
     *
     * @param context Context
     * @return Intent for camera activity
     */
    public static Intent getFullScreenCameraActivityIntent(Context context, CameraConfig config) {

        verify(context);

        Intent intent = new Intent(context, FullScreenCameraActivity.class);
        intent.putExtra("com.nordeno.android.sdk.extraKeys.cameraConfiguration", config);

        return intent;
    }

    /**
     * This sets the clip type to NONE and stores the given config, so the overload it calls does
     * not insert a default one.
     */
    public static Intent getFullScreenEditToolsActivityIntent(Context context, Uri imageUri, EditToolsConfig config) {

        verify(context);

        Bundle arguments = new Bundle();
        arguments.putParcelable("com.nordeno.android.sdk.extraKeys.fileURI", imageUri);
        arguments.putSerializable("com.nordeno.android.sdk.extraKeys.clipType", Frame.ClipType.NONE);
        arguments.putSerializable("com.nordeno.android.sdk.extraKeys.editToolsConfiguration", config);
        return getFullScreenEditToolsActivityIntent(context, arguments);
    }

    /**
     * Creates Intent for edit tools activity
     *
     * @param context Context
     * @return Intent for edit tools activity
     */
    public static Intent getFullScreenEditToolsActivityIntent(Context context, Bundle arguments) {

        // The landscape flag defaults to false when absent. A default EditToolsConfig is written
        // into the caller's own bundle, and this happens before verify runs.
        boolean isLandscape = BundleHelper.fromBundle(arguments, "com.nordeno.android.sdk.extraKeys.landscape", false);
        if (!BundleHelper.bundleContains(arguments, "com.nordeno.android.sdk.extraKeys.editToolsConfiguration")) {
            arguments.putSerializable("com.nordeno.android.sdk.extraKeys.editToolsConfiguration", new EditToolsConfig());
        }

        verify(context);

        Intent intent;
        if (isLandscape) {
            intent = new Intent(context, FullScreenLandscapeEditToolsActivity.class);
        } else {
            intent = new Intent(context, FullScreenEditToolsActivity.class);
        }

        // The whole bundle is nested under one extra, not flattened into the Intent, so activities
        // must read it back from that key.
        intent.putExtra("com.nordeno.android.sdk.extraKeys.arguments", arguments);

        return intent;
    }

    /**
     * Creates Intent for new sticker activity.
     *
     * @param context  Context
     * @param imageUri URI to image that will be used for new sticker
     * @return Intent for new sticker activity
     */
    public static Intent getNewStickerActivityIntent(Context context, Uri imageUri) {

        // The overload verifies again; this early call only fails before the bundle is built.
        verify(context);

        Bundle arguments = new Bundle();
        arguments.putParcelable("com.nordeno.android.sdk.extraKeys.fileURI", imageUri);
        return getNewStickerActivityIntent(context, arguments);
    }

    /**
     * Creates Intent for new sticker activity.
     *
     * @param context   Context
     * @param arguments Arguments passed to the activity
     * @return Intent for new sticker activity
     */
    public static Intent getNewStickerActivityIntent(Context context, Bundle arguments) {

        verify(context);

        Intent intent;
        // A missing landscape flag selects the portrait activity.
        if (BundleHelper.fromBundle(arguments, "com.nordeno.android.sdk.extraKeys.landscape", false)) {
            intent = new Intent(context, NewStickerLandscapeActivity.class);
        } else {
            intent = new Intent(context, NewStickerActivity.class);
        }

        intent.putExtra("com.nordeno.android.sdk.extraKeys.arguments", arguments);

        return intent;
    }

    /**
     * Creates Intent for album picker activity.
     *
     * @param context      Context
     * @param oneImage     If set to true, then only one image can be picked during the session
     * @param showAnimated If set to true, then animated images will be shown
     * @return Intent for album picker activity
     */
    public static Intent getAlbumPickerActivityIntent(Context context, boolean oneImage, boolean showAnimated) {

        verify(context);

        // The album extra is stored as null here.
        return getAlbumPickerActivityIntent(context, oneImage, showAnimated, null);
    }

    /**
     * Creates Intent for album picker activity.
     *
     * @param context      Context
     * @param oneImage     If set to true, then only one image can be picked during the session
     * @param showAnimated If set to true, then animated images will be shown
     * @param album        Album passed to the activity
     * @return Intent for album picker activity
     */
    public static Intent getAlbumPickerActivityIntent(Context context, boolean oneImage, boolean showAnimated, Album album) {

        verify(context);

        Intent intent = new Intent(context, AlbumPickerActivity.class);

        intent.putExtra("com.nordeno.android.sdk.extraKeys.oneImage", oneImage);
        intent.putExtra("com.nordeno.android.sdk.extraKeys.showAnimated", showAnimated);
        intent.putExtra("com.nordeno.android.sdk.extraKeys.nordeno_album", album);

        return intent;
    }

    /**
     * The context is used only to look up the exception message.
     */
    private static void verify(Context context) {

        if (!SDKApplication.isValidClient()) {
            throw new ClientNotVerifiedException(context.getString(R.string.nordeno_client_not_verified));
        }
    }
}
