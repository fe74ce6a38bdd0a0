/*
 * Shows a version-update screen and offers a download action. start() launches this screen with
 * new-task and clear-top flags, calls PhoneLoginUtils.killOtherActivities() and finishes the
 * calling activity. Each onResume sends a new version check. onDownload opens the backup URL from
 * the check result that AppUpdateManager has cached.
 */
package com.braranor.cocovoice.activity.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.httpservice.action.CheckVersionAction;
import com.braranor.cocovoice.httpservice.action.AppUpdateManager;
import com.braranor.cocovoice.httpservice.bean.CheckVersionBean;
import com.braranor.cocovoice.ui.login.activate.PhoneLoginUtils;

/**
 * 版本更新提示界面
 */
public class VersionUpdateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateAndAddView(R.layout.version_update_activity);
        setBackNavigation(false);
        setLogoVisible(true);
        setTitle("  " + getString(R.string.app_name));
    }

    @Override
    public boolean isLoginReady() {
        return false;
    }

    public void onDownload(View view) {
        // Reads the last check result from the AppUpdateManager singleton; when nothing is cached,
        // the tap does nothing.
        CheckVersionBean checkVersionBean = AppUpdateManager.getInstance().getCheckVersionBean();
        if (checkVersionBean != null) {
            AppUpdateManager.getInstance().openBackupUrl(this, checkVersionBean);
        }
    }

    /**
     * The context must be an Activity, because it is cast and finished after the launch.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, VersionUpdateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        PhoneLoginUtils.killOtherActivities();
        ((Activity) context).finish();
    }

    @Override
    protected boolean isUpdateBlocked() {
        return true;
    }

	@Override
	protected void onResume() {
		super.onResume();

        // This runs on every return to the foreground, so the check repeats each time. Any
        // exception is printed, which lets onResume finish normally.
        try {
            AZusLog.d("checkversion", "每次切换到前台，请求版本更新");
            new CheckVersionAction().checkVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
