/*
 * Sends news RPCs through SocketRpcClient and reports the results as local broadcasts. requestNews
 * builds a GetSomaNewsRequest with base info, user id, operation type and time bounds, and calls
 * "miscproxy.getSomaNews". It converts the returned items to models, lets an optional NewsFilter
 * rewrite them, and broadcasts an intent whose action depends on the type: 1 is full, 3 is
 * pulldown, and any other value is pullup. loadingFull allows one full load in flight at a time
 * and is cleared on each callback path. NewsReporter start/end marks bracket full loads.
 * sendAckNews sends an acknowledgement whose result is ignored.
 */
package com.braranor.cocovoice.activity.news;

import android.content.Intent;

import com.braranor.cocovoice.activity.ad.news.NewsAdsManager;
import com.braranor.cocovoice.activity.news.report.NewsReporter;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.SomaNewsItemModel;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.selvevik.javaserver.misc.proto.GetSomaNewsRequest;
import com.selvevik.javaserver.misc.proto.GetSomaNewsResponse;
import com.selvevik.javaserver.misc.proto.SomaNewsItemPB;
import com.selvevik.javaserver.somanewsmessage.proto.AckSomaNewsRequest;

import java.util.ArrayList;
import java.util.List;

public class SomaNewsRequester {

    /**
     * Created eagerly when the class loads.
     */
    private static SomaNewsRequester instance = new SomaNewsRequester();

    /**
     * Set before a full-load RPC and reset in its callbacks. A type 1 call made while it is set
     * returns with no broadcast.
     */
    private boolean loadingFull = false;

    public static SomaNewsRequester getInstance() {
        return instance;
    }

    private SomaNewsRequester() {
    }

    /**
     * Does nothing without a logged-in user. Both callbacks are empty, so success and failure look
     * the same to callers.
     */
    public void sendAckNews(long partuid, long msgid, long msgservertime)
    {
        AckSomaNewsRequest.Builder builder = new AckSomaNewsRequest.Builder();
        
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null)
        {
            return;
        }
        builder.uid(user.getUserId());
        
        builder.partuid(partuid);
        builder.msgid(msgid);
        builder.msgsrvtime(msgservertime);
        
