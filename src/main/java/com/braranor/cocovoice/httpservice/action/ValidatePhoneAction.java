/*
 * Checks a country code and phone number with the server and reports the outcome as a local
 * broadcast. validatePhone builds an anonymous request callback, collects the request parameters
 * and hands both to doRequest. The callback turns the server's return code into one of the
 * RETURNCODE_ values and sends it on the single broadcastIntent that the instance holds. That one
 * intent is reused for every call, so extras set by an earlier call stay on it unless a later call
 * overwrites the same key.
 */
package com.braranor.cocovoice.httpservice.action;

import android.content.Intent;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.httpservice.CocoAsyncRequest;
import com.braranor.cocovoice.httpservice.bean.ValidatePhoneBean;
import com.braranor.cocovoice.ui.login.helper.LoginUtils;
import com.braranor.cocovoice.ui.login.verifyphone.ActivateDataHelper;
import com.braranor.cocovoice.ui.login.verifyphone.ActivateDataManager;
import com.braranor.cocovoice.ui.login.verifyphone.ActivateInfo;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ValidatePhoneAction extends ActionBase implements VerifyPhoneReturnCode {
    private static final String logTag = ValidatePhoneAction.class.getSimpleName();
    /**
     * Created once per action and reused by each callback, so receivers always get the same intent
     * object with whatever extras it holds.
     */
    Intent broadcastIntent = new Intent();

    /**
     * The same string is used as the intent action and as the extra key under which the
     * RETURNCODE_ value is stored.
     */
    public static final String ACTION = "action.validate.phone.broadcast";
    public static final String EXTRA_EXAMPLE_PHONE_KEY = "extra.validate.phone.example.phone";
    public static final String EXTRA_WAIT_TIME_KEY = "extra.validate.phone.waittime";

    public static final int RETURNCODE_OK = 20001;
    public static final int RETURNCODE_UNSUPPORTSOMA = 20002;
    public static final int RETURNCODE_NETWORK_ERROR = 20003;
    public static final int RETURNCODE_INVALID_PHONE = 20004;

    public ValidatePhoneAction() {
        // Receivers filter on ACTION, so the action is set once here rather than on each send.
        broadcastIntent.setAction(ACTION);
    }

    public void validatePhone(String coutrycode, String phone) throws Exception {
        CocoAsyncRequest cocoAsyncRequest = new CocoAsyncRequest() {

            @Override
            public void processResult(JSONObject json) {
                super.processResult(json);
                // The bean is built from the response with the crypt manager, so it can read
                // values that need it.
                ValidatePhoneBean validatePhone = new ValidatePhoneBean(json, getCryptManager());
                AZusLog.d(logTag, "ValidatePhone.toString() = " + validatePhone.toString());
                // When this returns true, the method stops here and no broadcast is sent for this
                // response.
                if (retryForInvalidRsaPubkey(validatePhone)) {
                    return;
                }
                // The HTTP_ cases come from VerifyPhoneReturnCode, which this class implements.
                switch (validatePhone.getReturncode()) {
                    case HTTP_OK:
                        broadcastIntent.putExtra(ACTION, RETURNCODE_OK);
                        ActivateInfo activateInfo = ActivateDataHelper.getActivateInfo();
                        // On success the stored activation info is refreshed from the server's
                        // answer.
                        ActivateDataManager.getInstance().updateActivateInfoBy(activateInfo, validatePhone);
                        break;

                    case HTTP_UNSUPPORT_SOMA:
                        // Stored activation info is cleared before the caller is told the phone is
                        // not supported.
                        ActivateDataHelper.removeActivateInfo();
                        broadcastIntent.putExtra(ACTION, RETURNCODE_UNSUPPORTSOMA);
                        break;

                    case HTTP_INVALID_PHONE:
                        String examplemobile = validatePhone.getExamplemobile();
                        broadcastIntent.putExtra(ACTION, RETURNCODE_INVALID_PHONE);
                        // The server's sample number goes with the invalid-phone code so the UI
                        // can show the expected format.
                        broadcastIntent.putExtra(EXTRA_EXAMPLE_PHONE_KEY, examplemobile);
                        break;

                    default:
                        // Any other server code, for example 512, is reported as
                        // RETURNCODE_NETWORK_ERROR with err_code set to 512 so receivers can still
                        // tell the cause apart.
                        broadcastIntent.putExtra("err_code", validatePhone.getReturncode());
                        broadcastIntent.putExtra(ACTION, RETURNCODE_NETWORK_ERROR);
                        break;
                }

                // One broadcast per handled response, sent after the switch has set the extras.
                CocoLocalBroadcastUtil.sendLocalBroadcast(broadcastIntent);

            }

            @Override
            public String getUrl() {
                AZusLog.d(logTag, "ValidatePhone getUrl = " + urlValidatePhone);
                return urlValidatePhone;
            }

            @Override
            public void processFinish() {

            }

            @Override
            public void processFailed(AsyncHttpRequestBase.EFailType failType, int resultCode, String errMsg, JSONObject data) {
                AZusLog.d(logTag, "ValidatePhoneAction processFailed resultCode = " + resultCode + ", errMsg = " + errMsg);
                // A failed request is reported with the same result code as an unrecognised server
                // code, and resultCode goes in err_code.
                broadcastIntent.putExtra("err_code", resultCode);
                broadcastIntent.putExtra(ACTION, RETURNCODE_NETWORK_ERROR);
                CocoLocalBroadcastUtil.sendLocalBroadcast(broadcastIntent);
            }
        };

        ActivateInfo activateInfo = ActivateDataHelper.getActivateInfo();
        // With no stored activation info the device key is sent as an empty string.
        String devicekey = "";
        if (activateInfo != null) {
            devicekey = activateInfo.getDeviceKey();
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("countrycode", coutrycode);
        // The phone number is sent in the form LoginUtils.reFormatPhone gives back.
        params.put("mobile", LoginUtils.reFormatPhone(phone));
        params.put("devicekey", devicekey);
        doRequest(cocoAsyncRequest, params);
    }
}
