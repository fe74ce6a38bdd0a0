/*
 * Shows the bind-phone start layout with no action bar. Its verify-number button opens manual
 * activation through ActivateHelper with argument 7 and then closes this screen. Ads are disabled
 * here.
 */
package com.braranor.cocovoice.ui.login;

import android.os.Bundle;
import android.view.View;

import com.braranor.baba.R;
import com.braranor.cocovoice.ui.login.helper.ActivateHelper;

public class CocoActivateManuaStartActivity extends LoginBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
        setSubContentView(R.layout.activity_bindphone_start);
        findViewById(R.id.login_verify_number).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivateHelper.enterManualActivate(CocoActivateManuaStartActivity.this, 7);
                // Finishing after the launch means going back does not return to this screen.
                CocoActivateManuaStartActivity.this.finish();
            }
        });
    }

    @Override
    protected boolean canShowAds() {
        return false;
    }
}
