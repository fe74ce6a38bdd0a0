/*
 * Static helpers for the login flow: phone digit cleanup, reading the device line number, mm:ss
 * formatting of wait times, input watcher setup, and navigation. Every navigation method builds an
 * Intent and passes it to closeAllActivityAndStartNew. That method sends a local
 * "com.baba.ACTION_KILL_ACTIVITY" broadcast stamped with System.nanoTime(), then starts the target
 * with a later nanoTime stamp. closeActivityExceptMySelf sends the same broadcast with an extra
 * flag and starts nothing.
 */
package com.braranor.cocovoice.ui.login.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.widget.EditText;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.activity.CocoVoice;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.notification.NotificationBuilder;
import com.braranor.cocovoice.ui.login.CocoActivateSetupNameActivity;
import com.braranor.cocovoice.ui.login.CocoActivateStartActivity;
import com.braranor.cocovoice.ui.login.CocoActivatingWelcomeActivity;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginUtils {
	private static final String logTag = LoginUtils.class.getSimpleName();

	public static String reFormatPhone(String phone) {
		String regEx = "[^0-9]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(phone);
		// Every non-digit character is removed, for example "+86 138-0000" becomes "861380000".
		String formatPhone = m.replaceAll("").trim();
		AZusLog.d(logTag, "formatPhone = " + formatPhone);
		return formatPhone;
	}

	public static String getLocalPhoneNumber(Context context, String crc) {
		final TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String localNumber = mTelephonyMgr.getLine1Number();
		AZusLog.d(logTag, "local phone number = " + localNumber);
		if (TextUtils.isEmpty(localNumber) || TextUtils.isEmpty(crc)) {
			localNumber = "";
		} else {
			// Only the "+"-prefixed form is stripped. For example, "+8613800000000" with crc "86"
			// gives "13800000000", while "8613800000000" is returned unchanged.
			if (localNumber.startsWith("+" + crc)) {
				localNumber = localNumber.substring(("+" + crc).length());
			}
		}

		return localNumber;
	}

	public final static void startMainIntent(Context context, int tabIndex) {
		AZusLog.e(logTag, "startMainIntent tabIndex--" + tabIndex);
		Intent intent = new Intent();

		// "tabActiveIndex" selects the tab that MainTabActivity opens, and CLEAR_TOP reuses an
		// existing instance in the task.
		intent.putExtra("tabActiveIndex", tabIndex);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, MainTabActivity.class);
		closeAllActivityAndStartNew(context, intent);
	}

	public final static void gotoContactTab(Context context) {
		AZusLog.e(logTag, "startMainIntent tabIndex--favourate");
		Intent intent = new Intent();

		// Fixed tab index 3, plus an extra that the contacts screen reads.
		intent.putExtra("tabActiveIndex", 3);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("intent_show_contact_load", true);

		intent.setClass(context, MainTabActivity.class);
		closeAllActivityAndStartNew(context, intent);
	}

	public final static void startActivatedWelcome(Context context) {
		AZusLog.e(logTag, "startActivatedWelcome");
		Intent intent = new Intent();
		intent.setClass(context, CocoActivatingWelcomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// context must be an Activity, because the cast below throws ClassCastException for any
		// other Context. The calling activity finishes after the target starts.
		closeAllActivityAndStartNew(context, intent);
		((Activity) context).finish();
	}

	public final static void startActivatedSetupName(Context context) {
		AZusLog.e(logTag, "startActivatedSetupName");
		Intent intent = new Intent();
		intent.setClass(context, CocoActivateSetupNameActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		closeAllActivityAndStartNew(context, intent);
		((Activity) context).finish();
	}

	public final static void reStartApp(Context context) {
		AZusLog.e(logTag, "reStartApp");
		Intent intent = new Intent();

		intent.putExtra("tabActiveIndex", 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, CocoVoice.class);
		intent.putExtra("CHANGE_LANGUAGE", "CHANGE_LANGUAGE");
		closeAllActivityAndStartNew(context, intent);
	}

	public final static void reLogin(Context context) {
		AZusLog.e(logTag, "reLogin");
		Intent intent = new Intent();
		// NEW_TASK allows the start from a non-Activity context. Notifications are cleared after
		// the start request is sent.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, CocoActivateStartActivity.class);
		closeAllActivityAndStartNew(context, intent);

		NotificationBuilder.getInstance().clearAllNotification();
	}

	public static void closeAllActivityAndStartNew(Context context, Intent intent) {
		long time = System.nanoTime();
		Intent broadcastIntent = new Intent("com.baba.ACTION_KILL_ACTIVITY");
		broadcastIntent.putExtra("com.baba.intentTime", time);
		// The broadcast goes through the application context's LocalBroadcastManager, so only
		// receivers registered in this process get it.
		LocalBroadcastManager.getInstance(BabaApplication.getAppContext()).sendBroadcast(broadcastIntent);

		// This second nanoTime call runs after the broadcast's stamp, so the target's creation
		// time is always the larger of the two.
		intent.putExtra("com.baba.intentCreateTime", System.nanoTime());
		context.startActivity(intent);
	}

	public static void closeActivityExceptMySelf() {
		long time = System.nanoTime();
		Intent broadcastIntent = new Intent("com.baba.ACTION_KILL_ACTIVITY");
		broadcastIntent.putExtra("com.baba.intentTime", time);
		// Same kill broadcast as closeAllActivityAndStartNew, plus the
		// "ACTION_NOT_KILL_ForceUpdateActivity" flag. No new activity is started.
		broadcastIntent.putExtra("ACTION_NOT_KILL_ForceUpdateActivity", true);
		LocalBroadcastManager.getInstance(BabaApplication.getAppContext()).sendBroadcast(broadcastIntent);
	}

	/**
	 * Here crc is looked up as a local country name. The returned watcher should be passed back on
	 * the next call so the old one is removed before a new one is attached.
	 */
	public static TextWatcher initPhoneNumberInputTextWatcher(EditText mPhoneInput, String crc, TextWatcher textWatcher) {

		mPhoneInput.setKeyListener(DialerKeyListener.getInstance());
		PhoneNumberInputTextWatcher mPhoneNumberInputTextWatcher = null;
		String country_short = CountryUtil.getInstance().getCountryShortByLocal(crc);
		if (TextUtils.isEmpty(country_short)) {
			// Falls back to the default locale's country when crc matches no table entry.
			country_short = Locale.getDefault().getCountry();
		}
		if (textWatcher != null) {
			mPhoneInput.removeTextChangedListener(textWatcher);
		}
		try {
			mPhoneNumberInputTextWatcher = new PhoneNumberInputTextWatcher(country_short);
			mPhoneInput.addTextChangedListener(mPhoneNumberInputTextWatcher);
			String number = mPhoneInput.getText().toString().trim();
			number = number.replaceAll("[^0-9]", "");
			if (!TextUtils.isEmpty(number)) {
				// Clearing and then setting the digits-only text makes the new watcher format the
				// existing input.
				mPhoneInput.setText("");
				mPhoneInput.setText(number);
			}
		} catch (NoSuchMethodError e) {
			AZusLog.e(logTag, "initPhoneNumberInputTextWatcher NoSuchMethodError");
		} catch (IllegalStateException e) {
			AZusLog.e(logTag, "initPhoneNumberInputTextWatcher IllegalStateException");
		}
		// Null if the watcher constructor threw one of the caught errors. If a later step threw,
		// the watcher is already attached and is returned.
		return mPhoneNumberInputTextWatcher;
	}

	public static String formatRecoverTime(int second) {
		// Minutes are not capped at 59, for example 3725 seconds gives "62:05" and 125 gives
		// "02:05".
		int min = second / 60;

		int second1 = second % 60;

		StringBuilder sb = new StringBuilder();

		sb.append(min < 10 ? "0" + String.valueOf(min) : String.valueOf(min));

		sb.append(":");

		sb.append(second1 < 10 ? "0" + String.valueOf(second1) : String.valueOf(second1));

		AZusLog.d(logTag, "formatRecoverTime.Tick Tick = " + sb);
		return sb.toString();

	}

	private static String stripCountryPrefix(String countryName, String srcPhone) {
		String strippedPhone = null;
		if (srcPhone != null) {
			// The logged-in user's country value is tried as the prefix first, and countryName
			// only when that does not match. A null srcPhone gives null.
			String countryCode = LoginedUserMgr.getCurrentLoginedUser().getCountry();
			if (countryCode != null && srcPhone.startsWith(countryCode)) {
				strippedPhone = srcPhone.substring(countryCode.length());
			} else if (countryName != null && srcPhone.startsWith(countryName)) {
				strippedPhone = srcPhone.substring(countryName.length());
			} else {
				strippedPhone = srcPhone;
			}
		}
		return strippedPhone;
	}

	public static String guessPhoneNumber(String countryName) {
		// Takes the current user's stored phone and returns it without its country prefix.
		String countryPhone = LoginedUserMgr.getCurrentLoginedUser().getCountryPhone();
		return stripCountryPrefix(countryName, countryPhone);
	}

}
