/*
 * Batches image load records (url, HTTP code, time taken, network type) and hands them to
 * SomaNewsReportUtil.reportPicCostTime. addReport adds a record only when news reporting is
 * enabled. It then sends at once when more than five records are pending; otherwise it restarts a
 * 30-second timer on the LogWatch handler, so a batch goes out 30 seconds after the last add. Both
 * methods lock the class, so the timer and addReport never interleave on the shared list.
 */
package com.braranor.cocovoice.activity.news.report;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.bizlogicservice.LogWatch;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.utils.HelperFunc;
import com.selvevik.javaserver.misc.proto.NetRequestPB;

import java.util.ArrayList;
import java.util.List;

public final class NewsImageReportManager {

	private static List<NetRequestPB> mPendingReport = new ArrayList<NetRequestPB>();
	
	private static Runnable sendTask = new Runnable() {

		@Override
		public void run() {
			sendAndClearReport();
		}
	};
	
	private NewsImageReportManager() {
		
	}

	public synchronized static void addReport(final String url, final int httpCode, final long costTime) {
		if(SomaConfigMgr.getInstance().enableNewsReport()) {
			NetRequestPB.Builder rpbBuilder = new NetRequestPB.Builder();
			if(url == null) {
				rpbBuilder.url = "";
			} else {
				rpbBuilder.url = url;
			}
			rpbBuilder.response_code = httpCode;
			rpbBuilder.whole_time = costTime;
			rpbBuilder.nettype = HelperFunc.getNetworkType(BabaApplication.getAppContext());
			mPendingReport.add(rpbBuilder.build());
			if(mPendingReport.size() > 5) {
				sendAndClearReport();
			} else {
				LogWatch.getLogWatchHandler().removeCallbacks(sendTask);
				LogWatch.getLogWatchHandler().postDelayed(sendTask, 30 * 1000L);
			}
			AZusLog.d(SomaNewsReportUtil.TAG, "pic url=" + url + " htpcode:" + httpCode + " costtime:" + costTime);
		}
	}
	
	public static synchronized void sendAndClearReport() {
		SomaNewsReportUtil.reportPicCostTime(mPendingReport);
		// A new list is assigned instead of clearing the old one, so the list just passed on is
		// left as it was.
		mPendingReport = new ArrayList<NetRequestPB>();
	}
}
