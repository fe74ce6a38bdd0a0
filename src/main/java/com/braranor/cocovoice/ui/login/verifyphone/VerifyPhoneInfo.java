/*
 * Verification state for phone activation, loaded and saved through VerifyPhoneStore by the login
 * screens. It holds the session and device keys, the phone and region data, the activation kind
 * (manual 1, auto 2) and how the code SMS is sent (server 1, P2P 2). It also holds the timestamps
 * and waiting times for the retry and auth-polling windows. The local number, the retry stop time
 * and the polling stop time are derived from these fields rather than stored. toString gives the
 * JSON form.
 */
package com.braranor.cocovoice.ui.login.verifyphone;

import android.text.TextUtils;

import com.obrilia.android.util.JSONUtils;
import com.braranor.cocovoice.service.AuthCheckService;
import com.braranor.cocovoice.utils.BaseBean;

public class VerifyPhoneInfo extends BaseBean {

    public static final int ACTIVATE_TYPE_MUNUAL = 1;
    public static final int ACTIVATE_TYPE_AUTO = 2;

    public static final int SEND_TYPE_SERVER = 1;
    public static final int SEND_TYPE_P2P = 2;
    /**
     * 首次发送验证码到手机时间间隔 30秒
     */
    public static long RETRY_WAITINGTIME_INIT = 30000;

    /**
     * session ID
     */

    private String sessionid = "";

    /**
     * deviceKey
     */

    private String deviceKey = "";

    /**
     * 激活类型
     */
    private int activateType;

    /**
     * 发送类型 1, server 发送 2,P2P 发送.
     */
    private int sendtype;

    /**
     * 是否已发送 P2P.
     */
    private boolean isP2PSent = false;

    /**
     * 电话号码
     */
    private String phone = "";
    /**
     * 国家区域码,+86, +1 等
     */
    private String coutrycode = "";
    /**
     * 格式化的手机号码.
     */
    private String formatmobile = "";
    /**
     * 2个字母的国家代码，如'US', 'CN' 等等.
     */
    private String regioncode = "";

    /**
     * 是否已经获取过短信验证码.
     */
    private boolean hasvalidatephone = false;

    /**
     * Defaults to false and is only read or written through its getter and setter here.
     */
    private boolean supportbaba = false;
    /**
     * 服务器告知已经尝试发送验证码短信的次数.
     */
    private int attemptcount = 0;

    /**
     * 手机国家码
     */
    private String toCountryCode = "";
    /**
     * 需要发送短信的目标手机号.
     */
    private String tomobile = "";
    /**
     * 发送移动端验证短信的短信内容.
     */
    private String authsmscontent = "";

    /**
     * 服务器告知是否支持使用sms方式发送验证码短信，默认为支持.
     */
    private boolean supportsendsms = true;
    /**
     * 本次重试最大等待时间，单位为秒.
     */
    private int retryWaitingTime = 60;
    /**
     * 记录最初验证手机流程的时间戳.
     */
    private long verifyPhoneInitTimestamp = -1;
    /**
     * 发送验证码短信开始的基准时间戳.
     */
    private long retryStartTimeStamp = -1;

    /**
     * 开始轮询查询认证结果的基准时间戳.
     */
    private long loopCheckAuthStatusStartTimestamp = -1;


    public VerifyPhoneInfo() {
        // Leaves attemptcount at 0, so hasSendAuthcode starts out false.
        setAttemptcount(0);
    }

