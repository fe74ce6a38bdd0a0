/*
 * Blocking screen with no back navigation and a single install button. The button opens the backup
 * URL of the version info currently held by AppUpdateManager. The static isForeground flag is true
 * from onCreate or onResume until onStop, and each resume triggers a new version check.
 */
package com.braranor.cocovoice.activity.system;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.httpservice.action.AppUpdateManager;
import com.braranor.cocovoice.httpservice.action.CheckVersionAction;
import com.braranor.cocovoice.httpservice.bean.CheckVersionBean;

public class VersionExpiredActivity extends BaseActivity {

    public static boolean isForeground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isForeground = true;
        inflateAndAddView(R.layout.version_expired_activity);
        setBackNavigation(false);
        showToolbar();

        // Two leading spaces pad the title, and the app name comes from a different R class than
        // the layout.
        setTitle("  " + getString(com.norlanex.mdt.R.string.app_name));
        Button downloadButton = (Button) this.findViewById(R.id.download);
        downloadButton.setText(R.string.baba_common_install);
    }

    public void onDownload(View view) {
        // The version info is read on each click rather than kept, so the latest result stored by
        // a version check is used.
        CheckVersionBean versionInfo = AppUpdateManager.getInstance().getCheckVersionBean();
        AppUpdateManager.getInstance().openBackupUrl(this, versionInfo);
    }

    protected boolean isFullscreen() {
        return true;
    }

    public boolean shouldShowBackButton() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        // A failing version check is only printed, so resuming the screen still completes.
        try {
            AZusLog.d("checkversion", "每次切换到前台，请求版本更新");
            new CheckVersionAction().checkVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isForeground = false;
    }

}
