/*
 * Static helpers for the phone login and activation screens: they clean phone numbers, attach an
 * as-you-type formatter to an input field, format a countdown and open the next screen. Every
 * screen launcher builds an explicit Intent and passes it to startActivityAndKillOthers. That
 * method first sends a process-local kill broadcast stamped with System.nanoTime() and then starts
 * the activity with its own, later stamp.
 */
package com.braranor.cocovoice.ui.login.activate;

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
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.badge.NotificationHelper;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.ui.login.CocoActivateSetupNameActivity;
import com.braranor.cocovoice.ui.login.CocoActivateStartActivity;
import com.braranor.cocovoice.ui.login.CocoActivatingWelcomeActivity;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneLoginUtils {
    private static final String logTag = "g";

    /**
     * format phone number: keep digits only.
     */
    public static String formatPhone(String currentInputPhone) {
        // Removes every character outside 0-9, so "+1 (555) 010-0199" becomes "15550100199"; a
        // null input throws from matcher().
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(currentInputPhone);
        String value = m.replaceAll("").trim();
        AZusLog.d(logTag, "formatPhone = " + value);
        return value;
    }

    public static String getLocalPhoneNumber(Context context, String countryCode) {
        String phoneWithPrefix = "";
        // Any exception from the telephony lookup, such as a missing permission, is swallowed and
        // leaves the number empty, so the method returns "". With countryCode "44",
        // "+447700900123" gives "7700900123"; a number lacking that exact prefix comes back
        // unchanged.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phoneWithPrefix = tm.getLine1Number();
        } catch (Exception e) {
        }
        AZusLog.d(logTag, "local phone number = " + phoneWithPrefix);
        if (TextUtils.isEmpty(phoneWithPrefix) || TextUtils.isEmpty(countryCode))
            return "";
        countryCode = "+" + countryCode;
        if (phoneWithPrefix.startsWith(countryCode))
            return phoneWithPrefix.substring(countryCode.length());
        else
            return phoneWithPrefix;
    }

    /**
     * start the main tab.
     */
    public static final void startMainTab(Context context, int tabIndex) {
        AZusLog.e(logTag, "startMainIntent tabIndex--" + tabIndex);
        final Intent mainIntent = new Intent();
        // The tab index goes in the "tabActiveIndex" extra; startMainTabFavourite sends 2 under
        // the same key together with "intent_show_contact_load".
        mainIntent.putExtra("tabActiveIndex", tabIndex);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.setClass(context, MainTabActivity.class);
        startActivityAndKillOthers(context, mainIntent);
    }

    /**
     * start the main tab and show favorite tab.
     */
    public static final void startMainTabFavourite(Context context) {
        AZusLog.e(logTag, "startMainIntent tabIndex--favourate");
        final Intent mainIntent = new Intent();
        mainIntent.putExtra("tabActiveIndex", 2);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra("intent_show_contact_load", true);
        mainIntent.setClass(context, MainTabActivity.class);
        startActivityAndKillOthers(context, mainIntent);
    }

    /**
     * start the activating welcome Activity.
     */
    public static final void startActivatedWelcome(Context context) {
        AZusLog.e(logTag, "startActivatedWelcome");
        final Intent nameIntent = new Intent();
        nameIntent.setClass(context, CocoActivatingWelcomeActivity.class);
        nameIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The context is finished right after this call by casting it to Activity, so any other
        // kind of Context throws ClassCastException; startActivatedSetupName does the same.
        startActivityAndKillOthers(context, nameIntent);
        ((Activity) context).finish();

    }

    /**
     * start to setupname Activity.
     */
    public static final void startActivatedSetupName(Context context) {
        AZusLog.e(logTag, "startActivatedSetupName");
        final Intent nameIntent = new Intent();
        nameIntent.setClass(context, CocoActivateSetupNameActivity.class);
        nameIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityAndKillOthers(context, nameIntent);
        ((Activity) context).finish();

    }


    public static final void reLogin(Context context) {
        AZusLog.e(logTag, "reLogin");
        final Intent reloginIntent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets the start screen launch even from a non-Activity context;
        // notifications are cancelled only after the start call.
        reloginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        reloginIntent.setClass(context, CocoActivateStartActivity.class);
        startActivityAndKillOthers(context, reloginIntent);
        NotificationHelper.getInstance().cancelAllNotifications();
    }

    /**
     * start activity and kill others.
     */
    public static void startActivityAndKillOthers(Context context, Intent intent) {
        // System.nanoTime() is monotonic, so the stamp put on the target intent below is never
        // smaller than this broadcast stamp.
        final long createKilThis = System.nanoTime();
        Intent it = new Intent("com.baba.ACTION_KILL_ACTIVITY");
        it.putExtra("com.baba.intentTime", createKilThis);
        LocalBroadcastManager.getInstance(BabaApplication.getAppContext()).sendBroadcast(it);
        intent.putExtra("com.baba.intentCreateTime", System.nanoTime());
        context.startActivity(intent);
    }

    /**
     * kill other activities.
     */
    public static void killOtherActivities() {
        // Sends the same kill broadcast without starting any activity, adding
        // ACTION_NOT_KILL_ForceUpdateActivity set to true.
        final long createKilThis = System.nanoTime();
        Intent it = new Intent("com.baba.ACTION_KILL_ACTIVITY");
        it.putExtra("com.baba.intentTime", createKilThis);
        it.putExtra("ACTION_NOT_KILL_ForceUpdateActivity", true);
        LocalBroadcastManager.getInstance(BabaApplication.getAppContext()).sendBroadcast(it);
    }

    /**
     * Returns the newly attached watcher, or null if its construction failed. Callers must keep
     * the result and pass it back next time, since that argument is the only way the previous
     * watcher gets removed.
     */
    public static TextWatcher initPhoneInputWatcher(EditText editText, String iso, TextWatcher phoneInputWatcher) {
        editText.setKeyListener(DialerKeyListener.getInstance());
        // The formatter is built from this lookup result; if it is empty, the device locale's
        // two-letter country is used instead.
        String dialCode = CountryCodes.getInstance().getDialCodeByIso(iso);

        if (TextUtils.isEmpty(dialCode)) {
            dialCode = Locale.getDefault().getCountry();
        }

        if (phoneInputWatcher != null) {
            editText.removeTextChangedListener(phoneInputWatcher);
            phoneInputWatcher = null;
        }

        try {
            phoneInputWatcher = new PhoneNumberTextWatcher(dialCode);
            editText.addTextChangedListener(phoneInputWatcher);
            // The field is emptied before the digits go back in. Removing old text that holds
            // separators makes the watcher suspend itself, and only an empty field lifts that, so
            // the digit-only text is then reformatted from scratch.
            String text = editText.getText().toString().trim();
            text = text.replaceAll("[^0-9]", "");
            if (!TextUtils.isEmpty(text)) {
                editText.setText("");
                editText.setText(text);
            }
        } catch (NoSuchMethodError e) {
            // Both errors are only logged; a watcher that was already attached before the error is
            // still returned.
            AZusLog.e(logTag, "initPhoneNumberInputTextWatcher NoSuchMethodError");
        } catch (IllegalStateException e) {
            AZusLog.e(logTag, "initPhoneNumberInputTextWatcher IllegalStateException");
        }

        return phoneInputWatcher;
    }

    /**
     * format recover time as mm:ss.
     */
    public static String formatRecoverTime(int time) {
        // Seconds become zero-padded minutes and seconds: 125 gives 2 and 5, printed "02:05";
        // minutes are not capped, so 6000 gives "100:00".
        int mnt = time / 60;
        int secnd = time % 60;
        StringBuilder sb = new StringBuilder();
        sb.append(mnt < 10 ? "0" + mnt : mnt).append(":").append(secnd < 10 ? "0" + secnd : secnd);
        AZusLog.d(logTag, "formatRecoverTime.Tick Tick = " + sb);
        return sb.toString();
    }


    private static String stripPrefix(String prefix, String phone) {
        if (phone == null) {
            return null;
        }

        // The current user's country is tried before the given prefix, so phone "8613800000000"
        // with country "86" yields "13800000000"; a phone starting with neither comes back
        // unchanged. getCurrentUser() must not return null.
        String myCountry = LoginedUserManager.getCurrentUser().getCountry();
        if (myCountry != null && phone.startsWith(myCountry)) {
            return phone.substring(myCountry.length());
        } else if (prefix != null && phone.startsWith(prefix)) {
            return phone.substring(prefix.length());
        } else {
            return phone;
        }
    }

    public static String stripCountryPhone(String phone) {
        return stripPrefix(phone, LoginedUserManager.getCurrentUser().getCountryPhone());
    }
}
