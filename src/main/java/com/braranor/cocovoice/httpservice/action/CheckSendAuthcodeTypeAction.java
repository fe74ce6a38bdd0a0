/*
 * Asks checksendauthcodetype how the auth code should be delivered, sending the SIM country and
 * region codes, whether the SIM can send SMS, the device id and the current config md5. Any
 * response that does not trigger a pubkey retry also carries version data, which is stored in
 * AppUpdateManager and announced with code 801. When suppressResult is set, processing stops after
 * that step. Otherwise the return code becomes a status on the sendauthcodetype broadcast, and
 * code 0 also creates the activation info. A transport failure on the first attempt is retried
 * once through retryLastRequest, and only then reported as 20003.
 */
package com.braranor.cocovoice.httpservice.action;

import android.content.Intent;
import android.text.TextUtils;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.httpservice.DefaultHttpRequest;
import com.braranor.cocovoice.httpservice.bean.CheckSendAuthcodeTypeBean;
import com.braranor.cocovoice.httpservice.bean.CheckVersionBean;
import com.braranor.cocovoice.ui.login.activate.CountryCodes;
import com.braranor.cocovoice.ui.login.verifyphone.ActivateInfoManager;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.SimUtil;
import com.braranor.cocovoice.utils.device.DeviceIdProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Path: user/signup2/checksendauthcodetype.json 请求参数： countrycode 国家代码 regioncode 国家或者地区代码 supportsendsms
 * 是否支持发送短信验证码 devicekey 设备标识 somacfgmd5 配置md5
 */
public class CheckSendAuthcodeTypeAction extends SignupRequestAction {
    private final static String TAG = "d";

    /**
     * Reused for every send from this instance. Extras are never removed, so err_code from an
     * earlier failure stays on a later 20001 broadcast.
     */
    Intent broadcastIntent = new Intent();
    boolean suppressResult = false;

    public CheckSendAuthcodeTypeAction(boolean suppressResult) {
        super();
        broadcastIntent.setAction("action.check.sendauthcodetype.broadcast");
        // isFirstAttempt depends on this starting at 0. retryLastRequest raises it after a resend
        // begins.
        retryCount = 0;
        this.suppressResult = suppressResult;
    }

    public void checkSendAuthcodeType() throws Exception {
        // The device id is read once. The same value goes into the request and into
        // createActivateInfo.
        String deviceKey = DeviceIdProvider.getDeviceId();
        DefaultHttpRequest newRequest = new DefaultHttpRequest() {

            @Override
            public void processResult(JSONObject j) {
                super.processResult(j);
                AZusLog.d(TAG, j.toString());
                CheckSendAuthcodeTypeBean checkSendAuthcodeTypeBean = new CheckSendAuthcodeTypeBean(j, getCryptoHelper());
                AZusLog.d(TAG, checkSendAuthcodeTypeBean.toString());

                if (retryWithServerPubkey(checkSendAuthcodeTypeBean)) {
                    return;
                }

                // Version data rides on this response, so the update state refreshes even when the
                // result is suppressed.
                CheckVersionBean checkVersionBean = new CheckVersionBean(j, getCryptoHelper());// 检测版本升级
                AppUpdateManager.getInstance().setCheckVersionBean(checkVersionBean);
                LocalBroadcastHelper.sendBroadcastWithExtra(new Intent("action_checkversion_end"),
                        "action_checkversion_errcode", 801);

                TextUtils.isEmpty(checkSendAuthcodeTypeBean.somaconfig);

                // With suppressResult set, no sendauthcodetype broadcast is sent and no activation
                // info is created.
                if (suppressResult) {
                    return;
                }

                int returnCode = checkSendAuthcodeTypeBean.getReturncode();
                switch (returnCode) {
                    case 0:
                        broadcastIntent.putExtra("action.check.sendauthcodetype.broadcast", 20001);

                        // This happens after the 20001 extra is set but before the broadcast, so
                        // receivers can rely on the activation info already existing.
                        ActivateInfoManager.getInstance().createActivateInfo(checkSendAuthcodeTypeBean, deviceKey);
                        break;
                    case 598:
                        broadcastIntent.putExtra("action.check.sendauthcodetype.broadcast", 20002);
                        break;
                    default:
                        broadcastIntent.putExtra("err_code", returnCode);
                        broadcastIntent.putExtra("action.check.sendauthcodetype.broadcast", 20003);
                        break;
                }
                LocalBroadcastHelper.sendLocalBroadcast(broadcastIntent);
            }

            @Override
            public void processFinish() {

            }

            @Override
            public String getUrl() {
                AZusLog.d(TAG, "CheckSendAuthcodeTypeAction getUrl = " + checkSendAuthcodeTypeUrl);
                return checkSendAuthcodeTypeUrl;
            }

            @Override
            public void processFailed(AsyncHttpRequestBase.EFailType type, int resultCode, String errMsg, JSONObject volleyError) {
                // Worked trace: the first failure has retryCount 0, so the request is resent and
                // retryCount becomes 1. A second failure then sees 1 and reports. If
                // retryLastRequest cannot resend, the failure is reported at once.
                if (isFirstAttempt()) {
                    if (!retryLastRequest()) {
                        showFailure(resultCode, errMsg);
                    }
                } else {
                    showFailure(resultCode, errMsg);
                }
                // This runs after every failure, whether or not a retry was started.
                handleErrorCode(resultCode);
            }

            private void showFailure(int resultCode, String errMsg) {
                AZusLog.d(TAG, "CheckSendAuthcodeTypeAction processFailed resultCode = " + resultCode + ", errMsg = " + errMsg);
                broadcastIntent.putExtra("action.check.sendauthcodetype.broadcast", 20003);
                broadcastIntent.putExtra("err_code", resultCode);

                LocalBroadcastHelper.sendLocalBroadcast(broadcastIntent);
            }

            private boolean isFirstAttempt() {
                // Reads the outer action's counter, which retryLastRequest raises, not a field of
                // this request object.
                return CheckSendAuthcodeTypeAction.this.retryCount == 0;
            }
        };

        String countryCode = CountryCodes.getInstance().getSimCountryCode(BabaApplication.getAppContext());
        String regionCode = CountryCodes.getInstance().getSimCountryIsoUpper(BabaApplication.getAppContext());

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put(countryCodeKey, countryCode);
        paramsMap.put(regionCodeKey, regionCode);


        // The SIM state is sent as the string "true" or "false".
        String supportsendsms = String.valueOf(SimUtil.isSimNormalState());
        paramsMap.put(supportSendSmsKey, supportsendsms);

        paramsMap.put("devicekey", deviceKey);

        // The md5 of the locally held config is sent along with the other parameters.
        paramsMap.put(somaCfgMd5Key, SomaConfigManager.getInstance().getSomaConfigMd5());
        doRequest(newRequest, paramsMap);
    }

}
