/*
 * Decides whether a package may answer a login request by comparing SHA-256 digests of its signing
 * certificates against an accepted list. validateSignature first reads the accepted list through
 * readExpectedFingerprints, then looks up the package's certificates. It returns true at the first
 * certificate whose sha256Hex digest equals any listed entry, and returns false at the first
 * missing piece along the way.
 */
package com.braranor.somasdk.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checks that the installed app that would answer a login request is signed with the Soma app's
 * certificate before it is woken. The expected SHA-256 fingerprints (hex, comma separated) come
 * from the calling app's meta-data "com.braranor.sdk.SomaSignature". Without them, or when no
 * certificate of the package matches, the check fails.
 */
public final class SomaSignatureValidator {

    private static final String SIGNATURE_PROPERTY = "com.braranor.sdk.SomaSignature";

    private SomaSignatureValidator() {
    }

    @SuppressLint("PackageManagerGetSignatures")
    public static boolean validateSignature(Context context, String packageName) {
        String expected = readExpectedFingerprints(context);
        if (expected == null || expected.length() == 0) {
            return false;
        }
        PackageInfo packageInfo;
        try {
            // GET_SIGNATURES fills packageInfo.signatures with the package's signing certificates;
            // a package that is not installed lands in the catch and fails the check.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (packageInfo.signatures == null) {
            return false;
        }
        for (Signature signature : packageInfo.signatures) {
            String fingerprint = sha256Hex(signature.toByteArray());
            // The list is split on commas and each entry is trimmed and compared
            // case-insensitively, so an entry written as " 3F…A0" in upper case with a leading
            // space still matches the lower-case digest "3f…a0".
            for (String accepted : expected.split(",")) {
                if (accepted.trim().equalsIgnoreCase(fingerprint)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String readExpectedFingerprints(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // The list comes from this app's own manifest, not from the package being checked; a
            // missing meta-data bundle or a missing key both yield null.
            return ai.metaData == null ? null : ai.metaData.getString(SIGNATURE_PROPERTY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String sha256Hex(byte[] data) {
        try {
            // A SHA-256 digest is 32 bytes, so the result is 64 lower-case hex characters, two per
            // byte, including for bytes whose signed value is negative.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
