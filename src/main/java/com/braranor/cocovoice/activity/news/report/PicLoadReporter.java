/*
 * Collects picture load reports in a static list and sends them in batches through
 * NewsReporter.reportPicCostTimes. A batch goes out once it holds six entries, or 30 seconds after
 * the latest addition, whichever comes first. Both paths go through the synchronized flush.
 */
package com.braranor.cocovoice.activity.news.report;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.bizlogicservice.WatchHandlerHolder;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.utils.AppUtils;
import com.selvevik.javaserver.misc.proto.NetRequestPB;

import java.util.ArrayList;
import java.util.List;

public final class PicLoadReporter {

    private static List<NetRequestPB> pendingReports = new ArrayList<>();

    private static Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flush();
        }
    };


    public synchronized static void addPicReport(String url, int htpcode, long costtime) {
        if (!SomaConfigManager.getInstance().isNewsReportEnabled()) {
            return;
        }

        NetRequestPB.Builder builder = new NetRequestPB.Builder();
        if (url == null) {
            builder.url = "";
        } else {
            builder.url = url;
        }
        builder.response_code = htpcode;
        builder.whole_time = costtime;
        builder.nettype = AppUtils.getNetType(BabaApplication.getAppContext());
        pendingReports.add(builder.build());

        // Because the test is size > 5, the sixth entry triggers a send. The delayed task stays
        // posted and later finds an empty list.
        if (pendingReports.size() > 5) {
            flush();
        } else {
            //不足一批时延迟30秒后上报
            WatchHandlerHolder.getWatchHandler().removeCallbacks(flushTask);
            // Together with the removal just above, this keeps only one pending task, so each
            // addition restarts the full wait.
            WatchHandlerHolder.getWatchHandler().postDelayed(flushTask, 30 * 1000);
        }

        AZusLog.d(NewsReporter.logTag, "pic url=" + url + " htpcode:" + htpcode + " costtime:" + costtime);
    }



    public synchronized static void flush() {
        NewsReporter.reportPicCostTimes(pendingReports);
        // The list is replaced rather than cleared, so later additions do not change the list
        // object just handed to reportPicCostTimes.
        pendingReports = new ArrayList<>();
    }





}
