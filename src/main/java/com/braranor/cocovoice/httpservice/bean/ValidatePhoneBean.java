/*
 * Holds the parsed reply to a phone validation request: the base class takes the raw JSON and key
 * helper first, then this class copies waittime, country and region codes, and the formatted,
 * example and raw numbers out of dataJson into plain fields.
 */
package com.braranor.cocovoice.httpservice.bean;

import com.obrilia.android.util.JSONUtils;
import com.braranor.cocovoice.httpservice.AesRsaKeyHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class ValidatePhoneBean extends HttpsBeanBase implements Serializable {

    /**
     * These initializers run before the constructor body, so after construction the fields hold
     * whatever getInt and getString returned for dataJson, not -1 or the empty string.
     */
    private int waitTime = -1;

    private String countrycode;

    private String regioncode = "";

    private String formatmobile;

    private String phone;

    private String examplemobile;

    /**
     * super must run first, because dataJson, getInt and getString are inherited and are read
     * right after it.
     */
    public ValidatePhoneBean(JSONObject json, AesRsaKeyHelper aesRsaKeyHelper) {
        super(json, aesRsaKeyHelper);

        waitTime = getInt("waittime", dataJson);
        countrycode = getString("countrycode", dataJson);
        formatmobile = getString("formatmobile", dataJson);
        examplemobile = getString("examplemobile", dataJson);
        phone = getString("phone", dataJson);
        regioncode = getString("regioncode", dataJson);
    }

    public int getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    public String getCountrycode() {
        return countrycode;
    }

    public void setCountrycode(String countrycode) {
        this.countrycode = countrycode;
    }

    public String getRegioncode() {
        return regioncode;
    }

    public void setRegioncode(String regioncode) {
        this.regioncode = regioncode;
    }

    /**
     * Both returncode accessors read and write the inherited field directly.
     */
    @Override
    public int getReturncode() {
        return returncode;
    }

    @Override
    public void setReturncode(int returncode) {
        this.returncode = returncode;
    }

    public String getFormatmobile() {
        return formatmobile;
    }

    public void setFormatmobile(String formatmobile) {
        this.formatmobile = formatmobile;
    }

    public String getExamplemobile() {
        return examplemobile;
    }

    public void setExamplemobile(String examplemobile) {
        this.examplemobile = examplemobile;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Serializes the bean itself, so the text reflects the current field values, including any set
     * after parsing.
     */
    @Override
    public String toString() {
        String jsonString = JSONUtils.toJson(this);
        return jsonString;
    }

}
