/*
 * Hosts the new-sticker screen, forwarding the intent's arguments bundle to the fragment on first
 * creation only.
 */
package com.nordeno.android.sdk.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.nordeno.android.sdk.helpers.BundleHelper;
import com.nordeno.android.sdk.ui.fragments.NewStickerFragment;

public class NewStickerActivity extends NordenoBaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            setInitialFragment(NewStickerFragment.newInstance(BundleHelper.<Bundle>fromBundle(getIntent(), "com.nordeno.android.sdk.extraKeys.arguments")));
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 9790 is relayed to the caller, whatever its result code, and closes this
        // screen. Results for other request codes leave it open.
        if (requestCode == 9790) {
            setResult(resultCode, data);
            finish();
        }
    }
}
