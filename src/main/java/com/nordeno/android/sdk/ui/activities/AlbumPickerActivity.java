/*
 * Opens the picker screen after purging cached files with the same 3600 argument the camera and
 * flipbook screens use. It shows either the image grid of an album passed in the launch intent or
 * the list of local albums, and forwards the one-image and animated flags to whichever fragment it
 * picks.
 */
package com.nordeno.android.sdk.ui.activities;

import android.os.Bundle;

import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.api.model.Album;
import com.nordeno.android.sdk.helpers.BundleHelper;
import com.nordeno.android.sdk.helpers.FilesHelper;
import com.nordeno.android.sdk.helpers.TrackingHelper;
import com.nordeno.android.sdk.ui.fragments.AlbumPickerFragment;
import com.nordeno.android.sdk.ui.fragments.ImagePickerFragment;

public class AlbumPickerActivity extends NordenoBaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FilesHelper.purgeCache(3600);

        // Fragments are added only on first creation, so a recreated activity keeps its restored
        // fragment. For example, an intent carrying an album opens that album's images directly
        // and logs the images-open event, while one without an album shows the album list and logs
        // the albums-open event.
        if (savedInstanceState == null) {
            boolean oneImage = (Boolean) BundleHelper.fromBundle(getIntent(), "com.nordeno.android.sdk.extraKeys.oneImage");
            boolean showAnimated = BundleHelper.fromBundle(getIntent(), "com.nordeno.android.sdk.extraKeys.showAnimated", true);

            final Album album = BundleHelper.fromBundle(getIntent(), "com.nordeno.android.sdk.extraKeys.nordeno_album", null);

            if (album != null) {
                TrackingHelper.trackEvent(R.string.nordeno_category_images, R.string.nordeno_event_open);
                setInitialFragment(ImagePickerFragment.newInstance(album, oneImage, showAnimated));
            } else {
                TrackingHelper.trackEvent(R.string.nordeno_category_albums, R.string.nordeno_event_open);
                setInitialFragment(AlbumPickerFragment.newInstance(oneImage, showAnimated));
            }
        }
    }
}
