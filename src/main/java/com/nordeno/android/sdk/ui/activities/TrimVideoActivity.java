/*
 * Hosts the video trim fragment in a translucent or full-screen window. On first creation it reads
 * the input and output file paths from the launching intent's extras. It then records an open
 * event with two analytics services and installs a TrimVideoFragment built from those paths.
 */
package com.nordeno.android.sdk.ui.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.nordeno.android.sdk.NordenoAnalyticService;
import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.helpers.BundleHelper;
import com.nordeno.android.sdk.helpers.ResourcesHelper;
import com.nordeno.android.sdk.helpers.TrackingHelper;
import com.nordeno.android.sdk.ui.fragments.TrimVideoFragment;

public class TrimVideoActivity extends NordenoBaseActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // Full-screen system UI is applied again on each resume, not only at creation.
        setFullScreenSystemUI();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The flags are set before super.onCreate so they are in place before the base activity
        // sets up its content. KitKat and later get translucent status and navigation bars, and
        // older versions get plain full screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            );
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onCreate(savedInstanceState);

        // When the activity is recreated, the fragment is restored by the framework and the open
        // event is not counted again.
        if (savedInstanceState == null) {
            String input = (String) BundleHelper.fromBundle(getIntent().getExtras(), "com.nordeno.android.sdk.extraKeys.fileInput");
            String output = (String) BundleHelper.fromBundle(getIntent().getExtras(), "com.nordeno.android.sdk.extraKeys.fileOutput");
            TrackingHelper.trackEvent(R.string.nordeno_category_trim, R.string.nordeno_event_open);
            NordenoAnalyticService.getInstance().addEvent(R.string.nordeno_category_trim, R.string.nordeno_event_open, ResourcesHelper.getString(R.string.nordeno_event_open));
            setInitialFragment(TrimVideoFragment.newInstance(input, output));
        }
    }
}
