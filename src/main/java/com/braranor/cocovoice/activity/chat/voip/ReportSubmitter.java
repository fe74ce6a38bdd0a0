/*
 * Sends call feedback reports to the server and keeps failed ones in a JSON list in preferences
 * for a later retry. submit builds a ReportVoipCauseRequest from a CallReportBean and sends it
 * with SocketRpcClient. A transport failure or a non-zero ret triggers up to two resends, then the
 * report is added to the pending list. Pending entries are matched by createdTime, and each add or
 * remove reads the whole list, changes it and writes it back.
 */
package com.braranor.cocovoice.activity.chat.voip;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.PreferenceStore;
import com.selvevik.javaserver.imchatserver.proto.ReportVoipCauseRequest;
import com.selvevik.javaserver.imchatserver.proto.ReportVoipCauseResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ReportSubmitter {

    private static final String TAG = "j";

    public static void submit(CallReportBean report) {
        submit(report, false);
    }

    /**
     * clearCache is for resending a report taken from the pending list: on success that entry is
     * removed. The builder is kept and rebuilt for every resend.
     */
    public static void submit(final CallReportBean report, final boolean clearCache) {
        final ReportVoipCauseRequest.Builder builder = new ReportVoipCauseRequest.Builder();
        builder.baseinfo(report.baseInfo)
                .uid(report.uid)
                .part_uid(report.partUid)
                .created(report.createdTime)
                .voip_type(report.voipType)
                .cause(report.feedBackIssues)
                .info(report.otherInfo);
        try {
            AZusLog.e(TAG, "ReportVoipCauseRequest = " + report.toString());
            SocketRpcClient.callMethod("msgproxy.reportVoipCause", builder.build()
            .toByteArray(), 10, new EmptyAsyncCallback() {
                // The counter lives in this one callback instance, which is passed again on each
                // resend. That allows at most three sends: after the third failure retryCount is 2
                // and the report is stored as pending.
                int retryCount = 0;
                final int maxRetries = 2;
                // 失败时重试, 超过次数后加入待发送列表
                private void retry() {
                    if (retryCount < maxRetries) {
                        retryCount++;
                        SocketRpcClient.callMethod("msgproxy.reportVoipCause", builder.build().toByteArray(), 10, this, true, true);
                    } else {
                        addPending(report);
                    }
                }

                @Override
                public void ResponseFail(int errCode, String title,
                        String internalMessage, byte[] responseData) {
                    AZusLog.e(TAG, "ReportVoipCauseRequest  ResponseFail");

                    AZusLog.e("TAGFORTEST", "feedbackServiceCallBackFailure");
                    retry();
                }

                @Override
                public void ResponseSuccess(String requestName,
                        byte[] requestData, byte[] responseData) {
                    try {

                        final ReportVoipCauseResponse resp = WireUtils.parseMessage(responseData, ReportVoipCauseResponse.class);
                        int ret = resp.ret;
                        AZusLog.e(TAG, "ret =  " +ret);
                        // A reply with a non-zero ret counts as a failure and uses the same retry
                        // budget as a transport error.
                        if (ret != 0) {
                            retry();
                        } else {
                            AZusLog.e("TAGFORTEST", "feedbackServiceCallBackSuccess");
                            // The sent toast is shown for every successful submission, including
                            // resends of pending reports.
                            AppUtils.makeToast(BabaApplication.getAppContext(), R.string.feedback_sent, 0).show();
                            if (clearCache) {
                                removePending(report);
                            }
                        }
                    } catch (Exception ex) {
                        // A reply that cannot be parsed is only logged: there is no retry and
                        // nothing is stored.
                        AZusLog.e(TAG, "exception = " + ex);
                    }
                }
            }, true, true);
        } catch (Exception ex) {
            // If the first send throws, the report is only logged and is not added to the pending
            // list.
            AZusLog.e(TAG, "exception = " + ex);
        }
    }

    public static void addPending(final CallReportBean report) {
        List<CallReportBean> pendingReports = getPendingReports();
        // A report whose createdTime is already stored is skipped, so a pending report that fails
        // again is not duplicated.
        for (CallReportBean pendingReport : pendingReports) {
            if (pendingReport.createdTime == report.createdTime) {
                return;
            }
        }

        pendingReports.add(report);

        savePendingReports(pendingReports);
    }

    public static List<CallReportBean> getPendingReports() {
        String json = PreferenceStore.getInstance(BabaApplication.getAppContext()).getString("PREFERENCE_VOIP_REPORT_CAUSE_SCHEDULE_LIST",
                "");
        List<CallReportBean> list = null;
        // Any parse failure, including one from a null result, leaves list null and returns an
        // empty ArrayList that callers can modify.
        try {
            CallReportBean[] reports = JSONUtils.fromJson(json, CallReportBean[].class);
            list = new ArrayList<CallReportBean>(Arrays.asList(reports));
        } catch (Exception ignored) {
        }

        return list == null ? new ArrayList<CallReportBean>() : list;
    }

    private static void savePendingReports(List<CallReportBean> list) {
        String json = JSONUtils.toJson(list);
        PreferenceStore.getInstance(BabaApplication.getAppContext()).putString("PREFERENCE_VOIP_REPORT_CAUSE_SCHEDULE_LIST", json);
    }

    public static void removePending(CallReportBean report) {
        List<CallReportBean> pendingReports = getPendingReports();
        // An empty list returns early without writing anything back.
        if (pendingReports.size() == 0) {
            return;
        }
        Iterator<CallReportBean> iterator = pendingReports.iterator();
        while (iterator.hasNext()) {
            CallReportBean item = iterator.next();
            // Every entry with the same createdTime is removed, not only the first.
            if (item.createdTime == report.createdTime) {
                iterator.remove();
            }
        }
        savePendingReports(pendingReports);
    }
}
