/*
 * Keeps two strings, login data and a device key, in separate files under the app's files
 * directory. Each file has its own lock, so reads, writes and deletes of one file never interleave
 * while the two files never block each other. The paths are computed once in the static
 * initializer; if the app context is unavailable there, they stay null.
 */
package com.braranor.cocovoice.dao;

import com.obrilia.android.util.FileUtil;
import com.braranor.baba.BabaApplication;

import java.io.File;

public class SspLocalStore {

    private static final Object loginLock = new Object();
    private static final Object devKeyLock = new Object();

    private final static String baseDir;
    private final static String loginDataPath;
    private final static String devKeyPath;

    static {
        String baseDir_ = null;
        String loginDataPath_ = null;
        String devKeyPath_ = null;
        try {
            baseDir_ = BabaApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator;
            loginDataPath_ = baseDir_ + "ssplogindata";
            devKeyPath_ = baseDir_ + "sspdevkey";
        } catch (Throwable t) {
        }
        // A failure in the block above leaves all three paths null, since the assignments happen
        // only here.
        baseDir = baseDir_;
        loginDataPath = loginDataPath_;
        devKeyPath = devKeyPath_;
    }

    public static void saveLoginData(String data) {
        synchronized (loginLock) {
            // Null data is ignored, so saving never clears the file; deleteLoginData does that.
            if (data != null) {
                FileUtil.writeFile(loginDataPath, data);
            }
        }

    }

    public static String readLoginData() {
        synchronized (loginLock) {
            return FileUtil.readFileContent(loginDataPath);
        }
    }

    public static void deleteLoginData() {
        synchronized (loginLock) {
            FileUtil.deleteFile(loginDataPath);
        }
    }

    public static void saveDevKey(String data) {
        synchronized (devKeyLock) {
            // As with login data, null is ignored and deleteDevKey removes the stored key.
            if (data != null) {
                FileUtil.writeFile(devKeyPath, data);
            }
        }

    }

    public static String readDevKey() {
        synchronized (devKeyLock) {
            return FileUtil.readFileContent(devKeyPath);
        }
    }

    public static void deleteDevKey() {
        synchronized (devKeyLock) {
            FileUtil.deleteFile(devKeyPath);
        }
    }
}
