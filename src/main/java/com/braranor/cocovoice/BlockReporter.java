/*
 * Sends asynchronous GET reports about blocked services and server availability, and runs two
 * delayed checks on handlers taken from CocoServerNotifyImplBase. The socket check calls
 * blockSocket 60 seconds after it is posted unless cancelled first. The mapping task runs 10
 * seconds after scheduling and asks ServiceMappingManager to resynchronize, at most once every 15
 * minutes. Both tasks do nothing while enabled is true. The request subclasses only add query
 * parameters and ignore both results and failures.
 */
package com.braranor.cocovoice;

import android.content.Context;
import android.text.TextUtils;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.http.AsyncPlainHttpRequestBase;
import com.obrilia.android.http.ServiceMappingManager;
import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoServerNotifyImplBase;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.utils.TrackingUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BlockReporter {
  /**
   * Checked by both delayed tasks; while it is true they return without reporting or syncing.
   */
  public static boolean enabled=false;
  
  /**
   * A single shared instance, so that removeCallbacks in cancelSocketBlockCheck matches exactly
   * what postSocketBlockCheck posted.
   */
  private final static Runnable socketBlockTask = new Runnable() {
    @Override
    public void run() {
      if (!enabled) blockSocket();
    }
  };
  
  public static void postSocketBlockCheck() {
    // Posting twice before a run queues two copies; removeCallbacks drops every pending copy of
    // this runnable.
    CocoServerNotifyImplBase.getWorkHandler().postDelayed(socketBlockTask, 60000);
  }
  
  public static void cancelSocketBlockCheck() {
    CocoServerNotifyImplBase.getWorkHandler().removeCallbacks(socketBlockTask);
  }
  
/**
 * Wall-clock millis of the last notification; starting at zero lets the first run pass the
 * throttle.
 */
private static long lastMappingSyncTime =0;
  
  private final static Runnable mappingSyncTask = new Runnable() {
    @Override
    public void run() {
      if (!enabled) { 
        // 15*60*1000 = 900000 ms; a run 5 minutes after the last notification returns without
        // notifying.
        if(System.currentTimeMillis()-lastMappingSyncTime<15*60*1000){
        	return;
        }
        // Stamped before notifying, so the next 15-minute window is measured from this run.
        lastMappingSyncTime=System.currentTimeMillis();
        AZusLog.d("AZusNet", "notify mapping synchronizing...");
        ServiceMappingManager.getSingleton().notifyMappingSynchronizing();
      }
    }
  };
  
  public static void scheduleMappingSync() {
	  CocoServerNotifyImplBase.getSyncHandler().postDelayed(mappingSyncTask, 10*1000);
  }
  
  public static void cancelMappingSync() {
	  CocoServerNotifyImplBase.getSyncHandler().removeCallbacks(mappingSyncTask);
  }
  
  public static void blockLoginHttp() {
	  sendBlockRequest("BLOCK_LOGINHTTP");
  }
  
  public static void blockSocket() {
    
    sendBlockRequest("BLOCK_SOCKET");
  }
  
  public static void blockVoiceVoip() {
    
    sendBlockRequest("BLOCK_VOICEVOIP");
  }
  
  public static void blockVideoVoip() {
    
    sendBlockRequest("BLOCK_VIDEOVOIP");
  }
  
  /**
   * Builds one BlockRequest per URL in the array and sends each as a GET with the shared tracking
   * parameters.
   */
  private static void sendBlockRequest(String type) {
    String[] urls = { "https://log.blockstats.example/block/req.json" };
    AsyncHttpRequestBase request;
    for (String url : urls) {
      request = new BlockRequest(ApplicationHelper.getContext(), url, type);
      request.aGet(TrackingUtil.buildRequestParams());
    }
  }
  
  /**
   * Sends the server string to the blocked-log endpoint; reportAvailable differs only in using the
   * available-log endpoint.
   */
  public static void reportBlocked(String server) {
   
    AsyncHttpRequestBase request = new ReportRequest(ApplicationHelper.getContext(), 
        "https://report.serverwatch.example/blocked/log.json", server);
    request.aGet(TrackingUtil.buildRequestParams());
  }
  
  public static void reportAvailable(String server) {
    AsyncHttpRequestBase request = new ReportRequest(ApplicationHelper.getContext(), 
        "https://report.serverwatch.example/available/log.json", server);
    request.aGet(TrackingUtil.buildRequestParams());
  }
  
  
  
  
  static class BlockRequest extends AsyncPlainHttpRequestBase {
    
    String url;
    String blockType;
    
    public BlockRequest(Context context, String url, String blockType) {
        super(context);
        this.url = url;
        this.blockType = blockType;
    }
    
    @Override
    public Map<String, String> getExtraUrlParam() {
      // userId is added only when a user is logged in and blockType only when non-empty, while
      // sourceid and apptype are sent every time.
      Map<String, String> params = new ConcurrentHashMap<String, String>();
      CurrentUser current = LoginedUserManager.getCurrentUser();
      if (current != null) {
        params.put("userId", String.valueOf(current.getUserId()));
      }
      if (!TextUtils.isEmpty(blockType)) {
        params.put("blockType", this.blockType);
      }
      params.put("sourceid", ApplicationHelper.getTTID());
      params.put("apptype", "soma");
      return params;
    }
    
    @Override
    public String getUrl() {
      
      return this.url;
    }

    /**
     * Both callbacks are empty, so the outcome of a report is never acted on.
     */
    @Override
    public void processFailed(EFailType failType, int statusCode,
        String message) {
      

    }

    @Override
    public void processResult(byte[] result) {
      

    }
    
  }
  
  static class ReportRequest extends AsyncPlainHttpRequestBase {
    
    String url;
    String server;
    
    public ReportRequest(Context context, String url, String server) {
        super(context);
        this.url = url;
        this.server = server;
    }
    
    @Override
    public Map<String, String> getExtraUrlParam() {
      Map<String, String> params = new ConcurrentHashMap<String, String>();
      params.put("server", server);
      return params;
    }
    
    @Override
    public String getUrl() {
      
      return this.url;
    }

    @Override
    public void processFailed(EFailType failType, int statusCode,
        String message) {
      

    }

    @Override
    public void processResult(byte[] result) {
      

    }
    
  }
}
