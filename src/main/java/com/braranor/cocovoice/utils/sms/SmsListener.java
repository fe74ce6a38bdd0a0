/*
 * Watches for SMS verification codes by two routes once start is called: a content observer on the
 * SMS provider and a receiver for the SMS_RECEIVED broadcast. Both hand message text to handleSms,
 * which pulls out a four-digit code and notifies SmsAuthCodeManager's listeners. start and stop
 * are guarded by the stopped flag, so repeated calls do nothing, and stop unregisters both routes.
 */
package com.braranor.cocovoice.utils.sms;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.httpservice.bean.SMSAuthCodeBean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsListener {

	private final static String TAG = "d";
	/** 标记是否监听停止 */
	private boolean stopped = true;

	private final SmsReceiver smsReceiver = new SmsReceiver();
	private SmsObserver smsObserver = null;

	private final Uri smsUri = Uri.parse("content://sms");

	Context context = null;

	public SmsListener(Context context) {
		this.context = context;
	}

	/**
	 * 开始监听手机短信
	 */
	public void start() {
		if (!stopped) {
			return;
		}
		stopped = false;
		AZusLog.d(TAG, "----------SMSListener register start");
		// With a null Handler, onChange is not posted to any Looper's thread.
		smsObserver = new SmsObserver(null, context.getContentResolver());
		try {
			// notifyForDescendants is true, so changes to child URIs such as single message rows
			// also reach onChange.
			context.getContentResolver().registerContentObserver(smsUri, true, smsObserver);
		} catch (Exception e) {
			// Refused without the SMS read permission; the broadcast path below still listens.
			AZusLog.e(TAG, e);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");// 短信
		// Highest priority, so this receiver is reached before lower-priority receivers of the
		// ordered broadcast.
		filter.setPriority(Integer.MAX_VALUE);
		context.registerReceiver(smsReceiver, filter);
	}

	/**
	 * 停止监听短信
	 */
	public void stop() {
		if (stopped) {
			return;
		}
		AZusLog.d(TAG, "-------stopListen register");
		stopped = true;
		// Unregister failures are swallowed, and stopped is already true, so a later start
		// registers both routes again.
		try {
			if (null != smsObserver && null != context) {
				context.getContentResolver().unregisterContentObserver(smsObserver);
			}
			if (null != smsReceiver && null != context) {
				context.unregisterReceiver(smsReceiver);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 处理短信
	 * */
	private boolean handleSms(String address, String content, int type) {
		// Returns true only when a code was found and listeners were notified; both callers stop
		// scanning further messages on true.
		String code = extractAuthCode(content);
		if (TextUtils.isEmpty(code)) {
			return false;
		}
		AZusLog.d(TAG, "address=" + address + "code = " + code);
		// The type records the route: 1 for the broadcast receiver, 2 for the content observer.
		SMSAuthCodeBean bean = SMSAuthCodeBean.create(code, address, type, content);
		SmsAuthCodeManager.getInstance().notifyListeners(bean);
		return true;
	}

	public static boolean isAuthSms(String content) {
		if(TextUtils.isEmpty(content)) {
			return false;
		}
		// Either marker phrase must appear exactly, case included.
		return (content.contains("(SOMA Verification Code)") || content.contains("SOMA verification code"));
	}

	/**
	 * Returns the first run of exactly four digits in a message that passes isAuthSms, or an empty
	 * string. Longer runs are skipped whole, so in such a message containing "12345 then 4821" the
	 * result is 4821, not 1234.
	 */
	public static String extractAuthCode(String content) {
		if (isAuthSms(content)) {

			Pattern pattern = Pattern.compile("\\d+");
			Matcher matcher = pattern.matcher(content);

			while (matcher.find()) {
				String code = matcher.group(0);
				if (!TextUtils.isEmpty(code)) {
					if (code.length() == 4) {
						return code;
					}
				}
			}
		}
		return "";
	}

	private class SmsObserver extends ContentObserver {

		private ContentResolver resolver;

		public SmsObserver(Handler handler, ContentResolver cr) {
			super(handler);
			resolver = cr;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			AZusLog.d(TAG, "SMSObserver onChange");
			// Fetches up to five unread inbox messages (type=1), newest first; "limit 5" rides on
			// the sort-order argument.
			Cursor cursor = resolver.query(smsUri, new String[] { "_id", "address", "body", "date" }, "(read=0 and type=1)", null, "date desc limit 5");
			if (cursor == null || !cursor.moveToFirst()) {
				closeCursor(cursor);
				return;
			}
			long id = -1;
			String content;
			String address;
			do {
				id = cursor.getLong(cursor.getColumnIndex("_id"));
				content = cursor.getString(cursor.getColumnIndex("body"));
				address = cursor.getString(cursor.getColumnIndex("address"));
				long date = cursor.getLong(cursor.getColumnIndex("date"));
				AZusLog.d(TAG, "_id:" + id + " body" + content + "时间间隔--," + ((System.currentTimeMillis() - date) / 1000));
				// skip messages older than 15 minutes
				if ( Math.abs(System.currentTimeMillis() - date) > 15 * 60 * 1000) {
					// Math.abs also skips messages dated more than 15 minutes in the future.
					continue;
				}
				if (handleSms(address, content, 2)) {
					break;
				}
			} while (cursor.moveToNext());
			closeCursor(cursor);
		}
	}

	/**
	 * Accepts a null or already closed cursor.
	 */
	public static void closeCursor(Cursor cursor) {
		if (null != cursor && !cursor.isClosed()) {
			cursor.close();
		}
	}

	private class SmsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			AZusLog.d(TAG, "receive sms");
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			}
			Object[] pdus = (Object[]) bundle.get("pdus");
			int mLength = pdus.length;
			if (mLength == 0) {
				return;
			}
			for (int i = 0; i < mLength; i++) {
				SmsMessage msgEach = SmsMessage.createFromPdu((byte[]) pdus[i]);
				if (msgEach.isEmail()) {
					continue;
				}
				String content = msgEach.getMessageBody();
				String address = msgEach.getOriginatingAddress();
				AZusLog.d(TAG, "address=" + address + "   body" + content);
				// Each PDU is checked on its own, and the loop ends at the first one that yields a
				// code.
				if (handleSms(address, content, 1)) {
					break;
				}
			}
		}
	}

}
