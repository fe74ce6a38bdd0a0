package com.obrilia.android.util;

/**
 * Given to AZusLog.initLogWithCallback by an app that handles the upload of its exception logs
 * itself.
 */
public interface UploadExceptionLogCallback {
}
