/*
 * Collects timing and failure counts for P2P message sends, keeps them in preferences and reports
 * them as kSendP2PMsg at most once every 4 hours. The singleton loads saved counters when created
 * and starts a timer that checks every 4 hours; recordSend also asks for a report after each send
 * past the second. A successful report zeroes the counters, saves them and stores the report time,
 * so the window survives restarts.
 */
package com.braranor.cocovoice.utils;

import android.text.TextUtils;

import com.obrilia.android.util.SystemUtil;
import com.braranor.baba.BabaApplication;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class P2PSendStats {
	private long sendCount;
	private long totalCostTime;
	private long failCount;
	private long slowCount;
	/**
	 * Sum of successful send times above 300 ms.
	 */
	private long slowCostTime;// 300ms 以上的，属于慢的
	private long lastReportCheckTime = 0;
	private Timer reportTimer;
	private long lastSaveTime;
	
	private static volatile P2PSendStats instance;
	/**
	 * Double-checked locking on the volatile field, so one instance and one timer are created.
	 */
	public static P2PSendStats getInstance(){
		if(instance!=null){
			return instance;
		}
		synchronized (P2PSendStats.class) {
			if(instance!=null){
				return instance;
			}
			instance = new P2PSendStats();
		}
		return instance;
	}
	
	P2PSendStats() {
		loadStats();
		reportTimer = new Timer();
		reportTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// Exceptions are swallowed so a failed check does not stop the timer's later runs.
				try {
					reportIfDue();
				} catch (Exception e) {
				}
			}
		}, 14400000L, 14400000L); 
	}

	public synchronized void recordSend(long costTime, boolean isSuccess) {
		sendCount++;
		// Failed sends count toward sendCount but add no time, so avgcostms is spread over all
		// sends: successes of 200 and 400 ms plus one failure give 600 / 3 = 200.
		if (isSuccess) {
			totalCostTime += costTime;
			if (costTime > 300) {
				slowCostTime += costTime;
				slowCount++;
			}
		} else {
			failCount++;
		}
		saveStats();
		// From the third send on, every call asks for a report; reportStats itself enforces the 4
		// h gap.
		if (sendCount > 2) {
			reportStats();
		}
	}

	void loadStats() {
		final PreferenceStore config = BabaApplication.getPreferences();
		String savedData = config.getString("kSendP2PLogStatics", "");
		if (TextUtils.isEmpty(savedData)) {
			return;
		}
		try {
			JSONObject json = new JSONObject(savedData);
			// Fields are read in order; a missing key throws and leaves earlier fields loaded and
			// later ones at 0.
			sendCount = json.getLong("sendCount");
			failCount = json.getLong("failCount");
			totalCostTime = json.getLong("totalCostTime");
			slowCount = json.getLong("slowCount");
			slowCostTime = json.getLong("slowCostTime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	void saveStats() {
		long now = System.currentTimeMillis();
		// Writes at most once per 30 s; counts from a send inside that gap are stored only by a
		// later write.
		if (now - lastSaveTime < 30 * 1000) {
			return;
		}
		lastSaveTime = now;
		JSONObject json = new JSONObject();
		try {
			json.put("sendCount", sendCount);
			json.put("failCount", failCount);
			json.put("totalCostTime", totalCostTime);
			json.put("slowCount", slowCount);
			json.put("slowCostTime", slowCostTime);
			final PreferenceStore config = BabaApplication.getPreferences();
			config.putString("kSendP2PLogStatics", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public synchronized void reportStats() {
		if (sendCount <= 0) {
			return;
		}
		final PreferenceStore config = BabaApplication.getPreferences();
		long reportTime = config.getLong("kReportSendP2PMsgCostLog", (long) 0);
		long now = System.currentTimeMillis();
		if (now - reportTime < 14400000L) {
			return;
		}
		if (!SystemUtil.isNetworkConnected()) {
			return;
		}
		// sendCount is above 0 here, so this cannot divide by zero. Example: slowCostTime 1,500
		// over slowCount 3 gives slowavg 500.
		long sendAvg = totalCostTime / sendCount;
		long slowAvg = 0;
		if(slowCount > 0 ){
			slowAvg = slowCostTime/slowCount;
		}
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("avgcostms", String.valueOf(sendAvg));
		map.put("sendCount", String.valueOf(sendCount));
		map.put("failCount", String.valueOf(failCount));
		map.put("slowCount", String.valueOf(slowCount));
		map.put("slowavg", String.valueOf(slowAvg));
		StatisticsReporter.report("kSendP2PMsg", map);

		// The report time is kept in config so the 4 h window survives restarts. The zeroed
		// counters are persisted right away.
		sendCount = 0;
		totalCostTime = 0;
		failCount = 0;
		slowCount = 0;
		slowCostTime = 0;
		// Clearing lastSaveTime makes the following saveStats bypass its 30 s throttle and write
		// the zeros.
		lastSaveTime = 0;
		saveStats();
		config.putLong("kReportSendP2PMsgCostLog", now);
	}

	void reportIfDue() {
		long now = System.currentTimeMillis();
		// Calls within 3 s of the previous check are ignored.
		if (now - lastReportCheckTime < 3000) {
			return;
		}
		lastReportCheckTime = System.currentTimeMillis();
		reportStats();
	}

}
