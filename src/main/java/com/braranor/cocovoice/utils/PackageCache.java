/*
 * Holds a lazily obtained application context and a snapshot of installed packages refreshed on
 * demand; package validity is answered by AppUtils, not by the snapshot.
 */
package com.braranor.cocovoice.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.braranor.baba.BabaApplication;

import java.util.List;

public class PackageCache {
    private static List<PackageInfo> installedPackages;
    private static Context context;

    public static void refreshInstalledPackages() {
        if (context == null) {
            context = BabaApplication.getAppContext();
        }

        // Flag 0 requests package info without extra details.
        installedPackages = context.getPackageManager()
                .getInstalledPackages(0);
    }

    public static boolean isValid(String packageName) {
        return AppUtils.isPackageInstalled(packageName);
    }
}
