/*
 * Session data for the logged-in user, layered on UserModel: login credentials, device and
 * web-login state, timestamps, region code, coin balance and a VIP check against server time.
 * Avatar and other-data changes are each tracked by a flag plus a timestamp. Both flags start
 * true, and recording a timestamp with setAvatarUpdatedTime or setOhterdataUpdatedTime clears the
 * matching flag. The region code comes from this class's own field rather than from UserModel.
 */
package com.braranor.cocovoice.dao.model;

import com.braranor.baba.SessionManager;

/**
 * 登录使用的User类
 */
public class CurrentUser extends UserModel {
    
    /**
     * Starts true and is cleared by setAvatarUpdatedTime; within this class only setAvatarUpdated
     * can set it back to true.
     */
    private boolean isAvatarUpdated=true;
    private boolean isOtherDataUpdated=true;
    
    private String loginId;
    private String loginToken;
    private String loginAccount;
    private String loginTokenMemory;
    private int lastDevType;
    private String lastDevKey;
    private String webloginkey;
    private boolean webHasLogin=false;
    
    private long updated;
    private long ohterdataUpdated;
    private long avatarUpdated;
    private String sessionTag;
    private long created;
    private boolean isMessageLoadingFinish;
    private String cliip;
    /**
     * Defaults to empty rather than null, so getRegionCode returns "" until a region is set.
     */
    private String regionCode = "";
    private long coins;

    public void setWebHasLogin(boolean webHasLogin) {
        this.webHasLogin = webHasLogin;
    }

    public boolean isWebHasLogin() {
        return webHasLogin;
    }

    public void setWebloginkey(String webloginkey) {
        this.webloginkey = webloginkey;
    }

    public String getWebloginkey() {
        return webloginkey;
    }

    public void setPasswordset(boolean passwordset) {
    }

    public boolean isPhoneAuth() {
        return true;
    }
    
    /**
     * Returns this class's field instead of any value UserModel would supply.
     */
    @Override
    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getCliip() {
        return cliip;
    }

    public void setCliip(String cliip) {
        this.cliip = cliip;
    }

    public String getSessionTag()
	{
		return sessionTag;
	}

	public void setSessionTag(String sessionTag)
	{
		this.sessionTag = sessionTag;
	}

	public String getLoginId()
	{
		return loginId;
	}

	public void setLoginId(String loginId)
	{
		this.loginId = loginId;
	}

	public String getLoginToken()
	{
		return loginToken;
	}

	public void setLoginToken(String loginToken)
	{
		this.loginToken = loginToken;
	}

	public String getLoginAccount()
	{
		return loginAccount;
	}

	public void setLoginAccount(String loginAccount)
	{
		this.loginAccount = loginAccount;
	}

	public String getLoginTokenMemory()
	{
		return loginTokenMemory;
	}

	public void setLoginTokenMemory(String loginTokenMemory)
	{
		this.loginTokenMemory = loginTokenMemory;
	}

	public long getUpdated()
	{
		return updated;
	}

	public void setUpdated(long updated)
	{
		this.updated = updated;
	}

    public boolean isAvatarUpdated() {
        return isAvatarUpdated;
    }

    public void setAvatarUpdated(boolean isAvatarUpdated) {
        this.isAvatarUpdated = isAvatarUpdated;
    }

    public boolean isOtherDataUpdated() {
        return isOtherDataUpdated;
    }

    public void setOtherDataUpdated(boolean isOtherDataUpdated) {
        this.isOtherDataUpdated = isOtherDataUpdated;
    }

    public long getAvatarUpdated() {
        return avatarUpdated;
    }

    /**
     * Stores the time and marks the avatar as not updated, changing flag and time together;
     * setAvatarUpdated on its own leaves the time as it is.
     */
    public void setAvatarUpdatedTime(long avatarUpdated) {
        this.avatarUpdated = avatarUpdated;
        this.isAvatarUpdated=false;
    }

    public long getOhterdataUpdated() {
        return ohterdataUpdated;
    }

    /**
     * Pairs the time with the other-data flag the same way setAvatarUpdatedTime does for the
     * avatar.
     */
    public void setOhterdataUpdatedTime(long ohterdataUpdated) {
        this.ohterdataUpdated = ohterdataUpdated;
        this.isOtherDataUpdated=false;
    }

    public void setMessageLoadingFinish(boolean isMessageLoadingFinish) {
        this.isMessageLoadingFinish = isMessageLoadingFinish;
    }

    public long getCreated()
	{
		return created;
	}

	public void setCreated(long created)
	{
		this.created = created;
	}

	public int getLastDevType()
	{
		return lastDevType;
	}

	public void setLastDevType(int lastDevType)
	{
		this.lastDevType = lastDevType;
    }
    
    public String getLastDevKey()
	{
		return lastDevKey;
	}

	public void setLastDevKey(String lastDevKey)
	{
		this.lastDevKey = lastDevKey;
	}

    public long getCoins() {
        return this.coins;
    }

    public void setCoins(long coins) {
        this.coins = coins;
    }
    
    @Override
    public String toString() {
        return "CurrentUser{" + "isAvatarUpdated=" + isAvatarUpdated
                + ", isOtherDataUpdated=" + isOtherDataUpdated + ", loginId='" + loginId + '\''
                + ", loginToken='" + loginToken + '\'' + ", loginAccount='" + loginAccount + '\''
                + ", loginTokenMemory='" + loginTokenMemory + '\'' + ", lastDevType="
                + lastDevType + ", lastDevKey='" + lastDevKey + '\'' + ", webloginkey='"
                + webloginkey + '\'' + ", webHasLogin=" + webHasLogin + ", updated=" + updated
                + ", ohterdataUpdated=" + ohterdataUpdated + ", avatarUpdated=" + avatarUpdated
                + ", sessionTag='" + sessionTag + '\'' + ", created=" + created
                + ", isMessageLoadingFinish=" + isMessageLoadingFinish + ", cliip='" + cliip + '\''
                + ", regionCode='" + regionCode + '\'' + ", coins=" + coins +'}';
    }

    @Override
    public CurrentUser clone() {
        CurrentUser obj = null;
        try {
            obj = (CurrentUser) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * True only while the VIP flag is set and the expiry is strictly later than the session's
     * server time; an expiry equal to server time already fails. The two values are compared
     * directly, so they must use the same unit.
     */
    public boolean isRealVip() {
        return (super.isVip() && getVipExpireDate() > SessionManager.getInstance().getServerTime());
    }
}
