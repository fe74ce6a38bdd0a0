/*
 * Singleton that sends news RPCs over the socket proxy and turns the replies into local
 * broadcasts. getSomaNews picks a broadcast action from the operation code: 1 is a full load, 3 is
 * a pull-down and anything else is a pull-up. In the callbacks it parses the response, converts
 * the items to models and passes them through an optional ReturnedNewsHandler. It then broadcasts
 * with extra_code 165 on success or 166 on any failure. fullLoadInProgress is shared by calls and
 * callbacks so a second full load is dropped while one is pending. ackSomaNews sends an
 * acknowledgement and ignores the reply.
 */
package com.braranor.cocovoice.activity.news;

import android.content.Intent;

import com.braranor.cocovoice.activity.ad.news.NewsAdsManager;
import com.braranor.cocovoice.activity.news.report.SomaNewsReportUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoSocketAsyncCallbackBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcProxy;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.SomaNewsItemModel;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.selvevik.javaserver.misc.proto.GetSomaNewsRequest;
import com.selvevik.javaserver.misc.proto.GetSomaNewsResponse;
import com.selvevik.javaserver.misc.proto.SomaNewsItemPB;
import com.selvevik.javaserver.somanewsmessage.proto.AckSomaNewsRequest;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.List;

public class NewsRequester {
    /**
     * Blocks a second full load (operation 1) while one is pending. Cleared when the failure
     * callback runs or when any success reply has been handled.
     */
    private boolean fullLoadInProgress = false;

    /**
     * Runs inside the success callback with the operation and the converted list. Whatever it
     * returns is the list put into the broadcast.
     */
    public static interface ReturnedNewsHandler {
        public ArrayList<SomaNewsItemModel> handleReturnedNews(int actionType,
                ArrayList<SomaNewsItemModel> list);
    }

    private static NewsRequester INSTANCE = new NewsRequester();

    public static NewsRequester getInstance() {
        return INSTANCE;
    }

    private NewsRequester() {
    }

    /**
     * Does nothing when no user is logged in. Both callbacks are empty, so neither success nor
     * failure is acted on.
     */
    public void ackSomaNews(long puid, long msgid, long msgsrvtime) {
        AckSomaNewsRequest.Builder request = new AckSomaNewsRequest.Builder();
        CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
        if (currentUser != null) {
            request.uid(currentUser.getUserId());
            request.partuid(puid);
            request.msgid(msgid);
            request.msgsrvtime(msgsrvtime);
            SocketRpcProxy.asyncSendRequest("somanewsmessage.ackSomaNews",
                    request.build().toByteArray(),
                    10,
                    new CocoSocketAsyncCallbackBase() {

                        @Override
                        public void ResponseFail(int errcode, String errmsg,
                                String method, byte[] reqParam) {

                        }

                        @Override
                        public void ResponseSuccess(String method, byte[] reqParam, byte[] rspParam) {

                        }
                    }, true,
                    false);
        }
    }

