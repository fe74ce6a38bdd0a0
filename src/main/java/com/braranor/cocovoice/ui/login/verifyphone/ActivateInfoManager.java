/*
 * Applies replies from the activation server calls to an ActivateInfo and saves the result through
 * ActivateInfoStore after each change. createActivateInfo starts a flow, and
 * handleSendAuthcodeResult counts successful sends and decides on a fallback to manual activation.
 * handleValidatePhoneResult records a validated number, while cloneForReactivate and
 * markManualActivate restart or downgrade a flow. Creating the singleton starts a background
 * HandlerThread whose Handler is kept in workHandler.
 */
package com.braranor.cocovoice.ui.login.verifyphone;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.braranor.cocovoice.httpservice.bean.CheckSendAuthcodeTypeBean;
import com.braranor.cocovoice.httpservice.bean.SendAuthcodeBean;
import com.braranor.cocovoice.httpservice.bean.ValidatePhoneBean;
import com.braranor.cocovoice.utils.SimUtil;

public class ActivateInfoManager {

    private Handler workHandler=null;
    private static ActivateInfoManager instance=null;

    public synchronized static ActivateInfoManager getInstance()
    {
        if(instance==null)
        {
            synchronized (ActivateInfoManager.class)
            {
                if(instance==null)
                {
                    instance=new ActivateInfoManager();
                }
            }
        }
        return instance;
    }

    private ActivateInfoManager()
    {
        startWorkThread();
    }

    private void startWorkThread() {

        // The thread must be started before getLooper(), which waits until its looper exists.
        HandlerThread thread = new HandlerThread("ActivateWorkHandlerThread");
        thread.start();
        workHandler = new Handler(thread.getLooper());
    }


    /**
     * 处理sendAuthcode接口结果,返回是否需要重试
     */
    public boolean handleSendAuthcodeResult(ActivateInfo activateInfo, SendAuthcodeBean bean) {
        boolean retry=false;
        // An empty session id in the reply keeps the stored one.
        if(!TextUtils.isEmpty(bean.getSessionid()))
        {
            activateInfo.setSessionid(bean.getSessionid());
        }
        // Code 512 only records the server's wait time and returns false; codes other than 0 and
        // 512 change nothing but the session id, and the info is saved in every case.
        if(bean.getReturncode()== 512) {//短信发送失败重试
            activateInfo.setRetryWaitingTime(bean.getWaittime());
            retry=false;
        } else if(bean.getReturncode()== 0) {

            final long currentTime = System.currentTimeMillis();
            // The init timestamp is set only on the first counted send.
            if(activateInfo.getAttemptcount()==0)
            {
                activateInfo.setVerifyPhoneInitTimestamp(currentTime);
            }

            activateInfo.setAttemptcount(activateInfo.getAttemptcount() + 1);

            activateInfo.setSendtype(bean.getSendtype());
            // Retry is true only when auto activation gets a server-sent code. The flow then turns
            // manual, and the count just raised from 0 to 1 drops back to 0, so hasSendAuthcode is
            // false again.
            retry=activateInfo.isAutoActivate()&&activateInfo.isSendTypeServer()?true:false;
            if(retry)//切换为手动激活
            {
                activateInfo.setActivateType(ActivateInfo.ACTIVATE_TYPE_MUNUAL);
                activateInfo.setAttemptcount(0);
            }
            // Only a peer-to-peer send keeps the target number and SMS text; both paths reset
            // isP2PSent.
            if(activateInfo.isSendTypeP2P())
            {
                activateInfo.setTomobile(bean.getTomobile());
                activateInfo.setAuthsmscontent(bean.getSmscontent());
                activateInfo.setP2PSent(false);
            }
            else
            {
                activateInfo.setTomobile("");
                activateInfo.setAuthsmscontent("");
                activateInfo.setP2PSent(false);
            }
            // The country code is overwritten only by a positive number, stored as its decimal
            // string, e.g. 44 becomes "44".
            if (bean.getCountrycode()>0) {
                activateInfo.setCoutrycode(""+bean.getCountrycode());
            }
            if(!TextUtils.isEmpty(bean.getRegioncode()))
                activateInfo.setRegioncode(bean.getRegioncode());
            activateInfo.setRetryWaitingTime(bean.getWaittime());
            activateInfo.setSupportsendsms(SimUtil.isSimNormalState());
        }
        ActivateInfoStore.saveActivateInfo(activateInfo);
        return retry;
    }

