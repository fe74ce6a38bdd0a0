/*
 * Sends periodic health-check pings for a call on one dedicated HandlerThread. startPingServer
 * adopts a bean, sets running and schedules an UPLOAD message. Each UPLOAD sends a ping and
 * reschedules itself while running is true. stopPingServer cancels pending uploads and posts a
 * CHECK, which sends one last ping if data accrued since the last report, or else drops the bean.
 * Data is counted by addVoipData and marked reported by getVoipData. Those methods and
 * isDataUploaded share the instance lock.
 */
package com.braranor.cocovoice.activity.chat.voip;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoSocketAsyncCallbackBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcProxy;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.utils.HelperFunc;
import com.selvevik.javaserver.accountapp.proto.UpdateHaveReadPrivacyResponse;
import com.selvevik.javaserver.imchatserver.proto.VoipHealthCheckRequest;
import com.squareup.wire.Wire;

import java.util.concurrent.atomic.AtomicBoolean;

public class VoipPingUtil {
	private static VoipPingUtil instance;
	
	private static final String TAG = VoipPingUtil.class.getSimpleName();
	public static final int HANDLER_TYPE_UPLOAD = 1;
	public static final int HANDLER_TYPE_CHECK = 2;
	/**
	 * Written by start and stop on the caller's thread, read on the handler thread.
	 */
	private AtomicBoolean running = new AtomicBoolean(false);
	private VoipPingBean pingBean;
	private Handler handler ;
	
	
	/**
	 * Reading also marks the value as reported, so after a ping builds its request, isDataUploaded
	 * is true. For example, voipData 500 with uploaded 300 returns 500 and sets uploaded to 500.
	 */
	public synchronized long getVoipData() {
		if(pingBean ==null)
			return 0L;
		else{
			pingBean.uploaded = pingBean.voipData;
			return pingBean.voipData;
		}
	}

	/**
	 * Data added while no bean is set is not counted.
	 */
	public synchronized void addVoipData(long deltData) {
		if(pingBean != null)
			this.pingBean.voipData +=deltData;
	}
	
	/**
	 * True when there is no bean, so CHECK then neither pings nor clears anything.
	 */
	public synchronized boolean isDataUploaded(){
		return pingBean==null || pingBean.voipData==pingBean.uploaded; 
	}
	
	/**
	 * Creating the instance also starts its handler thread.
	 */
	public static VoipPingUtil getInstance(){
		if(instance ==null)
			instance = new VoipPingUtil();
		return instance;
	}
	
	private VoipPingUtil(){
		HandlerThread handlerThread = new HandlerThread("VoipPingUtilThread");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_TYPE_UPLOAD :
					// The chain ends here once stop has cleared running, even if an UPLOAD is
					// still handled.
					if(running.get() && pingBean!=null){
						sendHealthCheck(pingBean);
					    // Removing any queued UPLOAD before posting the next keeps at most one
					    // pending.
					    handler.removeMessages(HANDLER_TYPE_UPLOAD);
						handler.sendEmptyMessageDelayed(HANDLER_TYPE_UPLOAD, pingBean.getUploadInterval());
					} 
					break;
				case HANDLER_TYPE_CHECK :
					// This is the final step after stop. If data accrued since the last report,
					// one more ping is sent. Otherwise the bean is dropped so the next start
					// adopts a new one, unless pinging has already started again.
					if(!isDataUploaded()){
						sendHealthCheck(pingBean);
					}else if(!running.get()){
						pingBean=null;
					}
					break;

				default:
					break;
				}
				
				// Returning false lets the Handler's own handleMessage run after this callback.
				return false;
			}
		});
		
	}
	
	public void startPingServer(VoipPingBean bean){
		// The existing bean and its counters are kept when created, partuid and type match and
		// roomid is an equal string.
		if(pingBean==null || !(TextUtils.equals(pingBean.roomid, bean.roomid) && pingBean.created==bean.created && pingBean.partuid == bean.partuid && pingBean.type == bean.type) ){
			pingBean = bean;
		}

		running.set(true);
		// Clearing queued uploads stops a repeated start from running two chains at once.
		handler.removeMessages(HANDLER_TYPE_UPLOAD);
		handler.sendEmptyMessageDelayed(HANDLER_TYPE_UPLOAD, bean.getUploadInterval());
	}
		
	public void stopPingServer(){
		AZusLog.e(TAG, "STOP");
		handler.removeMessages(HANDLER_TYPE_UPLOAD);
		running.set(false);
		// CHECK is queued after the uploads are removed, and the same thread handles messages in
		// order.
		handler.sendEmptyMessage(VoipPingUtil.HANDLER_TYPE_CHECK);
	}
  
	/**
	 * timeCount advances before the user check, so it still grows when no user is logged in and
	 * nothing is sent. A roomid that is not a number is logged and sent as 0.
	 */
	private void sendHealthCheck(VoipPingBean bean){
		if(bean==null)
			return ;
		bean.addTimeCount();
		CurrentUser user=  LoginedUserMgr.getCurrentLoginedUser();
		if(user==null)
			return ;
		
		VoipHealthCheckRequest.Builder builder = new VoipHealthCheckRequest.Builder();
		builder.baseinfo(HelperFunc.getMobRequestBase());
		builder.created(bean.created);
		builder.partuid(bean.partuid);
		long roomid=0;
		try {
			roomid = Long.parseLong(bean.roomid);
		} catch (Exception e) {
			AZusLog.e(TAG, e);
		}
		builder.roomid(roomid);
		// This call marks the current data total as reported before the server has answered.
		builder.dataconsumed(getVoipData());
		builder.isCaller(bean.isCaller);
		builder.timecount(bean.timeCount);
		builder.uid(user.getUserId());
		try {
			AZusLog.d(TAG, "pingVoip");
			// The request goes to msgproxy.voipHealthCheck with 10 passed as the call's timeout
			// argument.
			SocketRpcProxy.asyncCallSocketChanel("msgproxy.voipHealthCheck", builder.build().toByteArray(),
					10, new CocoSocketAsyncCallbackBase() {

				@Override
				public void ResponseFail(int errorcode, String errstr, String method , byte[] reqParam) {
					AZusLog.d(TAG, " pingVoip =ResponseFail errorcode = "+errorcode);
				}

				@Override
				public void ResponseSuccess(String method, byte[] reqParam, byte[] rspParam) {
					
					// The reply is parsed as UpdateHaveReadPrivacyResponse and only its ret is
					// logged; neither success nor failure changes any ping state.
					UpdateHaveReadPrivacyResponse rsp  = null;
					try {
						Wire wire = new Wire();
						rsp = wire.parseFrom(rspParam, UpdateHaveReadPrivacyResponse.class);
						if(rsp!=null){
							int returnCode= rsp.ret;
							AZusLog.d(TAG, "pingVoip returnCode = "+returnCode); 
							
						}else{
							AZusLog.d(TAG, " pingVoip =ResponseFail null ");
							
						}
						 
					} catch (Exception e) {
						AZusLog.d(TAG, " pingVoip =ResponseFail null "+e.toString());
					}
					
				}
			});
		} catch (Exception e) {
			AZusLog.d(TAG, " pingVoip =ResponseFail "+e.toString());
		}
	}
}
