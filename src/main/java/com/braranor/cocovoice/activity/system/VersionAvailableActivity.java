/*
 * Update prompt that reads the pending version info from AppUpdateManager, shows its release
 * notes, and lets the user download or install the new APK. The screen has two states. Before the
 * APK is ready, a download button starts ApkDownloader and is swapped for a progress bar. Once the
 * APK is ready, an install button opens it through openBackupUrl. Download progress arrives as
 * local broadcasts. The first one with nonzero progress starts a timer that steps the bar up to
 * that value, and after that broadcasts set the bar directly. A skip menu item is offered only for
 * optional updates while the APK is not yet ready.
 */
package com.braranor.cocovoice.activity.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileCacheStore;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.download.DownloadTask;
import com.braranor.cocovoice.httpservice.action.AppUpdateManager;
import com.braranor.cocovoice.httpservice.action.CheckVersionAction;
import com.braranor.cocovoice.httpservice.bean.CheckVersionBean;
import com.braranor.cocovoice.ui.login.activate.PhoneLoginUtils;
import com.braranor.cocovoice.uiwidget.numberprogressbar.NumberProgressBar;
import com.braranor.cocovoice.uiwidget.numberprogressbar.ProgressListener;
import com.braranor.cocovoice.utils.ApkDownloader;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.NetworkBroadcastReceiver;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class VersionAvailableActivity extends BaseActivity implements ProgressListener {

    private static final String TAG = VersionAvailableActivity.class.getSimpleName();
    private Button downloadButton;
    private TextView titleView;
    private CheckVersionBean versionInfo;
    private NumberProgressBar progressBar;
    private LinearLayout loadingLayout;

    /**
     * Static, so it is shared by every instance. It is true from onCreate or onResume until
     * onStop, and onApkDownloaded reads it to decide whether to update this screen.
     */
    public static boolean isForeground;
    private Timer progressTimer;
    /**
     * Static, so it outlives the instance: once a catch-up has finished, a later instance of this
     * screen skips the catch-up and sets the bar directly from broadcasts.
     */
    private static AtomicBoolean progressInitialized = new AtomicBoolean(false);
    /**
     * Target percent for the catch-up timer. It is rewritten by every broadcast until the catch-up
     * ends.
     */
    int initialProgress = 0;
    /**
     * Guards against scheduling a second timer task. It is never reset, so the catch-up is
     * scheduled at most once per instance.
     */
    private boolean catchUpScheduled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateAndAddView(R.layout.version_available_activity);
        isForeground = true;
        versionInfo = AppUpdateManager.getInstance().getCheckVersionBean();
        // Finishing inside onCreate makes Android skip onResume, so the later code that uses
        // versionInfo and the views is never reached with null.
        if (versionInfo == null) {
            finish();
            return;
        }
        initViews();
    }

    private void initViews() {
        downloadButton = (Button) this.findViewById(R.id.download);
        titleView = (TextView) findViewById(R.id.titleTv);
        TextView detailView = (TextView) this.findViewById(R.id.updatedetail);
        detailView.setMovementMethod(ScrollingMovementMethod.getInstance());
        progressBar = (NumberProgressBar) this.findViewById(R.id.progressbar);
        loadingLayout = (LinearLayout) this.findViewById(R.id.loadingLayout);
        loadingLayout.setVisibility(View.GONE);
        int color = getResources().getColor(R.color.color_primary);
        progressBar.setProgressTextColor(color);
        progressBar.setProgressTextSize(40);
        progressBar.setReachedBarColor(color);
        String upgradeInfo = versionInfo.getUpgradeinfo();
        // When the upgrade text is empty, a generic notice built from the latest version number is
        // shown instead.
        detailView.setText(TextUtils.isEmpty(upgradeInfo) ? getResources().getString(R.string.more_update_notice, versionInfo.getLatestversion()) : upgradeInfo);
        // One Timer per screen, used only for the progress catch-up and cancelled in onCleanup.
        progressTimer = new Timer();
    }

    public void onDownload(View view) {
        // A ready APK is opened at once. Otherwise the download needs both network and external
        // storage, and each missing one shows a toast and returns before any state changes.
        if (AppUpdateManager.getInstance().isApkReady()) {
            AppUpdateManager.getInstance().openBackupUrl(this, versionInfo);
        } else {
            if (!AppUtils.isNetworkAvailable()) {
                showShortToast(R.string.network_error);
                return;
            }
            if (!FileCacheStore.isSDCardAvailable()) {
                showShortToast(R.string.NoSDCard);
                return;
            }
            ApkDownloader.getInstance().download(versionInfo.getBackupurl());
            // Showing loadingLayout is what lets progress broadcasts through. onApkDownloaded also
            // checks its visibility to decide whether to open the file at once.
            loadingLayout.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
            // Marks the download as started by the user. The skip action clears this flag again.
            AppUpdateManager.getInstance().setManualDownload(true);
        }
    }

    /**
     * For a forced update or a ready APK, the screen opens with NEW_TASK and CLEAR_TOP, other
     * activities are closed, and the caller finishes, so context must be an Activity in that
     * branch because it is cast. Otherwise the screen simply opens on top of the caller.
     */
    public static void show(Context context) {
        CheckVersionBean checkVersionInfo = AppUpdateManager.getInstance().getCheckVersionBean();
        if (checkVersionInfo == null) {
            return;
        }
        if (checkVersionInfo.needForceUpdate() || AppUpdateManager.getInstance().isApkReady()) {
            Intent intent = new Intent(context, VersionAvailableActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            PhoneLoginUtils.killOtherActivities();
            ((Activity) context).finish();
        } else {
            context.startActivity(new Intent(context, VersionAvailableActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        // Every return to the foreground asks for a fresh version check. An exception there is
        // only printed, so the screen still refreshes below.
        try {
            AZusLog.d("checkversion", "每次切换到前台，请求版本更新");
            new CheckVersionAction().checkVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With the APK ready, only the install action remains: the skip item goes, and the loading
        // view is replaced by the button.
        if (AppUpdateManager.getInstance().isApkReady()) {
            removeMenuItem(1);
            refreshMenu();
            downloadButton.setText(R.string.baba_common_install);
            titleView.setText(R.string.baba_update_versionready);
            loadingLayout.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            PhoneLoginUtils.killOtherActivities();

        } else {
            if (versionInfo.needForceUpdate()) {
                removeMenuItem(1);
                refreshMenu();
            } else {
                // Menu item 1 is the skip action, offered only when the update is not forced.
                putMenuItem(1, new ActionItem(1, R.string.baba_call_rateskip, -1, 0, new ActionCallback() {
                    @Override
                    public void onAction() {
                        AppUpdateManager.getInstance().setManualDownload(false);
                        // off wifi, stop the background download when the user skips
                        if (NetworkBroadcastReceiver.getNetworkTypeCode() != 1) {
                            AppUpdateManager.getInstance().cancelApkDownload();
                        }
                        finish();
                    }
                }));
                refreshMenu();
            }
            titleView.setText(R.string.settingview_newversiontitle);
            // The size is appended to the update-now label; for example, an APK size of 12 gives "
            // (12M)".
            String download = " (" + versionInfo.getApkSize() + "M)";
            downloadButton.setText(getResources().getString(R.string.baba_updatenow) + download);
        }
    }

    protected boolean isFullscreen() {
        return true;
    }

    public boolean shouldShowBackButton() {
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared on stop rather than pause, so the screen still counts as foreground while it is
        // only partly covered.
        isForeground = false;
        AZusLog.d(TAG, "logprefix isAlive = false");
    }

    @Override
    protected void registerExtraActions(IntentFilter intentFilter) {
        super.registerExtraActions(intentFilter);
        // Subscribes this screen to the download progress broadcast handled in onLocalBroadcast.
        intentFilter.addAction("ACTION_VERSION_UPDATE_PROGRESS");
    }

    @Override
    protected void onLocalBroadcast(Context context, Intent intent) {
        super.onLocalBroadcast(context, intent);
        String action = intent.getAction();
        if ("ACTION_VERSION_UPDATE_PROGRESS".equals(action)) {
            DownloadTask task = (DownloadTask) intent.getSerializableExtra("data_holder");
            if (task == null) {
                return;
            }
            // Progress is ignored unless the user started the download from this screen and the
            // loading view is showing.
            if (loadingLayout.getVisibility() == View.GONE) {
                return;
            }
            // Percent from bytes: for example, 3,000,000 of 12,000,000 gives 25. The float
            // division keeps a partial result from collapsing to 0.
            int progress = (int) ((float) task.downloadedSize / (float) task.totalSize * 100);
            // After the catch-up has finished, broadcasts drive the bar directly. Before that,
            // they only go to updateProgress, which moves the catch-up target.
            if (progressInitialized.get()) {
                progressBar.setProgress(progress);
            } else {
                updateProgress(task, false);
            }
        }
    }

    @Override
    protected void onApkDownloaded() {
        super.onApkDownloaded();
        // The APK is kept (ACTION_APK_DOWNLOADED_SUCCESS). If the user watched its download, it is
        // opened through openBackupUrl. Otherwise the screen switches to the install state.
        if (isForeground) {
            removeMenuItem(1);
            refreshMenu();
            if (loadingLayout.getVisibility() == View.VISIBLE) {
                AppUpdateManager.getInstance().openBackupUrl(this, versionInfo);
            } else {
                downloadButton.setText(R.string.baba_common_install);
                titleView.setText(R.string.baba_update_versionready);
                loadingLayout.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
            }
            PhoneLoginUtils.killOtherActivities();
        }
    }

    @Override
    protected void onCleanup() {
        super.onCleanup();
        // Cancelling stops the Timer thread, so no catch-up steps are posted after cleanup.
        if (progressTimer != null)
            progressTimer.cancel();
    }

    /**
     * Zero progress resets the initialized flag and waits for a later broadcast. Otherwise the
     * first call made while the loading view shows schedules a task that starts after 500 ms and
     * adds 1 to the bar every 100 ms on the UI thread. For example, starting at 0 with a target of
     * 40, the bar reaches it after about 0.5 + 39 × 0.1 = 4.4 s.
     */
    private void updateProgress(DownloadTask task, boolean isFromOnCLick) {
        if (task == null) {
            return;
        }
        int currentProgress = (int) ((float) task.downloadedSize / (float) task.totalSize * 100);
        if (currentProgress == 0) {
            AZusLog.d(TAG, "isFromOnCLick  " + isFromOnCLick);
            progressInitialized.set(false);
            return;
        }
        // The target follows every broadcast until the catch-up ends, so the timer chases live
        // progress instead of stopping at the first value.
        if (!progressInitialized.get()) {
            initialProgress = currentProgress;
        }
        AZusLog.d(TAG, "apk progrss == " + currentProgress + " initalBoolean.get() == " + progressInitialized.get() + " initalProgrss == " + initialProgress);
        if (!progressInitialized.get() && !catchUpScheduled && loadingLayout.getVisibility() == View.VISIBLE) {
            AZusLog.d(TAG, "apk init progrss ");
            catchUpScheduled = true;
            // step the bar up to the progress already reached, then switch to live updates
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.incrementProgressBy(1);
                            AZusLog.d(TAG, " <-----------timer------------>");
                            // The catch-up ends when the bar meets the target. Cancelling the
                            // whole Timer means it can take no further tasks, which
                            // catchUpScheduled already rules out.
                            if (progressBar.getProgress() >= initialProgress) {
                                if (progressTimer != null)
                                    progressTimer.cancel();
                                progressInitialized.set(true);
                            }
                        }
                    });
                }
            }, 500, 100);
        }

    }

    @Override
    public void onProgressChanged(int progress, int max) {

    }

    protected boolean isTranslucent() {
        return false;
    }
}
