/*
 * Provides a debug screen that copies the app's private data directory and the ANR trace directory
 * into timestamped folders on external storage. It also shows the device id, a deployment label
 * and the latest ECC model as JSON, and sends insert, query and delete calls to a badge DAO. Each
 * export first asks createExportDir for a fresh destination and stops when it gets null;
 * copyDirectory and copyAnrFiles then pass every file to copyFile. The data-directory copy runs on
 * a new thread, while the ANR copy and the badge calls run inside the click handler itself.
 */
package com.braranor.baba.activity.setting;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.cache.SelfEccHelper;
import com.braranor.cocovoice.notification.SamsungBadgeDao;
import com.braranor.cocovoice.utils.device.DeviceIdProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements View.OnClickListener only for the four badge buttons registered in
 * bindSamsungButtons; the two copy buttons use their own anonymous listeners.
 */
public class SettingDeviceToolsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SettingDeviceToolsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * The layout is inflated first, so every findViewById below depends on that order.
     */
    private void initViews() {

        inflateAndAddView(R.layout.setting_device_tools);
        setBackNavigation(true);
        setTitle("Device Tools");

        Button button = (Button) findViewById(R.id.writeDBdata2sdcard);
        button.setText("复制 /data/data/com.braranor.baba \n到 /sdcard/com.braranor.baba.data");

        Button button1 = (Button) findViewById(R.id.writeAnr2sdcard);
        button1.setText("复制 /data/anr/ 到  /sdcard/anr");

        TextView text1 = (TextView) findViewById(R.id.test_version);
        text1.setVisibility(View.VISIBLE);
        // Appends whatever getNetworkTypeName returns, which is always the case-1 label.
        text1.setText("SVN version:13902   Date:2019.07.24 \n 部署环境:" + SettingDeviceToolsActivity
                .getNetworkTypeName());

        EditText text = (EditText) findViewById(R.id.test_uuid);
        text.setVisibility(View.VISIBLE);
        text.setText(DeviceIdProvider.getDeviceId());
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copying runs on a separate thread, and no result or error is reported back to
                // the screen.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        String strDirName = "com.braranor.baba.data";
                        File sdCardDir = createExportDir(strDirName);
                        // createExportDir returns null both when the folder cannot be made and
                        // when external storage is not mounted; either case ends the thread
                        // without copying.
                        if (sdCardDir == null) {
                            return;
                        }
                        String srcDir = "/data/data/com.braranor.baba/";
                        copyDirectory(srcDir, sdCardDir.getAbsolutePath());
                    }

                }).start();
            }
        });
        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the data export, this copy runs directly on the UI thread inside the
                // click.
                copyAnrFiles();
            }
        });
        bindSamsungButtons();
        showEccInfo();
    }

    private void showEccInfo() {
        final TextView eccTextView = (TextView) findViewById(R.id.test_Ecc);
        // Reads the cached model once while the screen is built; the text is not refreshed
        // afterwards.
        eccTextView.setText(JSONUtils.toJson(SelfEccHelper.getLatestSelfEccModel()));
    }

    // Files from subdirectories are copied flat into destination
    protected void copyDirectory(String srcDir, String destination) {
        // Recurses into each subdirectory with the same destination. A file at a/x and one at b/x
        // both map to destination/x, and the later copy overwrites the earlier because
        // FileOutputStream truncates an existing file.
        File dir = new File(srcDir);
        File[] files = dir.listFiles();

        for (File file : files) {
            if (file.isDirectory()) {
                String path = file.getAbsolutePath();
                copyDirectory(path, destination);
            } else if (file.isFile()) {
                String fromFile = file.getAbsolutePath();
                String toFile = destination + File.separator + file.getName();
                copyFile(fromFile, toFile);
            }
        }
    }

    private void logError(String msg) {
        AZusLog.e(TAG, msg);
    }

    protected void copyAnrFiles() {
        String strDirName = "anr";
        File sdCardDir = createExportDir(strDirName);
        if (sdCardDir == null) {
            return;
        }

        File srcDir = new File("data/anr");
        // listFiles returns null when the path is not a readable directory; the check then skips
        // the loop and leaves the new timestamped folder empty.
        File[] files = srcDir.listFiles();
        if (files != null) {
            // Only the top level is walked; entries are passed to copyFile without checking
            // whether they are directories.
            for (File file : files) {
                String fromFile = file.getAbsolutePath();
                String toFile = sdCardDir.getAbsolutePath() + File.separator + file.getName();
                copyFile(fromFile, toFile);
            }
        }
    }

    public void copyFile(String oldPath, String newPath) {
        System.out.println("copyFile:" + oldPath + "--" + newPath);
        try {
            int byteread = 0;
            File oldfile = new File(oldPath);
            // A source that no longer exists is skipped without any message.
            if (oldfile.exists()) { // 文件存在时
                InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                try {
                    // The output is opened inside the try whose finally closes the input, so a
                    // failure to create newPath still closes the already-open source stream.
                    FileOutputStream fs = new FileOutputStream(newPath);
                    try {
                        byte[] buffer = new byte[1024];
                        // Copies in 1024-byte chunks and writes exactly the count read; a
                        // 2500-byte file takes writes of 1024, 1024 and 452 before read returns
                        // -1.
                        while ((byteread = inStream.read(buffer)) != -1) {
                            fs.write(buffer, 0, byteread);
                            System.out.println("byteread:" + byteread);
                        }
                    } finally {
                        fs.close();
                    }
                } finally {
                    inStream.close();
                }
            }
        } catch (Exception e) {
            System.out.println("\ufffd\ufffd\ufffd\u01b5\ufffd\ufffd\ufffd\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
            e.printStackTrace();

        }

    }

    private File createExportDir(String destDir) {
        // Names the subfolder by the current time to the second, so two exports in the same second
        // share a folder and overwrite each other's files.
        String timstamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File destDirectory = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // create a directory for the selected destination
            destDirectory = new File(Environment.getExternalStorageDirectory(), destDir + File.separator
                    + timstamp);

            // mkdirs returns false for a folder that already exists, so the exists check lets that
            // case through and only a real creation failure returns null.
            if (!destDirectory.mkdirs() && !destDirectory.exists()) {
                logError("failed to create directory");
                return null;
            }
        } else {
            // destDirectory is still null on this path, so the return below hands null to the
            // caller.
            logError("External storage is not mounted READ/WRITE.");
        }
        return destDirectory;
    }

    /**
     * All four buttons share this activity's onClick, which tells them apart by view id.
     */
    private void bindSamsungButtons() {
        findViewById(R.id.samsung_insert).setOnClickListener(this);
        findViewById(R.id.samsung_query).setOnClickListener(this);
        findViewById(R.id.samsung_delete).setOnClickListener(this);
        findViewById(R.id.samsung_update).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Insert and update both call replace(1), so they do the same thing.
        switch (v.getId()) {
            case R.id.samsung_insert: {
                SamsungBadgeDao.getInstance().replace(1);
            }
            break;
            case R.id.samsung_query: {
                SamsungBadgeDao.getInstance().select();
            }
            break;
            case R.id.samsung_delete: {
                SamsungBadgeDao.getInstance().delete();
            }
            break;
            case R.id.samsung_update: {
                SamsungBadgeDao.getInstance().replace(1);
            }
            break;
        }
    }

    /**
     * 0内网 1外网
     */
    public static String getNetworkTypeName() {
        String netWokType = "1外网";
        // The switch value is the constant 1, so the result is the case-1 label, the same text as
        // the initial assignment above.
        switch (1) {
            case 0:
                netWokType = "0内网";
                break;
            case 1:
                netWokType = "1外网";
                break;
            case 2:
                netWokType = "2预发布(外网IP，接入内网服务器)";
                break;

            default:
                netWokType = "不知道";
                break;
        }
        return netWokType;
    }

}
