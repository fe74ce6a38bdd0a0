package com.braranor.cocovoice.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.braranor.baba.BabaApplication;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Which apps are installed on the phone. The list is read from the package manager and read again
 * by updatePackageInfoIfNeed once it is older than a minute.
 */
public class PackageHelper {

    private static final long MAX_AGE_MILLIS = 60 * 1000L;

    private static Set<String> installedPackages;
    private static long updateTime;

    public static synchronized void updatePackageInfoIfNeed() {
        if (installedPackages == null || System.currentTimeMillis() - updateTime > MAX_AGE_MILLIS) {
            updatePackageInfo();
        }
    }

    private static void updatePackageInfo() {
        Set<String> packages = new HashSet<String>();
        PackageManager pm = BabaApplication.getAppContext().getPackageManager();
        List<PackageInfo> infos = pm.getInstalledPackages(0);
        if (infos != null) {
            for (PackageInfo info : infos) {
                packages.add(info.packageName);
            }
        }
        installedPackages = packages;
        updateTime = System.currentTimeMillis();
    }

    public static synchronized boolean isAppInstalledInPhone(String packageName) {
        updatePackageInfoIfNeed();
        return installedPackages.contains(packageName);
    }
}
