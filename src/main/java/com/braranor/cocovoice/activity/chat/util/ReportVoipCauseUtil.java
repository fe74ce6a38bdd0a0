/*
 * Sends call-feedback reports to the server over the socket RPC proxy and keeps the ones that fail
 * in shared preferences. reportVoipCause builds the request from a bean and resends it through the
 * same callback. When the retries run out, scheduleRetry adds the bean to a JSON list stored under
 * one preference key. reportScheduleList resends every stored bean, and each success on that path
 * removes its bean again, with beans matched by createdTime throughout.
 */
package com.braranor.cocovoice.activity.chat.util;

import android.widget.Toast;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoSocketAsyncCallbackBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcProxy;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.SharedPref;
import com.selvevik.javaserver.imchatserver.proto.ReportVoipCauseRequest;
import com.selvevik.javaserver.imchatserver.proto.ReportVoipCauseResponse;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ReportVoipCauseUtil {
    private static final String TAG = ReportVoipCauseUtil.class.getSimpleName();

    public static void reportVoipCause(ReportVoipCauseBean bean) {
        reportVoipCause(bean, false);
    }

    /**
     * fromSchedule marks a resend of a stored bean, so a success also deletes it from the list.
     * The builder is final so the callback can rebuild the same request bytes on each retry.
     */
    public static void reportVoipCause(final ReportVoipCauseBean bean, final boolean fromSchedule) {

        final ReportVoipCauseRequest.Builder builder = new ReportVoipCauseRequest.Builder();
        builder.baseinfo(bean.mobRequestBase)
                .uid(bean.uid)
                .part_uid(bean.partUid)
                .created(bean.createdTime)
                .voip_type(bean.voipType)
                .cause(bean.feedBackIssues)
                .info(bean.otherInfo);

        try {
            AZusLog.e(TAG, "ReportVoipCauseRequest = " + bean.toString());
            SocketRpcProxy.asyncSendRequest("msgproxy.reportVoipCause", builder.build().toByteArray(), 10,
                    new CocoSocketAsyncCallbackBase() {
                        // The counter lives in this single callback object, which is passed back
                        // as this on every resend, so there are at most three attempts: the first
                        // send plus two retries.
                        private final int maxRetries = 2;
                        private int retryCount = 0;

                        private void retry() {
                            if (retryCount < maxRetries) {
                                retryCount++;
                                SocketRpcProxy.asyncSendRequest("msgproxy.reportVoipCause", builder.build().toByteArray(), 10,
                                        this, true, true);
                            } else {
                                // For a bean that is already stored, the duplicate check in
                                // scheduleRetry leaves the list unchanged.
                                scheduleRetry(bean);
                            }
                        }

                        @Override
                        public void ResponseFail(int errorcode, String errstr, String cmd,
                                                 byte[] reqParam) {
                            AZusLog.e(TAG, "ReportVoipCauseRequest  ResponseFail");
                            AZusLog.e("TAGFORTEST", "feedbackServiceCallBackFailure");
                            retry();
                        }

                        public void ResponseSuccess(String cmd, byte[] reqParam, byte[] rspParam) {
                            try {
                                Wire wire = new Wire();
                                ReportVoipCauseResponse response = wire.parseFrom(rspParam, ReportVoipCauseResponse.class);
                                int ret = response.ret;
                                AZusLog.e(TAG, "ret =  " + ret);
                                // A nonzero ret uses up a retry just like a transport failure. A
                                // parse exception is only logged and starts no retry.
                                if (ret != 0) {
                                    retry();
                                } else {
                                    AZusLog.e("TAGFORTEST", "feedbackServiceCallBackSuccess");
                                    HelperFunc.makeToast(BabaApplication.getAppContext(), R.string.feedback_sent, Toast.LENGTH_SHORT).show();
                                    if (fromSchedule) {
                                        removeCauseFromScheduleList(bean);
                                    }
                                }
                            } catch (Exception e) {
                                AZusLog.e(TAG, "exception = " + e);
                            }
                        }
                    }
                    , true, true);
        } catch (Exception e) {
            AZusLog.e(TAG, "exception = " + e);
        }
    }

    /**
     * Reads, updates and writes back the whole list. Beans with the same createdTime count as
     * duplicates, so the first one stored is kept and later ones are dropped.
     */
    public static void scheduleRetry(ReportVoipCauseBean bean) {
        boolean isRepeated = false;
        List<ReportVoipCauseBean> list = getCauseScheduleList();
        for (ReportVoipCauseBean item :
                list) {
            if (item.createdTime == bean.createdTime) {
                isRepeated = true;
                break;
            }
        }
        if (isRepeated) {
            return;
        }
        list.add(bean);
        saveCauseScheduleList(list);
    }

    public static List<ReportVoipCauseBean> getCauseScheduleList() {

        final String key = "PREFERENCE_VOIP_REPORT_CAUSE_SCHEDULE_LIST";
        final String contentString = SharedPref.getInstance(BabaApplication.getAppContext()).getString(key, "");
        List<ReportVoipCauseBean> list = null;
        try {
            // An empty preference, malformed JSON or a null array all fail here and leave list
            // null. The next line replaces it with an empty ArrayList, so callers always get a
            // list they can add to.
            ReportVoipCauseBean[] arrayBeans = JSONUtils.fromJson(contentString, ReportVoipCauseBean[].class);
            list = new ArrayList<>(Arrays.asList(arrayBeans));
        } catch (Exception e) {
        }
        if (list == null) list = new ArrayList<>();
        return list;
    }

    private static void saveCauseScheduleList(List<ReportVoipCauseBean> models) {
        final String contentString = JSONUtils.toJson(models);
        final String key = "PREFERENCE_VOIP_REPORT_CAUSE_SCHEDULE_LIST";
        SharedPref.getInstance(BabaApplication.getAppContext()).putString(key, contentString);
    }

    /**
     * Each bean is sent asynchronously and stays stored until its own success removes it. A bean
     * that fails again is not added twice, because of scheduleRetry's duplicate check.
     */
    public static void reportScheduleList() {
        List<ReportVoipCauseBean> list = getCauseScheduleList();
        if (list.size() != 0) {
            for (ReportVoipCauseBean item :
                    list) {
                reportVoipCause(item, true);
            }
        }
    }

    /**
     * Removes every entry with a matching createdTime, then writes the list back. An empty stored
     * list is not rewritten.
     */
    public static void removeCauseFromScheduleList(ReportVoipCauseBean bean) {
        List<ReportVoipCauseBean> list = getCauseScheduleList();
        if (list.size() != 0) {
            Iterator<ReportVoipCauseBean> it = list.iterator();
            while (it.hasNext()) {
                ReportVoipCauseBean item = it.next();
                if (item.createdTime == bean.createdTime) {
                    it.remove();
                }
            }
            saveCauseScheduleList(list);
        }
    }
}