    public void handleValidatePhoneResult(ActivateInfo activateInfo,ValidatePhoneBean response)
    {
        // A null info is ignored, but response must not be null; country, region, phone and
        // formatted number are overwritten even when the reply leaves them empty.
        if(activateInfo==null) return;
        activateInfo.setActivateType(ActivateInfo.ACTIVATE_TYPE_MUNUAL);

        activateInfo.setCoutrycode(String.valueOf(response.getCountrycode()));
        activateInfo.setRegioncode(response.getRegioncode());
        activateInfo.setPhone(response.getPhone());
        activateInfo.setFormatmobile(response.getFormatmobile());
        activateInfo.setSupportsendsms(SimUtil.isSimNormalState());

        activateInfo.setHasvalidatephone(true);
        activateInfo.setAttemptcount(0);
        ActivateInfoStore.saveActivateInfo(activateInfo);

    }


    /**
     * 开启流程，根据CheckSendAuthcodeType结果创建激活信息
     */
    public ActivateInfo createActivateInfo(CheckSendAuthcodeTypeBean response,String deviceoid)
    {

        // Clearing the sent-mobiles list first keeps entries from an earlier flow out of this one.
        ActivateInfoStore.removeSentMobiles();
        ActivateInfo activateInfo=new ActivateInfo();
        // The reply's sendtype sets both fields, so under ActivateInfo's constants 1 means manual
        // with server sending and 2 means auto with peer-to-peer sending.
        activateInfo.setActivateType(response.sendtype);
        if(!TextUtils.isEmpty(response.sessionid))
        {
            activateInfo.setSessionid(response.sessionid);
        }
        activateInfo.setCoutrycode(response.countrycode);
        activateInfo.setSendtype(response.sendtype);
        activateInfo.setRegioncode(response.getRegioncode());
        activateInfo.setDeviceKey(deviceoid);

        ActivateInfoStore.saveActivateInfo(activateInfo);
        return activateInfo;
    }

    /**
     * 从旧的clone到新的，重置尝试次数和时间戳,并设置为支持短信发送
     */
    public ActivateInfo cloneForReactivate(ActivateInfo activateInfo)
    {
        // Only session, country, region, send type and device key carry over; phone, formatted
        // number, attempts, timestamps and P2P data return to defaults, supportsendsms to true,
        // and the saved clone replaces the stored info.
        ActivateInfo activateInfo1=new ActivateInfo();
        activateInfo1.setSessionid(activateInfo.getSessionid());
        activateInfo1.setCoutrycode(activateInfo.getCoutrycode());
        activateInfo1.setRegioncode(activateInfo.getRegioncode());
        activateInfo1.setActivateType(ActivateInfo.ACTIVATE_TYPE_MUNUAL);
        activateInfo1.setSendtype(activateInfo.getSendtype());
        activateInfo1.setDeviceKey(activateInfo.getDeviceKey());
        ActivateInfoStore.saveActivateInfo(activateInfo1);
        return activateInfo1;
    }



    /**
     * 更改为手动激活
     */
    public void markManualActivate(ActivateInfo activateInfo)
    {
        if(activateInfo==null) return ;
        activateInfo.setActivateType(ActivateInfo.ACTIVATE_TYPE_MUNUAL);
        activateInfo.setTomobile("");
        activateInfo.setAuthsmscontent("");
        activateInfo.setP2PSent(false);
        ActivateInfoStore.saveActivateInfo(activateInfo);
    }
}
