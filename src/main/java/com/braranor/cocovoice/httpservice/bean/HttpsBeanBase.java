/*
 * The constructor takes the outer "code", AES-decrypts the base64 "data" field into dataJson, and
 * reads returncode and servertime from it; subclass constructors then read their own fields from
 * dataJson. A JSON parse failure leaves dataJson null and returncode -1003, so subclass reads fall
 * back to their defaults.
 */
package com.braranor.cocovoice.httpservice.bean;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.httpservice.AesRsaKeyHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有https的jsonbean的基类
 *
 */
public abstract class HttpsBeanBase extends JsonResponse {

    protected int httpCode = -1;

    protected int returncode = -1;

    protected long servertime = -1;

    protected String pubkey;
    protected String synaeskey;

    protected JSONObject dataJson;

    protected String redirecturl;

    public HttpsBeanBase(JSONObject json, AesRsaKeyHelper helper) {
        super();
        this.httpCode = getInt("code", json);
        try {
            String encryptData = getString("data", json);
            // The helper is used without a null check, and its current AES key decrypts the
            // payload.
            String aesKey = helper.getAesKey();

            dataJson = new JSONObject(AesRsaKeyHelper.aesDecryptBase64(encryptData, aesKey,true));
            returncode = getInt("returncode", dataJson);
            servertime = getLong("servertime", dataJson);
            // 597: 服务器要求重置aes key
            if(returncode == 597){
                // Only this code fills pubkey and synaeskey; for any other code their getters
                // return null.
                pubkey = getString("pubkey", dataJson);
                synaeskey = getString("synaeskey", dataJson);
            }
        } catch (JSONException e) {
            dataJson = null;
            returncode = -1003;
            AZusLog.e(getClass().getSimpleName(), e);
        }

        // servertime stays -1 when it is missing or when parsing failed, so only a positive value
        // replaces the session's server time.
        if(servertime>0){
            SessionManager.getInstance().setServerTime(servertime);
        }

    }

    /**
     * Leaves dataJson null and every code at -1, for instances built locally rather than from a
     * reply.
     */
    public HttpsBeanBase() {
		super();
    }

    public String getPubkey() {
    	return pubkey;
    }

	public int getReturncode() {
		return returncode;
	}

	public void setReturncode(int returncode) {
		this.returncode = returncode;
	}

	public String getSynaeskey() {
		return synaeskey;
	}

    @Override
    public String toString() {
        return String.valueOf(dataJson);
    }

}
