/*
 * Stores two strings as plain files in the app's files directory: the login user data, which
 * LoginedUserMgr reads when its preference key is empty, and a device key. Each kind has its own
 * lock shared by its save, read and delete calls, so user and key operations serialize separately.
 */
package com.braranor.cocovoice.dao;

import com.obrilia.android.util.FileUtil;
import com.braranor.baba.BabaApplication;

import java.io.File;

public class SomaSpFileHelper {
    private static final Object userLock = new Object();
    private static final Object devKeyLock = new Object();
    private static String filesDirPath = null;
    private static String userDataPath = null;
    private static String devKeyPath = null;
    static {
        try {
            filesDirPath = BabaApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator;
            userDataPath = filesDirPath + "ssplogindata";
            devKeyPath = filesDirPath + "sspdevkey";
        } catch (Throwable e) {
        }
        
    }

    public static void saveCurrentUser(String loginData) {
        synchronized (userLock) {
            // A null value is ignored, leaving any existing file as it is.
            if (loginData != null) {
                FileUtil.writeFile(userDataPath, loginData);
            }
        }
    }

    public static String getCurrentUser() {
        synchronized (userLock) {
            return FileUtil.readFileContent(userDataPath);
        }
    }

    public static void deleteCurrentUser() {
        synchronized (userLock) {
            FileUtil.deleteFile(userDataPath);
        }
    }
    
    public static void saveDevKey(String devKey) {
        synchronized (devKeyLock) {
            if (devKey != null) {
                FileUtil.writeFile(devKeyPath, devKey);
            }
        }
    }

    public static String getDevKey() {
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