    /**
     * With no logged-in user the method returns before sending, so listeners get no broadcast at
     * all.
     */
    public void getSomaNews(final int operation, long startTime, long endTime,
            final ReturnedNewsHandler callback) {
        GetSomaNewsRequest.Builder request = new GetSomaNewsRequest.Builder();
        request.baseinfo(HelperFunc.getMobRequestBase());
        CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
        if (currentUser != null) {
            String action;
            if (operation == 1) {
                action = "ACTION_LOAD_FULL";
                // The dropped call sends nothing and broadcasts nothing.
                if (fullLoadInProgress) {
                    return;
                }
                fullLoadInProgress = true;
                // The start time is recorded only for full loads and is paired with the end time
                // recorded in the callbacks.
                SomaNewsReportUtil.recordListRpcStartTime();
            } else if (operation == 3) {
                action = "ACTION_LOAD_PULLDOWN";
            } else {
                action = "ACTION_LOAD_PULLUP";
            }
            request.operation_type(operation);
            request.end_time(endTime);
            request.start_time(startTime);
            request.uid(currentUser.getUserId());
            // Created once and captured by both callbacks. Its "code" extra carries either the
            // error code or the server's ret.
            final Intent intent = new Intent(action);
            SocketRpcProxy.asyncSendRequest("miscproxy.getSomaNews",
                    request.build().toByteArray(),
                    10,
                    new CocoSocketAsyncCallbackBase() {

                        @Override
                        public void ResponseFail(int errcode, String errmsg,
                                String method, byte[] reqParam) {
                            intent.putExtra("code", errcode);
                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "extra_code",
                                    166);
                            // Checking the flag stops a second end-time report for a load whose
                            // flag was already cleared.
                            if (operation == 1 && fullLoadInProgress) {
                                fullLoadInProgress = false;
                                SomaNewsReportUtil.recordListRpcEndTime();
                                SomaNewsReportUtil.reportListRpc(-1);
                            }
                        }

                        @Override
                        public void ResponseSuccess(String method, byte[] reqParam, byte[] rspParam) {
                            try {
                                Wire wire = new Wire();
                                GetSomaNewsResponse response = wire.parseFrom(rspParam,
                                        GetSomaNewsResponse.class);
                                // A reply without ret clears the flag but records no end time or
                                // report. It broadcasts 166 without a "code" extra.
                                if (response == null || response.ret == null) {
                                    if (operation == 1) {
                                        fullLoadInProgress = false;
                                    }
                                    CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "extra_code",
                                            166);
                                    return;
                                }
                                int ret = response.ret;
                                if (operation == 1 && fullLoadInProgress) {
                                    fullLoadInProgress = false;
                                    SomaNewsReportUtil.recordListRpcEndTime();
                                    SomaNewsReportUtil.reportListRpc(ret);
                                }
                                intent.putExtra("code", ret);
                                // Ads are refreshed only on a full load. A successful reply with
                                // no news still broadcasts 165, just without "extra_data".
                                if (response.ret == 0) {
                                    if (operation == 1) {
                                        NewsAdsManager.getInstance().updateAds(response.ads);
                                    }
                                    if (response.news != null && response.news.size() != 0) {
                                        // The cast holds because toModelList always builds an
                                        // ArrayList.
                                        ArrayList<SomaNewsItemModel> list = (ArrayList<SomaNewsItemModel>) toModelList(response.news);
                                        ArrayList<SomaNewsItemModel> realList;
                                        if (callback != null) {
                                            realList = callback.handleReturnedNews(operation, list);
                                        } else {
                                            realList = list;
                                        }
                                        intent.putExtra("extra_data", realList);
                                    }
                                    CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "extra_code",
                                            165);
                                } else {
                                    // A nonzero ret broadcasts 166 with "code" set to that ret.
                                    CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "extra_code",
                                            166);
                                }
                            } catch (Exception e) {
                                // Parse errors and exceptions thrown by the handler end up here.
                                // The flag is cleared and 166 is broadcast, but no end time or
                                // report is recorded.
                                if (operation == 1) {
                                    fullLoadInProgress = false;
                                }
                                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "extra_code",
                                        166);
                            }
                        }
                    }, false,
                    false);
        }
    }

    /**
     * Without a handler the converted models are broadcast unchanged.
     */
    public void getSomaNews(final int operation, long startTime, long endTime) {
        getSomaNews(operation, startTime, endTime, null);
    }

    /**
     * A null or empty input gives a new empty list. Each protobuf item is converted with
     * SomaNewsItemModel.from, in order.
     */
    private List<SomaNewsItemModel> toModelList(List<SomaNewsItemPB> list) {
        List<SomaNewsItemModel> models;
        if (list != null && list.size() != 0) {
            models = new ArrayList<>();
            for (SomaNewsItemPB pb : list) {
                SomaNewsItemModel model = SomaNewsItemModel.from(pb);
                models.add(model);
            }
        } else {
            models = new ArrayList<>();
        }
        return models;
    }

}
