/*
 * Hosts the edit-tools screen, passing the launch intent's arguments bundle to the fragment
 * unchanged and relaying the result of request 9999 back to its caller.
 */
package com.nordeno.android.sdk.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.nordeno.android.sdk.SDKApplication;
import com.nordeno.android.sdk.helpers.BundleHelper;
import com.nordeno.android.sdk.ui.fragments.FullScreenEditToolsFragment;

public class FullScreenEditToolsActivity extends NordenoBaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SDKApplication.updateConfiguration();

        if (savedInstanceState == null) {
            setInitialFragment(FullScreenEditToolsFragment.newInstance(BundleHelper.<Bundle>fromBundle(getIntent(),
                    "com.nordeno.android.sdk.extraKeys.arguments")));
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result for 9999, whether OK or cancelled, is forwarded and ends this screen. Results
        // for other request codes leave it open.
        if (requestCode == 9999) {
            setResult(resultCode, data);
            finish();
        }
    }
}
