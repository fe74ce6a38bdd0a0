/*
 * Caches app and device facts. initialize reads the package info into PreferencesHelper, builds a
 * board/brand/model string, and measures the system bar heights into public static fields. Those
 * fields stay 0 until initialize runs. The getters read back from PreferencesHelper. The file also
 * holds two-digit formatting, MD5 hex hashing and detection of a changed SDK version.
 */
package com.nordeno.android.sdk.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.TypedValue;

import com.nordeno.android.sdk.SDKApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utilities {

	public static int statusBarHeight;
	public static int navigationBarHeight;
	public static int actionBarHeight;
    private static String phoneInfo;
    private static int versionCode;
	
	public static void initialize()
	{
		PackageManager manager = SDKApplication.getContext().getPackageManager();
		PackageInfo info;
		// If the package lookup fails, the preferences and fields set inside the try are left
		// untouched, but the bar heights are still measured.
		try 
		{
			info = manager.getPackageInfo(SDKApplication.getContext().getPackageName(), 0);
            // phoneInfo is the board, brand and model joined by commas.
            phoneInfo = String.format("%1$s,%2$s,%3$s", android.os.Build.BOARD, android.os.Build.BRAND, android.os.Build.MODEL);
            PreferencesHelper.setAppName(info.applicationInfo.loadLabel(manager).toString());
			PreferencesHelper.setAppVersion(info.versionName);
			PreferencesHelper.setAppPackage(info.packageName);
            versionCode = info.versionCode;
		} 
		catch (PackageManager.NameNotFoundException ignored) 
		{
        }

		navigationBarHeight = getNavBarHeight(SDKApplication.getContext());
		statusBarHeight = getStatusBarHeight(SDKApplication.getContext());
		actionBarHeight = getActionBarHeight(SDKApplication.getContext());
	}

	/**
	 * Returns 0 when the platform has no "status_bar_height" dimension.
	 */
	private static int getStatusBarHeight(Context c) {
	    int result = 0;
	    int resourceId = c.getResources().getIdentifier("status_bar_height", "dimen", "android");

	    if (resourceId > 0) {
	        result = c.getResources().getDimensionPixelSize(resourceId);
	    }

	    return result;
	}
	
	/**
	 * The theme's action bar height, 0 when the theme has none.
	 */
	private static int getActionBarHeight(Context c) {
		TypedValue value = new TypedValue();
		if (c.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
			return TypedValue.complexToDimensionPixelSize(value.data, c.getResources().getDisplayMetrics());
		}
		return 0;
	}

	public static String getVersion()
	{
		return PreferencesHelper.getAppVersion();
	}
	
	public static String getPackageName()
	{
		return PreferencesHelper.getAppPackage();
	}
	
	public static String getAppName()
	{
		return PreferencesHelper.getAppName();
	}
	
	/**
	 * Prepends "0" and keeps the last two characters. Examples: 5 becomes "05", 12 becomes "012"
	 * then "12", and 123 becomes "0123" then "23".
	 */
	public static String twoDigits(long l)
	{
		String s = String.format("0%1$s", String.valueOf(l));
		if (2 > s.length())
		{
			return s;
		}
	    int start = s.length()-2;
	    String substring = s.substring(start, start+2);
	    return substring;
	}
	/**
	 * Returns null for null input, otherwise 32 lowercase hex characters of the MD5 of the
	 * string's default-charset bytes. If MD5 is unavailable, the input is returned unchanged.
	 */
	public static String hash(String str)
	{
		if(str == null) return null;
		MessageDigest m;
		try 
		{
			m = MessageDigest.getInstance("MD5");
			m.reset();
			m.update(str.getBytes());
			byte[] digest = m.digest();
		    int l = digest.length;
	        // The capacity is two hex characters per digest byte.
	        StringBuilder hex = new StringBuilder(l << 1);
		   
	        for (int i = 0; i < digest.length; ++i) 
	        {
	        	// The high nibble is written first, and masking avoids sign extension of negative
	        	// bytes. Example: byte 0xAB gives "ab".
	        	hex.append(Character.forDigit((digest[i] & 0xf0) >> 4, 16));
	            hex.append(Character.forDigit(digest[i] & 0x0f, 16));
	        }
		    return hex.toString();
		} 
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return str;
	}
	
	private static int getNavBarHeight(Context c) {
	    int result = 0;
	    
	    // With hardware keys the result is 0 and no resource lookup is done.
	    if(ResourcesHelper.hasHardwareKeys)
	    {
	    	return result;
	    }
	           
	    int resourceId = c.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
	 
	    if (resourceId > 0) {
	        result = c.getResources().getDimensionPixelSize(resourceId);
	    }
	    
	    return result;
	}

    /**
     * Returns true once for each new SDK version code and stores that code, so repeated calls
     * return false until the version changes again.
     */
    public static boolean versionChange()
    {
        if(SDKApplication.getVersionCode() != PreferencesHelper.getLastSDKVersion())
        {
            PreferencesHelper.setLastSDKVersion(SDKApplication.getVersionCode());
            return true;
        }

        return false;
    }

}
