/*
 * Holds login extras: a client IP, an IP region code, a server list, voice and video call switches
 * that start enabled, VIP status and expiry, and a web-online flag, which is the only field with a
 * setter.
 */
package com.braranor.cocovoice.httpservice.bean;

import com.google.gson.Gson;
import com.braranor.cocovoice.utils.BaseBean;

import java.util.List;

public class UserLoginExtraData extends BaseBean {

    private String cliip;
    private List<DistributedServiceServer> distributedServiceServerList;
    private String ipRegionCode;

    private boolean enableVoiceCall = true;
    private boolean enableVideoCall = true;
    private boolean isVip;
    private long vip_expire_date;
    private boolean web_online;

    public String getCliip() {
        return cliip;
    }

    public List<DistributedServiceServer> getDistributedServiceServerList() {
        return distributedServiceServerList;
    }

    public String getIpRegionCode() {
        return ipRegionCode;
    }

    public boolean isEnableVoiceCall() {
        return enableVoiceCall;
    }

    public boolean isEnableVideoCall() {
        return enableVideoCall;
    }

    public boolean isVip(){
        return isVip;
    }

    public long getVip_expire_date() {
        return vip_expire_date;
    }

    public boolean isWeb_online(){
        return web_online;
    }

    public void setWeb_online(boolean isOnline){
        web_online = isOnline;
    }

    public String getJson() {
    	// Gives the same output as toString: a fresh Gson serializes the fields under their Java
    	// names, so renaming a field such as vip_expire_date changes its JSON key.
    	return new Gson().toJson(this);
    }

    @Override
    public String toString() {
    	return new Gson().toJson(this);
    }
}
