/*
 * Holds the state of one phone activation flow: server session and device key, the number with its
 * country and region codes, how the auth code is sent and how activation completes, the attempt
 * count and timer starts. ActivateInfoManager updates it from server replies, and
 * ActivateInfoStore persists it with JSONUtils.toJson, the same form toString returns. Derived
 * getters turn start timestamps into stop times and cut the country code off the stored phone.
 */
package com.braranor.cocovoice.ui.login.verifyphone;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.obrilia.android.util.JSONUtils;
import com.braranor.cocovoice.utils.BaseBean;

public class ActivateInfo extends BaseBean {
    public static long RETRY_WAITINGTIME_INIT=30000;

    public static final int ACTIVATE_TYPE_MUNUAL=1;//手动激活，需要用户填短信内容
    public static final int ACTIVATE_TYPE_AUTO=2;//自动激活，本地发送一条短信

    public static final int SEND_TYPE_SERVER=1;//服务器发送授权码
    public static final int SEND_TYPE_P2P=2;//点对点发送授权码

    private String sessionid="";//服务器会话id
    private String deviceKey="";//手机deviceKey

    private String phone="";//手机号
    private String coutrycode="";//国家吗
    private String formatmobile="";//格式化的手机号码
    private String regioncode="";//regionCode
    private boolean hasvalidatephone=false;//是否已经验证过手机号
    private boolean supportbaba=false;//是否支持使用Baba

    private int attemptcount=0;//验证步骤总次数
    private String toCountryCode="";//国家吗
    private String tomobile="";//短信接收方的手机号码
    private String authsmscontent="";//短信内容
    private boolean supportsendsms=true;//是否支持发送短信
    private boolean isP2PSent =false;//是否已经发送了短信代收

    private long verifyPhoneInitTimestamp =-1;//验证过程初始化时间戳
    private long retryStartTimeStamp =-1;//重试开始时间戳
    private long loopCheckAuthStatusStartTimestamp=-1;//轮训检验
    /**
     * In seconds: getRetryStopTimeStamp multiplies it by 1000 before adding it to a millisecond
     * start time.
     */
    private int retryWaitingTime=60;//重试等待时间

    /**
     * Left at 0 by default, so neither isAutoActivate nor isManualActivate holds until a setter
     * runs; a sendtype of 0 likewise makes both send-type checks false.
     */
    private int activateType;//激活方式,1=manual,2=auto
    private int sendtype;//发送短信方式:1=服务器发送;2=点对点发送

    public ActivateInfo()
    {
        setAttemptcount(0);
    }
    private static String getMobile(String str,String code)
    {
        if(TextUtils.isEmpty(str)||TextUtils.isEmpty(code)){
            return str;
        }
        // The code is cut off by length alone, without comparing characters: phone "8613800000000"
        // with code "86" gives "13800000000". An empty phone or code, or a code at least as long
        // as the phone, returns the phone unchanged.
        int index=code.length();
        if(index>=str.length())
            return str;
        return str.substring(index);
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile()
    {
        return getMobile(phone,coutrycode);
    }
    public String getCoutrycode() {
        return coutrycode;
    }

    public void setCoutrycode(String coutrycode) {
        this.coutrycode = coutrycode;
    }

    public void setRegioncode(String regioncode)
    {
        this.regioncode=regioncode;
    }

    public String getRegioncode()
    {
        return regioncode;
    }
    public String getFormatmobile() {
        return formatmobile;
    }

    public void setFormatmobile(String formatmobile) {
        this.formatmobile = formatmobile;
    }
    public int getAttemptcount() {
        return attemptcount;
    }

    public boolean hasSendAuthcode()
    {
        // ActivateInfoManager raises the count on each successful send and sets it back to 0 on
        // the switch to manual activation and after phone validation.
        return attemptcount>0;
    }
    public void setAttemptcount(int attemptcount) {
        this.attemptcount = attemptcount;
    }
    public String getTomobile() {
        return tomobile;
    }

    public void setTomobile(String tomobile) {
        this.tomobile = tomobile;
    }

    public String getAuthsmscontent() {
        return authsmscontent;
    }

    public void setAuthsmscontent(String authsmscontent) {
        this.authsmscontent = authsmscontent;
    }

    public boolean isSupportsendsms() {
        return supportsendsms;
    }

    public void setSupportsendsms(boolean supportsendsms) {
        this.supportsendsms = supportsendsms;
    }
    public void setVerifyPhoneInitTimestamp(long verifyPhoneInitTimestamp) {

        this.verifyPhoneInitTimestamp =verifyPhoneInitTimestamp;

    }
    public long getRetryStopTimeStamp()
    {
        // A start of 1000000 ms and a wait of 60 give 1060000; with the start still -1 the result
        // is wait*1000 - 1. The product is taken in int, so waits above 2147483 seconds overflow.
        return retryStartTimeStamp+getRetryWaitingTime()*1000;
    }

    public void setRetryStartTimeStamp(long retryStartTimeStamp) {
        this.retryStartTimeStamp =retryStartTimeStamp;
    }

    public long getLoopCheckAuthStatusStopTimestamp(){

        // The polling window ends a fixed 25 minutes, 1500000 ms, after its stored start.
        return loopCheckAuthStatusStartTimestamp+DateUtils.MINUTE_IN_MILLIS*25;
    }
    public void setLoopCheckAuthStatusStartTimestamp(long loopCheckAuthStatusStartTimestamp) {
        this.loopCheckAuthStatusStartTimestamp =loopCheckAuthStatusStartTimestamp;
    }
    public int getRetryWaitingTime() {
        return retryWaitingTime;
    }

    public void setRetryWaitingTime(int retryWaitingTime) {
        this.retryWaitingTime = retryWaitingTime;
    }

    public boolean isSendTypeServer() {
        return sendtype==SEND_TYPE_SERVER;
    }
    public boolean isSendTypeP2P() {
        return sendtype==SEND_TYPE_P2P;
    }

    public boolean isHasvalidatephone() {
        return hasvalidatephone;
    }

    public void setHasvalidatephone(boolean hasvalidatephone) {
        this.hasvalidatephone = hasvalidatephone;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }


    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setActivateType(int activateType)
    {
        this.activateType=activateType;
    }

    public int getSendtype() {
        return sendtype;
    }

    public void setSendtype(int sendtype) {
        this.sendtype = sendtype;
    }

    public boolean isP2PSent() {
        return isP2PSent;
    }

    public boolean isAutoActivate()
    {
        return activateType==ACTIVATE_TYPE_AUTO;
    }
    public boolean isManualActivate()
    {
        return activateType==ACTIVATE_TYPE_MUNUAL;
    }
    public void setP2PSent(boolean isP2PSent) {
        this.isP2PSent = isP2PSent;
    }

    @Override
    public String toString() {
        return JSONUtils.toJson(this);
    }
}
