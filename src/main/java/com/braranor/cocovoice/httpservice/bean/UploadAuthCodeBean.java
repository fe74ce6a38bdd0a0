/*
 * Parses an auth-code upload reply. After the parent decrypts it, the constructor reads the
 * remaining retry count and wait time and maps the "profile" and "config" objects into
 * UserBabaBean and UserConfigBean through JSONUtils. Recommendations are not saved at
 * construction; setRecommendList must be called for that.
 */
package com.braranor.cocovoice.httpservice.bean;

import com.obrilia.android.util.JSONUtils;
import com.braranor.cocovoice.activity.publicaccount.RecommendManager;
import com.braranor.cocovoice.httpservice.AesRsaKeyHelper;

import org.json.JSONObject;

public class UploadAuthCodeBean extends HttpsBeanBase {
    private static final String TAG = UploadAuthCodeBean.class.getSimpleName();
    int remainretrycount = -1;

    long waittime = -1;

    protected UserBabaBean userBean;

    protected UserConfigBean userConfigBean;

    public UploadAuthCodeBean(JSONObject json, AesRsaKeyHelper helper) {
        super(json, helper);
        remainretrycount = getInt("remainretrycount", dataJson);
        waittime = getLong("waittime", dataJson);

        // getJsonObject hands JSONUtils an empty object when the key is missing, and null only
        // when dataJson is null.
        userBean = JSONUtils.fromJson(getJsonObject("profile", dataJson), UserBabaBean.class);
        userConfigBean = JSONUtils.fromJson(getJsonObject("config", dataJson), UserConfigBean.class);
    }

    public void setRecommendList(){
        // A missing "rcmdofflist" is passed on as the text "[]".
        RecommendManager.saveRecommendFromActivate(getJsonArray("rcmdofflist", dataJson).toString());
    }

    public UserBabaBean getUserBean() {
        return userBean;
    }

    public UserConfigBean getUserConfigBean() {
        return userConfigBean;
    }

    public long getWaittime() {
        return waittime;
    }

    @Override
    public String toString() {
        return TAG + super.toString();
    }
}
