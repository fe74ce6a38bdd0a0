/*
 * Opens the flipbook screen after purging cached files, handing the fragment the image paths and
 * image URIs from the launch intent.
 */
package com.nordeno.android.sdk.ui.activities;

import android.net.Uri;
import android.os.Bundle;

import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.helpers.BundleHelper;
import com.nordeno.android.sdk.helpers.FilesHelper;
import com.nordeno.android.sdk.helpers.TrackingHelper;
import com.nordeno.android.sdk.ui.fragments.FlipbookFragment;

import java.util.ArrayList;

public class FlipBookActivity extends NordenoBaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FilesHelper.purgeCache(3600);

        // Only the first creation logs the open event and adds the fragment. A missing extra falls
        // back to an empty list rather than null, so the fragment can be opened with paths only,
        // URIs only, or neither.
        if (savedInstanceState == null) {
            TrackingHelper.trackEvent(R.string.nordeno_category_flipbook, R.string.nordeno_event_open);

            setInitialFragment(
                    FlipbookFragment.newInstance(
                            BundleHelper.<ArrayList<String>>fromBundle(getIntent(), "nordenoImagesPaths", new ArrayList<String>()),
                            BundleHelper.<ArrayList<Uri>>fromBundle(getIntent(), "nordenoImagesUris", new ArrayList<Uri>())
                    )
            );
        }
    }
}
