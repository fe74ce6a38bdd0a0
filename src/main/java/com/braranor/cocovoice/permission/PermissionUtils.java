/*
 * Runs Android runtime permission requests for each feature and handles the case where the user
 * refuses. A request or prompt method collects the feature's missing permissions. It then shows
 * either an explanatory dialog, whose Continue button asks the system under the feature's request
 * code, or, for a permission that was asked before and is now blocked, a dialog that leads to the
 * app's settings page. handlePermissionResult routes the system's answer by code to a dispatch
 * method, records each answered permission as asked, and runs the single shared pendingCallback.
 * The check methods only test grants, though the storage ones may also fire a bare write-storage
 * request under code 1000.
 */
package com.braranor.cocovoice.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Each request code is sent to the system and matched again in handlePermissionResult, so
     * every feature needs its own value to get its own dispatcher and message. None of these
     * values equals 1000, the code that handlePermissionResult excludes from running the callback.
     */
    public static final int PERMISSION_REQUEST_STARTUP = 1;
    public static final int PERMISSION_REQUEST_CAMERA_ONLY = 18;
    public static final int PERMISSION_REQUEST_CAMERA_FILE = 11;
    public static final int PERMISSION_REQUEST_MIC_FILE = 10;
    public static final int PERMISSION_REQUEST_CONTACTS = 12;
    public static final int PERMISSION_REQUEST_CONTACTS_EDIT = 13;
    public static final int PERMISSION_REQUEST_LOCATION = 15;
    public static final int PERMISSION_REQUEST_FILE_SEND = 16;
    public static final int PERMISSION_REQUEST_FILE_RECEIVE = 17;
    /**
     * The call and receive codes form pairs that share one dispatcher each. The code alone tells
     * the dispatcher which wording to use, for example 20 for call and 21 for incoming call.
     */
    public static final int PERMISSION_REQUEST_MIC_CALL = 20;
    public static final int PERMISSION_REQUEST_MIC_RECEIVE = 21;
    public static final int PERMISSION_REQUEST_MIC_CAMERA_CALL = 22;
    public static final int PERMISSION_REQUEST_MIC_CAMERA_RECEIVE = 23;

    /**
     * One callback is held for all features at a time. A request method replaces it before the
     * request is shown. handlePermissionResult runs and clears it for any code other than 1000,
     * and the Not now button clears it. Because it is static, it outlives the activity that set
     * it.
     */
    private static PermissionCallback pendingCallback;

    /**
     * Runtime grants start at API 23 (M). Below that, every request and prompt method returns
     * false at once, and every check method returns true because its list stays empty.
     */
    public static boolean isRuntimePermissionRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Returns true when a dialog is now on screen and the caller should wait for the callback
     * path. Returns false when nothing needs asking, including on pre-M devices.
     */
    public static boolean requestStartupPermissions(Activity activity) {
        if (!isRuntimePermissionRequired()) {
            return false;
        }

        // Permissions are added in groups keyed on one representative permission. For example,
        // with contacts denied, storage granted and phone state denied, the list becomes
        // READ_CONTACTS, WRITE_CONTACTS, GET_ACCOUNTS, READ_PHONE_STATE, even if WRITE_CONTACTS
        // happens to be granted already.
        List<String> permissionsToRequest = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.READ_CONTACTS);
            permissionsToRequest.add(Manifest.permission.WRITE_CONTACTS);
            permissionsToRequest.add(Manifest.permission.GET_ACCOUNTS);
        }

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (permissionsToRequest.isEmpty()) {
            return false;
        }

        // A stored true means handlePermissionResult has already recorded an answer for this
        // permission. Such a permission is treated as denied, and the settings dialog appears only
        // if the system will no longer prompt for it. The first permission that opens that dialog
        // ends the method, so the system request is skipped and at most one dialog shows.
        for (String p : permissionsToRequest) {
            if (BabaApplication.getPreferences().getBoolean(p, false)) {
                if (showStartupRationale(activity, p, PackageManager.PERMISSION_DENIED)) {
                    return true;
                }
            }
        }

        // Otherwise the contact-and-file explanatory dialog is shown, and its Continue button asks
        // for the whole list under PERMISSION_REQUEST_STARTUP. The same two icons appear even when
        // only READ_PHONE_STATE is missing.
        return showPermissionDialogWithResIds(activity, permissionsToRequest, R.drawable.contact_permission, R.drawable.file_permission, R.string.baba_sysright_initial, PERMISSION_REQUEST_STARTUP);
    }

    /**
     * Walks the system's answer in order and stops at the first permission that opened the
     * settings dialog, so the user sees at most one. The permissions and grantResults arrays are
     * parallel, index for index.
     */
    private static void dispatchStartupResults(Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int size = permissions.length;
        for (int i = 0; i < size; i++) {
            if (showStartupRationale(activity, permissions[i], grantResults[i])) {
                return;
            }
        }
    }

    /**
     * The message joins three strings with no separator: the startup explanation, the shared
     * tap-to-settings text, and the startup-specific settings hint.
     */
    private static boolean showStartupRationale(Activity activity, String permission, int grantResult) {
        return showSettingsDialogIfDenied(activity, permission, grantResult, R.drawable.contact_permission, R.drawable.file_permission,
                AppUtils.getString(R.string.baba_sysright_initial) +
                        AppUtils.getString(R.string.baba_sysright_tap) +
                        AppUtils.getString(R.string.baba_sysright_tapinitial));
    }

    /**
     * Returns true only when camera, microphone and read-storage are all granted, or on pre-M.
     * When those three are granted but write-storage is not, it also fires a bare system request
     * under code 1000 and still returns true. That request gets no explanatory dialog, no
     * dispatcher and no callback.
     */
    public static boolean checkMediaPermissions(Activity activity) {
        List<String> permissionsToRequest = new ArrayList<>();
        if (isRuntimePermissionRequired()) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (permissionsToRequest.isEmpty()) {
                //其余权限都已授予但WRITE_EXTERNAL_STORAGE未授予时，单独申请写权限
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
                }
            }
        }
        return permissionsToRequest.isEmpty();
    }

    /**
     * pendingCallback is replaced before any grant is checked. It therefore stays set even when
     * this method returns false, and it runs on the next result that arrives with a code other
     * than 1000.
     */
    public static boolean requestCameraAndFilePermissions(Activity activity, PermissionCallback callback) {
        if (!isRuntimePermissionRequired()) {
            return false;
        }

        pendingCallback = callback;
        // Collects RECORD_AUDIO along with camera and read-storage, and all of them go out under
        // PERMISSION_REQUEST_CAMERA_FILE. The write-storage permission is left to the branch
        // below.
        List<String> permissionsToRequest = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.CAMERA);
        }
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.RECORD_AUDIO);
        }
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        // If write-storage is the only permission missing, it is asked on its own under code 1000.
        // That path triggers neither a rationale nor the callback, and false is returned, so the
        // caller carries on without waiting for the answer.
        if (permissionsToRequest.isEmpty()) {
            //其余权限都已授予但WRITE_EXTERNAL_STORAGE未授予时，单独申请写权限
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
            }
            return false;
        }

        // This is the same asked-before check as at startup, but it uses the camera-and-file
        // settings message.
        for (String p : permissionsToRequest) {
            if (BabaApplication.getPreferences().getBoolean(p, false)) {
                if (showCameraRationale(activity, p, PackageManager.PERMISSION_DENIED)) {
                    return true;
                }
            }
        }

        return showPermissionDialogWithResIds(activity, permissionsToRequest, R.drawable.camera_permission, R.drawable.file_permission, R.string.baba_sysright_camerafile_capture, PERMISSION_REQUEST_CAMERA_FILE);
    }

    /**
     * Results for PERMISSION_REQUEST_CAMERA_FILE arrive here. The loop stops at the first
     * permission that opens the settings dialog.
     */
    private static void dispatchCameraResults(Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int size = permissions.length;
        for (int i = 0; i < size; i++) {
            if (showCameraRationale(activity, permissions[i], grantResults[i])) {
                return;
            }
        }
    }

    /**
     * The camera icon sits on the left and the file icon on the right. The text is the capture
     * explanation, then the tap-to-settings text, then the camera-file settings hint.
     */
    private static boolean showCameraRationale(Activity activity, String permission, int grantResult) {
        return showSettingsDialogIfDenied(activity, permission, grantResult, R.drawable.camera_permission, R.drawable.file_permission,
                AppUtils.getString(R.string.baba_sysright_camerafile_capture) +
                        AppUtils.getString(R.string.baba_sysright_tap) +
                        AppUtils.getString(R.string.baba_sysright_tapcamerafile_capture));
    }

    /**
     * Only CAMERA is tested. True means it is granted, or the device is pre-M.
     */
    public static boolean checkCameraPermission(Activity activity) {
        List<String> permissionsToRequest = new ArrayList<>();
        if (isRuntimePermissionRequired() && ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.CAMERA);
        }
        return permissionsToRequest.isEmpty();
    }

    /**
     * Unlike the other callback-taking request methods, this one skips the explanatory dialog and
     * goes straight to the system prompt. It returns true once that prompt is issued.
     */
    public static boolean requestCameraPermission(Activity activity, PermissionCallback callback) {
        if (!isRuntimePermissionRequired()) {
            return false;
        }

        pendingCallback = callback;
        List<String> permissionsToRequest = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.CAMERA);
        }
        if (permissionsToRequest.isEmpty()) {
            return false;
        }

        for (String p : permissionsToRequest) {
            if (BabaApplication.getPreferences().getBoolean(p, false)) {
                if (showCameraOnlyRationale(activity, p, PackageManager.PERMISSION_DENIED)) {
                    return true;
                }
            }
        }

        // The system request is issued directly under PERMISSION_REQUEST_CAMERA_ONLY, so
        // handlePermissionResult sends its answer to dispatchCameraOnlyResults.
        ActivityCompat.requestPermissions(activity, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), PERMISSION_REQUEST_CAMERA_ONLY);
        return true;
    }

    /**
     * Results for PERMISSION_REQUEST_CAMERA_ONLY arrive here, and at most one settings dialog is
     * shown.
     */
    private static void dispatchCameraOnlyResults(Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int size = permissions.length;
        for (int i = 0; i < size; i++) {
            if (showCameraOnlyRationale(activity, permissions[i], grantResults[i])) {
                return;
            }
        }
    }

    /**
     * Passing 0 as the right icon hides the plus sign and second icon. The message is a single
     * string, with no separate tap-to-settings part appended.
     */
    private static boolean showCameraOnlyRationale(Activity activity, String permission, int grantResult) {
        return showSettingsDialogIfDenied(activity, permission, grantResult, R.drawable.camera_permission, 0,
                AppUtils.getString(R.string.baba_huawei_cameraaccess_tip));
    }

    /**
     * Takes no callback and leaves pendingCallback as it is. A result under
     * PERMISSION_REQUEST_MIC_FILE therefore runs whatever callback an earlier request left set.
     */
    public static boolean promptMicrophoneFilePermissions(Activity activity) {
        if (!isRuntimePermissionRequired()) {
            return false;
        }

        List<String> permissionsToRequest = new ArrayList<>();
        // Microphone and write-storage are each checked on their own. This flow asks for
        // write-storage directly instead of read-storage.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.RECORD_AUDIO);
        }
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissionsToRequest.isEmpty()) {
            return false;
        }

        // Uses the microphone-and-file settings message for a permission that was asked before.
        for (String p : permissionsToRequest) {
            if (BabaApplication.getPreferences().getBoolean(p, false)) {
                if (showMicrophoneRationale(activity, p, PackageManager.PERMISSION_DENIED)) {
                    return true;
                }
            }
        }

        return showPermissionDialogWithResIds(activity, permissionsToRequest, R.drawable.microphone_permission, R.drawable.file_permission, R.string.baba_sysright_micronfile_record, PERMISSION_REQUEST_MIC_FILE);
    }

    /**
     * Results for PERMISSION_REQUEST_MIC_FILE arrive here.
     */
    private static void dispatchMicrophoneResults(Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int size = permissions.length;
        for (int i = 0; i < size; i++) {
            if (showMicrophoneRationale(activity, permissions[i], grantResults[i])) {
                return;
            }
        }
    }

    /**
     * The microphone icon sits on the left and the file icon on the right. The text is the
     * recording explanation, then the tap text, then the microphone-file hint.
     */
    private static boolean showMicrophoneRationale(Activity activity, String permission, int grantResult) {
        return showSettingsDialogIfDenied(activity, permission, grantResult, R.drawable.microphone_permission, R.drawable.file_permission,
                AppUtils.getString(R.string.baba_sysright_micronfile_record) +
                        AppUtils.getString(R.string.baba_sysright_tap) +
                        AppUtils.getString(R.string.baba_sysright_tapmicrofile_record));
    }

    /**
     * Takes a Context because it only reads the grant state and shows nothing. True means
     * READ_CONTACTS is granted, or the device is pre-M.
     */
    public static boolean checkContactsPermission(Context context) {
        List<String> permissionsToRequest = new ArrayList<>();
        if (isRuntimePermissionRequired() && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.READ_CONTACTS);
        }
        return permissionsToRequest.isEmpty();
    }

    /**
     * Only READ_CONTACTS is tested and requested. Returns true while a dialog is showing.
     */
    public static boolean requestContactsPermission(Activity activity, PermissionCallback callback) {
        if (!isRuntimePermissionRequired()) {
            return false;
        }

        pendingCallback = callback;
        List<String> permissionsToRequest = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.READ_CONTACTS);
        }
        if (permissionsToRequest.isEmpty()) {
            return false;
        }

        for (String p : permissionsToRequest) {
            if (BabaApplication.getPreferences().getBoolean(p, false)) {
                if (showContactsRationale(activity, p, PackageManager.PERMISSION_DENIED)) {
                    return true;
                }
            }
        }

        // The message joins the send-contact wording and the allow-contacts wording. A right icon
        // of 0 makes this a single-icon dialog.
        return showPermissionDialog(activity, permissionsToRequest, R.drawable.contact_permission, 0,
                AppUtils.getString(R.string.baba_sysright_contact_sendcon) + AppUtils.getString(R.string.baba_sysright_allowcontacts), PERMISSION_REQUEST_CONTACTS);
    }

    /**
     * Results for PERMISSION_REQUEST_CONTACTS arrive here.
     */
    private static void dispatchContactsResults(Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int size = permissions.length;
        for (int i = 0; i < size; i++) {
            if (showContactsRationale(activity, permissions[i], grantResults[i])) {
                return;
            }
        }
    }

    /**
     * Starts with the same two strings as the request dialog and then appends the settings hint,
     * so the user sees the original request plus how to enable it in settings.
     */
    private static boolean showContactsRationale(Activity activity, String permission, int grantResult) {
        return showSettingsDialogIfDenied(activity, permission, grantResult, R.drawable.contact_permission, 0,
                AppUtils.getString(R.string.baba_sysright_contact_sendcon) +
                        AppUtils.getString(R.string.baba_sysright_allowcontacts) +
                        AppUtils.getString(R.string.baba_sysright_tap) +
                        AppUtils.getString(R.string.baba_sysright_tapcontact_info));
    }

    /**
     * Follows the same flow as requestContactsPermission. Only the add/edit wording differs, and
     * code PERMISSION_REQUEST_CONTACTS_EDIT routes its results to the edit rationale.
     */
    public static boolean requestContactsEditPermission(Activity activity, PermissionCallback callback) {
        if (!isRuntimePermissionRequired()) {
            return false;
        }

        pendingCallback = callback;
        List<String> permissionsToRequest = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.READ_CONTACTS);
        }
        if (permissionsToRequest.isEmpty()) {
            return false;
        }

        for (String p : permissionsToRequest) {
            if (BabaApplication.getPreferences().getBoolean(p, false)) {
                if (showContactsEditRationale(activity, p, PackageManager.PERMISSION_DENIED)) {
                    return true;
                }
            }
        }

        return showPermissionDialog(activity, permissionsToRequest, R.drawable.contact_permission, 0,
                AppUtils.getString(R.string.baba_sysright_contact_addeditcon) + AppUtils.getString(R.string.baba_sysright_allowcontacts), PERMISSION_REQUEST_CONTACTS_EDIT);
    }

    /**
     * Results for PERMISSION_REQUEST_CONTACTS_EDIT arrive here.
     */
    private static void dispatchContactsEditResults(Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int size = permissions.length;
        for (int i = 0; i < size; i++) {
            if (showContactsEditRationale(activity, permissions[i], grantResults[i])) {
                return;
            }
        }
    }

    /**
     * Appends the same contact-info settings hint as the send variant, after the add/edit wording.
     */
    private static boolean showContactsEditRationale(Activity activity, String permission, int grantResult) {
        return showSettingsDialogIfDenied(activity, permission, grantResult, R.drawable.contact_permission, 0,
                AppUtils.getString(R.string.baba_sysright_contact_addeditcon) +
                        AppUtils.getString(R.string.baba_sysright_allowcontacts) +
                        AppUtils.getString(R.string.baba_sysright_tap) +
                        AppUtils.getString(R.string.baba_sysright_tapcontact_info));
    }

    /**
     * Tests only fine location. Coarse location is never examined here.
     */
    public static boolean checkLocationPermission(Activity activity) {
        List<String> permissionsToRequest = new ArrayList<>();
        if (isRuntimePermissionRequired() && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return permissionsToRequest.isEmpty();
    }

    public static boolean requestLocationPermission(Activity activity, PermissionCallback callback) {
        if (!isRuntimePermissionRequired()) {
            return false;
        }

        pendingCallback = callback;
        List<String> permissionsToRequest = new ArrayList<>();
        // Fine and coarse location are requested together whenever fine is missing, so the
        // asked-before loop below may look at both.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissionsToRequest.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (permissionsToRequest.isEmpty()) {
            return false;
        }

        for (String p : permissionsToRequest) {
            if (BabaApplication.getPreferences().getBoolean(p, false)) {
                if (showLocationRationale(activity, p, PackageManager.PERMISSION_DENIED)) {
                    return true;
                }
            }
        }

        // The location dialog has a single icon and one message string.
        return showPermissionDialogWithResIds(activity, permissionsToRequest, R.drawable.location_permission, 0, R.string.baba_sysright_location_sendloc, PERMISSION_REQUEST_LOCATION);
    }

    /**
     * Results for PERMISSION_REQUEST_LOCATION arrive here.
     */
    private static void dispatchLocationResults(Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int size = permissions.length;
        for (int i = 0; i < size; i++) {
            if (showLocationRationale(activity, permissions[i], grantResults[i])) {
                return;
            }
        }
    }

    /**
     * The text is the send-location wording, then the tap text, then the location settings hint.
     */
    private static boolean showLocationRationale(Activity activity, String permission, int grantResult) {
        return showSettingsDialogIfDenied(activity, permission, grantResult, R.drawable.location_permission, 0,
                AppUtils.getString(R.string.baba_sysright_location_sendloc) +
                        AppUtils.getString(R.string.baba_sysright_tap) +
                        AppUtils.getString(R.string.baba_sysright_taplocation_sendloc));
    }

    /**
     * Returns false only when read-storage is missing on M or later. If read-storage is granted
     * but write-storage is not, it fires a bare code-1000 request as a side effect and still
     * returns true.
     */
    public static boolean checkStoragePermission(Activity activity){
        List<String> permissionsToRequest = new ArrayList<>();
        if (isRuntimePermissionRequired()) {
            if(ActivityCompat.checkSelfPermission(activity,Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                permissionsToRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }else{
                if(ActivityCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1000);
                }
            }
        }
        return permissionsToRequest.isEmpty();
    }

    /**
     * Read-storage alone decides whether the explanatory dialog is shown. Write-storage is handled
     * separately in the branch below.
     */
    public static boolean requestFileSendPermission(Activity activity, PermissionCallback callback) {
        if (!isRuntimePermissionRequired()) {
            return false;
        }

        pendingCallback = callback;
        List<String> permissionsToRequest = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permissionsToRequest.isEmpty()) {
            //READ_EXTERNAL_STORAGE已授予但WRITE_EXTERNAL_STORAGE未授予时，单独申请写权限
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
            }
            // Returns false so the caller proceeds without waiting for the answer to any
            // write-storage request just issued.
            return false;
        }

        // Uses the send-file settings message for a read-storage permission that was asked before.
        for (String p : permissionsToRequest) {
            if (BabaApplication.getPreferences().getBoolean(p, false)) {
                if (showFileSendRationale(activity, p, PackageManager.PERMISSION_DENIED)) {
                    return true;
                }
            }
        }

        return showPermissionDialog(activity, permissionsToRequest, R.drawable.file_permission, 0,
                AppUtils.getString(R.string.baba_sysright_file_sendfile) + AppUtils.getString(R.string.baba_sysright_allowfiles), PERMISSION_REQUEST_FILE_SEND);
    }

    /**
     * Results for PERMISSION_REQUEST_FILE_SEND arrive here.
     */
    private static void dispatchFileSendResults(Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int size = permissions.length;
        for (int i = 0; i < size; i++) {
            if (showFileSendRationale(activity, permissions[i], grantResults[i])) {
                return;
            }
        }
    }

    /**
     * The text is the send-file wording, the allow-files wording, the tap text, and the file
     * settings hint, in that order.
     */
    private static boolean showFileSendRationale(Activity activity, String permission, int grantResult) {
        return showSettingsDialogIfDenied(activity, permission, grantResult, R.drawable.file_permission, 0,
                AppUtils.getString(R.string.baba_sysright_file_sendfile) +
                        AppUtils.getString(R.string.baba_sysright_allowfiles) +
                        AppUtils.getString(R.string.baba_sysright_tap) +
                        AppUtils.getString(R.string.baba_sysright_tapfile_capture));
    }

    /**
     * Follows the same storage flow as requestFileSendPermission, but takes no callback and uses
     * the receive wording with PERMISSION_REQUEST_FILE_RECEIVE.
     */
    public static boolean promptFileReceivePermission(Activity activity) {
        if (!isRuntimePermissionRequired()) {
            return false;
        }

        List<String> permissionsToRequest = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permissionsToRequest.isEmpty()) {
            //READ_EXTERNAL_STORAGE已授予但WRITE_EXTERNAL_STORAGE未授予时，单独申请写权限
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
            }
            return false;
        }

        for (String p : permissionsToRequest) {
            if (BabaApplication.getPreferences().getBoolean(p, false)) {
                if (showFileReceiveRationale(activity, p, PackageManager.PERMISSION_DENIED)) {
                    return true;
                }
            }
        }

        return showPermissionDialog(activity, permissionsToRequest, R.drawable.file_permission, 0,
                AppUtils.getString(R.string.baba_sysright_file_rcvfile) + AppUtils.getString(R.string.baba_sysright_allowfiles), PERMISSION_REQUEST_FILE_RECEIVE);
    }

    /**
     * Results for PERMISSION_REQUEST_FILE_RECEIVE arrive here.
     */
    private static void dispatchFileReceiveResults(Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int size = permissions.length;
        for (int i = 0; i < size; i++) {
            if (showFileReceiveRationale(activity, permissions[i], grantResults[i])) {
                return;
            }
        }
    }

    /**
     * Shares the file settings hint with the send rationale. Only the opening wording differs.
     */
    private static boolean showFileReceiveRationale(Activity activity, String permission, int grantResult) {
        return showSettingsDialogIfDenied(activity, permission, grantResult, R.drawable.file_permission, 0,
                AppUtils.getString(R.string.baba_sysright_file_rcvfile) +
                        AppUtils.getString(R.string.baba_sysright_allowfiles) +
                        AppUtils.getString(R.string.baba_sysright_tap) +
                        AppUtils.getString(R.string.baba_sysright_tapfile_capture));
    }

    /**
     * True when RECORD_AUDIO is granted, or the device is pre-M.
     */
    public static boolean checkAudioPermission(Activity activity) {
        List<String> permissionsToRequest = new ArrayList<>();
        if (isRuntimePermissionRequired() && ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.RECORD_AUDIO);
        }
        return permissionsToRequest.isEmpty();
    }

    /**
     * isCall picks both the wording and the request code. True gives PERMISSION_REQUEST_MIC_CALL
     * (20) and false gives PERMISSION_REQUEST_MIC_RECEIVE (21). The dispatcher later recovers
     * isCall from that code.
     */
    public static boolean requestMicrophonePermission(Activity activity, boolean isCall, PermissionCallback callback) {
        if (!isRuntimePermissionRequired()) {
            return false;
        }

        pendingCallback = callback;
        List<String> permissionsToRequest = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.RECORD_AUDIO);
        }
        if (permissionsToRequest.isEmpty()) {
            return false;
        }

        for (String p : permissionsToRequest) {
            if (BabaApplication.getPreferences().getBoolean(p, false)) {
                if (showMicCallRationale(activity, p, PackageManager.PERMISSION_DENIED, isCall)) {
                    return true;
                }
            }
        }

        // This is a single-icon microphone dialog. Its message is the call or incoming-call
        // wording followed by the allow-microphone text.
        return showPermissionDialog(activity, permissionsToRequest, R.drawable.microphone_permission, 0,
                AppUtils.getString(isCall ? R.string.baba_sysright_microphone_call : R.string.baba_sysright_microphone_rcvcall) +
                        AppUtils.getString(R.string.baba_sysright_allowmicph), isCall ? PERMISSION_REQUEST_MIC_CALL : PERMISSION_REQUEST_MIC_RECEIVE);
    }

    /**
     * Rebuilds isCall from the request code, because the system's answer carries no other context.
     * Only 20 counts as a call, and 21 counts as receive.
     */
    private static void dispatchMicCallResults(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean isCall = PERMISSION_REQUEST_MIC_CALL == requestCode;
        int size = permissions.length;
        for (int i = 0; i < size; i++) {
            if (showMicCallRationale(activity, permissions[i], grantResults[i], isCall)) {
                return;
            }
        }
    }

    /**
     * The opening wording follows isCall, but the trailing settings hint is the call variant in
     * both cases.
     */
    private static boolean showMicCallRationale(Activity activity, String permission, int grantResult, boolean isCall) {
        return showSettingsDialogIfDenied(activity, permission, grantResult, R.drawable.microphone_permission, 0,
                AppUtils.getString(isCall ? R.string.baba_sysright_microphone_call : R.string.baba_sysright_microphone_rcvcall) +
                        AppUtils.getString(R.string.baba_sysright_allowmicph) +
                        AppUtils.getString(R.string.baba_sysright_tap) +
                        AppUtils.getString(R.string.baba_sysright_tapmicrophone_call));
    }

    /**
     * True only when both microphone and camera are granted, or the device is pre-M.
     */
    public static boolean checkMicCameraPermission(Activity activity) {
        List<String> permissionsToRequest = new ArrayList<>();
        if (isRuntimePermissionRequired()) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.CAMERA);
            }
        }
        return permissionsToRequest.isEmpty();
    }

    /**
     * isCall maps to PERMISSION_REQUEST_MIC_CAMERA_CALL (22) or
     * PERMISSION_REQUEST_MIC_CAMERA_RECEIVE (23), and to the video-call or incoming-video wording.
     */
    public static boolean requestMicCameraPermission(Activity activity, boolean isCall, PermissionCallback callback) {
        if (!isRuntimePermissionRequired()) {
            return false;
        }

        pendingCallback = callback;
        List<String> permissionsToRequest = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.RECORD_AUDIO);
        }
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.CAMERA);
        }
        if (permissionsToRequest.isEmpty()) {
            return false;
        }

        for (String p : permissionsToRequest) {
            if (BabaApplication.getPreferences().getBoolean(p, false)) {
                if (showMicCameraRationale(activity, p, PackageManager.PERMISSION_DENIED, isCall)) {
                    return true;
                }
            }
        }

        // The request dialog shows the camera on the left and the microphone on the right. The
        // settings dialog in showMicCameraRationale shows them in the opposite order.
        return showPermissionDialog(activity, permissionsToRequest, R.drawable.camera_permission, R.drawable.microphone_permission,
                AppUtils.getString(isCall ? R.string.baba_sysright_microcamera_call : R.string.baba_sysright_microcamera_rcvideo) +
                        AppUtils.getString(R.string.baba_sysright_allowmicphcam), isCall ? PERMISSION_REQUEST_MIC_CAMERA_CALL : PERMISSION_REQUEST_MIC_CAMERA_RECEIVE);
    }

    /**
     * Codes 22 and 23 reach this method, and only 22 counts as a call.
     */
    private static void dispatchMicCameraResults(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean isCall = PERMISSION_REQUEST_MIC_CAMERA_CALL == requestCode;
        int size = permissions.length;
        for (int i = 0; i < size; i++) {
            if (showMicCameraRationale(activity, permissions[i], grantResults[i], isCall)) {
                return;
            }
        }
    }

    /**
     * The trailing settings hint is the call variant for both call and receive.
     */
    private static boolean showMicCameraRationale(Activity activity, String permission, int grantResult, boolean isCall) {
        return showSettingsDialogIfDenied(activity, permission, grantResult, R.drawable.microphone_permission, R.drawable.camera_permission,
                AppUtils.getString(isCall ? R.string.baba_sysright_microcamera_call : R.string.baba_sysright_microcamera_rcvideo) +
                        AppUtils.getString(R.string.baba_sysright_allowmicphcam) +
                        AppUtils.getString(R.string.baba_sysright_tap) +
                        AppUtils.getString(R.string.baba_sysright_tapmicrocamera_call));
    }

    /**
     * This is where the system's answer comes in. The asked-before flags are written, and
     * pendingCallback runs, only when the activity passes its permission result to this method.
     */
    public static void handlePermissionResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A code with no case here, such as 1000, skips the dispatch step but still gets the
        // bookkeeping below.
        switch (requestCode) {
            case PERMISSION_REQUEST_STARTUP:
                dispatchStartupResults(activity, permissions, grantResults);
                break;
            case PERMISSION_REQUEST_CAMERA_FILE:
                dispatchCameraResults(activity, permissions, grantResults);
                break;
            case PERMISSION_REQUEST_CAMERA_ONLY:
                dispatchCameraOnlyResults(activity, permissions, grantResults);
                break;
            case PERMISSION_REQUEST_MIC_FILE:
                dispatchMicrophoneResults(activity, permissions, grantResults);
                break;
            case PERMISSION_REQUEST_CONTACTS:
                dispatchContactsResults(activity, permissions, grantResults);
                break;
            case PERMISSION_REQUEST_CONTACTS_EDIT:
                dispatchContactsEditResults(activity, permissions, grantResults);
                break;
            case PERMISSION_REQUEST_LOCATION:
                dispatchLocationResults(activity, permissions, grantResults);
                break;
            case PERMISSION_REQUEST_FILE_SEND:
                dispatchFileSendResults(activity, permissions, grantResults);
                break;
            case PERMISSION_REQUEST_FILE_RECEIVE:
                dispatchFileReceiveResults(activity, permissions, grantResults);
                break;
            case PERMISSION_REQUEST_MIC_CALL:
            case PERMISSION_REQUEST_MIC_RECEIVE:
                dispatchMicCallResults(activity, requestCode, permissions, grantResults);
                break;
            case PERMISSION_REQUEST_MIC_CAMERA_CALL:
            case PERMISSION_REQUEST_MIC_CAMERA_RECEIVE:
                dispatchMicCameraResults(activity, requestCode, permissions, grantResults);
                break;
        }

        // Marks every answered permission as asked, whether it was granted or denied. The request
        // methods read this flag to decide whether a refusal might now be permanent. The key is
        // the raw permission name, and nothing in this class sets it back to false.
        if (permissions != null) {
            for (String permission : permissions) {
                BabaApplication.getPreferences().putBoolean(permission, true);
            }
        }

        // The callback runs after any settings dialog has been opened and regardless of the grant
        // outcome, so the callback has to re-check grants itself. Excluding 1000 leaves a callback
        // registered for another feature untouched by the standalone write-storage requests.
        if (requestCode != 1000 && pendingCallback != null) {
            pendingCallback.onComplete();
            pendingCallback = null;
        }
    }

    /**
     * Resolves the message resource to a string and delegates to showPermissionDialog.
     */
    private static boolean showPermissionDialogWithResIds(Activity activity, List<String> permissions, int iconLeftRes, int iconRightRes, int messageRes, int requestCode) {
        return showPermissionDialog(activity, permissions, iconLeftRes, iconRightRes, AppUtils.getString(messageRes), requestCode);
    }

    /**
     * Returns false without showing anything for an empty list. Otherwise it shows the dialog and
     * returns true right away, before the user picks a button.
     */
    private static boolean showPermissionDialog(final Activity activity, final List<String> permissions, int iconLeftRes, int iconRightRes, String message, final int requestCode) {
        if (permissions.isEmpty()) {
            return false;
        }

        // The dialog is built as non-cancelable, so the user is expected to leave it through Not
        // now or Continue.
        AlertDialogBuilder.with(activity)
                .setView(createPermissionView(activity, iconLeftRes, iconRightRes, message))
                .setCancelable(false)
                .setNegativeButton(R.string.baba_login_notnow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Not now runs onComplete only when requestCode is 2. It then clears
                        // pendingCallback either way, so no later result can run it.
                        if (2 == requestCode
                                && pendingCallback != null) {
                            pendingCallback.onComplete();
                        }
                        pendingCallback = null;
                    }
                })
                .setPositiveButton(R.string.userinfo_init_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Continue issues the system request with the same code, and
                        // handlePermissionResult uses that code to choose the dispatcher.
                        // pendingCallback stays set until that answer is handled.
                        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), requestCode);
                    }
                })
                .build()
                .show();
        return true;
    }

    /**
     * Shows the go-to-settings dialog and returns true when the result is denied and the system
     * will not prompt again. Otherwise it returns false and shows nothing. The request methods
     * pass PERMISSION_DENIED for permissions asked before, so only the rationale check decides in
     * that path.
     */
    public static boolean showSettingsDialogIfDenied(final Activity activity, String permission, int grantResult, int iconLeftRes, int iconRightRes, String message) {
        // shouldShowRequestPermissionRationale returns false once the user has chosen not to be
        // asked again. A denial paired with false therefore means only the settings page can still
        // grant the permission.
        if (PackageManager.PERMISSION_DENIED == grantResult
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            // Not now has no listener, so this dialog leaves pendingCallback untouched.
            // handlePermissionResult or the next request deals with it.
            AlertDialogBuilder.with(activity)
                    .setView(createPermissionView(activity, iconLeftRes, iconRightRes, message))
                    .setCancelable(false)
                    .setNegativeButton(R.string.baba_login_notnow, null)
                    .setPositiveButton(R.string.Settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Settings opens the app's details page. Nothing here re-checks the
                            // grant when the user comes back.
                            openAppSettings(activity);
                        }
                    }).
                    build().show();

            return true;
        }

        return false;
    }

    /**
     * Opens this app's details page in system settings, identified by a package URI built from the
     * activity's package name. It is started for result with request code 50 and
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, 50);
    }

    /**
     * Builds the icon-and-message body that both dialog types use. A right icon of 0 hides the
     * plus sign and the second icon.
     */
    public static View createPermissionView(Context context, int iconLeftRes, int iconRightRes, String message) {
        return new PermissionDialogView(context, iconLeftRes, iconRightRes, message);
    }

    /**
     * Callers implement this to continue their action once a permission flow ends. onComplete
     * carries no grant result, and it can run after a refusal, so an implementation has to test
     * the grants again.
     */
    public interface PermissionCallback {
        void onComplete();
    }
}