    /**
     * Removes the country code by length, not by comparing text. A phone of 12 characters with
     * code "+86" returns its last 9 characters. If either string is empty, or the code is not
     * shorter than the number, the input is returned unchanged.
     */
    private static String getMobile(String formatMobile, String coutryCode) {
        String mobile = formatMobile;
        if (!TextUtils.isEmpty(formatMobile) && !TextUtils.isEmpty(coutryCode)) {
            int startLocation = coutryCode.length();
            if (startLocation < formatMobile.length()) {
                mobile = formatMobile.substring(startLocation);
            }
        }

        return mobile;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * 获取当前的mobile, mobile从当前的phone中计算得出, 统一当前的mobile计算方式.
     */
    public String getMobile() {
        // The full number comes from phone, not from formatmobile, and is cut by coutrycode's
        // length.
        return getMobile(phone, coutrycode);
    }

    public String getCoutrycode() {
        return coutrycode;
    }

    public void setCoutrycode(String coutrycode) {
        this.coutrycode = coutrycode;
    }

    public void setRegioncode(String regioncode) {
        this.regioncode = regioncode;
    }

    public String getRegioncode() {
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

    public boolean hasSendAuthcode() {
        // True once the server has reported at least one send attempt.
        return attemptcount > 0;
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

    public long getVerifyPhoneInitTimestamp() {
        return verifyPhoneInitTimestamp;
    }

    public void setVerifyPhoneInitTimestamp(long verifyPhoneInitTimestamp) {
        this.verifyPhoneInitTimestamp = verifyPhoneInitTimestamp;
    }

    public long getRetryStartTimeStamp() {
        return retryStartTimeStamp;
    }

    public long getRetryStopTimeStamp() {
        // retryWaitingTime is in seconds, so it is scaled to milliseconds. A start of 100,000 with
        // the default 60 gives 160,000; an unset start of -1 gives 59,999.
        return retryStartTimeStamp + getRetryWaitingTime() * 1000;
    }

    public void setRetryStartTimeStamp(long retryStartTimeStamp) {
        this.retryStartTimeStamp = retryStartTimeStamp;
    }

    public long getLoopCheckAuthStatusStartTimestamp() {
        return loopCheckAuthStatusStartTimestamp;
    }

    public long getLoopCheckAuthStatusStopTimestamp() {
        // The polling window is the start plus AuthCheckService.LOOP_CHECK_DURATION; an unset
        // start of -1 yields that duration minus one.
        return loopCheckAuthStatusStartTimestamp + AuthCheckService.LOOP_CHECK_DURATION;
    }

    public void setLoopCheckAuthStatusStartTimestamp(long loopCheckAuthStatusStartTimestamp) {
        this.loopCheckAuthStatusStartTimestamp = loopCheckAuthStatusStartTimestamp;
    }

    public int getRetryWaitingTime() {
        return retryWaitingTime;
    }

    public void setRetryWaitingTime(int retryWaitingTime) {
        this.retryWaitingTime = retryWaitingTime;
    }

    public boolean isSendTypeServer() {
        // sendtype defaults to 0, so until it is set neither isSendTypeServer nor isSendTypeP2P is
        // true.
        return this.sendtype == SEND_TYPE_SERVER;
    }

    public boolean isSendTypeP2P() {
        return this.sendtype == SEND_TYPE_P2P;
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

    public int getActivateType() {
        return activateType;
    }

    public void setActivateType(int activateType) {
        this.activateType = activateType;
    }

    public int getSendtype() {
        return sendtype;
    }

    public void setSendtype(int sendType) {
        this.sendtype = sendType;
    }

    public boolean isP2PSent() {
        return isP2PSent;
    }

    public boolean isAutoActivate() {
        // activateType defaults to 0, so until it is set both isAutoActivate and isManualActivate
        // return false.
        return this.activateType == ACTIVATE_TYPE_AUTO;
    }

    public boolean isManualActivate() {
        return this.activateType == ACTIVATE_TYPE_MUNUAL;
    }

    public void setP2PSent(boolean isP2PSent) {
        this.isP2PSent = isP2PSent;
    }

    public boolean isSupportbaba() {
        return supportbaba;
    }

    public void setSupportbaba(boolean supportbaba) {
        this.supportbaba = supportbaba;
    }

    @Override
    public String toString() {
        // JSON form of the whole bean through JSONUtils, matching the other beans.
        return JSONUtils.toJson(this);
    }

}