        SocketRpcClient.callMethod("somanewsmessage.ackSomaNews", builder.build().toByteArray(), 10,
                new EmptyAsyncCallback()
                {
                    @Override
                    public void ResponseFail(int errorCode, String errorMessage, String body, byte[] data)
                    {
                    }

                    @Override
                    public void ResponseSuccess(String l, byte[] header, byte[] body)
                    {
                    }

                }, true, false);
    }
    
    public void requestNews(final int type, long startTime, long endTime, final NewsFilter filter) {
        
        GetSomaNewsRequest.Builder builder = new GetSomaNewsRequest.Builder();
        builder.baseinfo(AppUtils.getBaseInfo());
        CurrentUser user = LoginedUserManager.getCurrentUser();
        // Without a logged-in user, no request is sent and no broadcast goes out.
        if (user == null)
        {
            return;
        }
        
        String actionString;
        
        if (type == 1) {
            actionString = "ACTION_LOAD_FULL";
            // A second full load is dropped while one is pending. Listeners only receive the
            // pending load's result.
            if (loadingFull) {
                return;
            }
            loadingFull = true;
            NewsReporter.markStart();
        } else if (type == 3){
            actionString = "ACTION_LOAD_PULLDOWN";
        }
        else {
            actionString = "ACTION_LOAD_PULLUP";
        }
        
        builder.operation_type(type);
        builder.end_time(endTime);
        builder.start_time(startTime);
        builder.uid(user.getUserId());
        
        // Final so the callbacks can fill it. "code" carries either the RPC error code or the
        // server ret.
        final Intent intent = new Intent(actionString);
        
        
        SocketRpcClient.callMethod("miscproxy.getSomaNews", builder.build().toByteArray(), 10,
                new EmptyAsyncCallback()
                {
                    @Override
                    public void ResponseFail(int errorCode, String errorMessage, String body, byte[] data)
                    {
                        intent.putExtra("code", errorCode);
                        // Failure is broadcast with extra_code 166. For full loads, -1 goes to
                        // reportCostTime, while the success path passes the server ret.
                        LocalBroadcastHelper.sendBroadcastWithExtra(intent, "extra_code", 166);
                        if (type == 1 && loadingFull)
                        {
                            loadingFull = false;
                            NewsReporter.markEnd();
                            NewsReporter.reportCostTime(-1);
                        }
                    }

                    @Override
                    public void ResponseSuccess(String l, byte[] header, byte[] body)
                    {
                        try
                        {
                            // A null reply or null ret is handled further down as a failure.
                            GetSomaNewsResponse resp = WireUtils.parseMessage(body, GetSomaNewsResponse.class);
                            if (resp != null && resp.ret != null)
                            {
                                int ret = resp.ret.intValue();
                                // The full-load timing closes as soon as a parsed ret arrives,
                                // before that ret is checked.
                                if (type == 1 && loadingFull)
                                {
                                    loadingFull = false;
                                    NewsReporter.markEnd();
                                    NewsReporter.reportCostTime(ret);
                                }
                                
                                intent.putExtra("code", ret);
                                
                                if (resp.ret.intValue() == 0)
                                {
                                    if (type == 1)
                                    {
                                        // Ads are refreshed only by full loads.
                                        NewsAdsManager.getInstance().updateAds(resp.ads);
                                    }
                    
                                    // With no items, the filter is never called, so
                                    // NewsCacheManager neither moves its refresh clock nor touches
                                    // its cache. The broadcast then goes out without "extra_data".
                                    if (resp.news != null && resp.news.size() != 0)
                                    {
                                        List<SomaNewsItemModel> newsItems = toNewsModels(resp.news);
                                        if (filter != null)
                                        {
                                            // toNewsModels always builds an ArrayList, so this
                                            // cast holds. The list the filter returns becomes the
                                            // broadcast payload.
                                            newsItems = filter.filterNews(type, (ArrayList<SomaNewsItemModel>) newsItems);
                                        }
                                        
                                        intent.putExtra("extra_data", (ArrayList<SomaNewsItemModel>) newsItems);
                                    }
                                    
                                    // A zero ret is broadcast with extra_code 165; every other
                                    // outcome uses 166.
                                    LocalBroadcastHelper.sendBroadcastWithExtra(intent, "extra_code", 165);
                                }
                                else
                                {
                                    LocalBroadcastHelper.sendBroadcastWithExtra(intent, "extra_code", 166);
                                }
                            }
                            else
                            {
                                if (type == 1)
                                {
                                    loadingFull = false;
                                }
                                LocalBroadcastHelper.sendBroadcastWithExtra(intent, "extra_code", 166);
                            }
                        }
                        catch (Exception e) {
                        	// Exceptions from parsing, conversion or the filter, including
                        	// NewsCacheManager.updateCache, end here as a 166 broadcast.
                        	if (type == 1)
                        	{
                        	    loadingFull = false;
                        	}
                        	LocalBroadcastHelper.sendBroadcastWithExtra(intent, "extra_code", 166);
                        }
                    }
                    

                }, false, false);
    }

    /**
     * Returns a new list in server order and never null.
     */
    private List<SomaNewsItemModel> toNewsModels(List<SomaNewsItemPB> pbs)
    {
        if (pbs == null || pbs.size() == 0)
        {
            return new ArrayList<SomaNewsItemModel>();
        }
        List<SomaNewsItemModel> ret = new ArrayList<SomaNewsItemModel>();
        for (SomaNewsItemPB one : pbs)
        {
            ret.add(SomaNewsItemModel.from(one));
        }
        return ret;
    }
    
    /**
     * Called only when a successful reply carries items. It receives the request type and a
     * mutable list, and whatever it returns replaces the items in the broadcast.
     */
    public interface NewsFilter
    {
        public ArrayList<SomaNewsItemModel> filterNews(int type, ArrayList<SomaNewsItemModel> items);
    }

}
