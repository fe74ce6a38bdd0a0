package com.braranor.cocovoice.httpservice.bean;

import java.io.Serializable;

/**
 * The account profile the signup server returns on activation (JSON object "profile"). Gson maps
 * the JSON keys onto these field names.
 */
public class UserBabaBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /** -1 marks a missing account. */
    public long uid = -1;
    public String token;
    public String regionCode;
    public int status;
    public boolean isVip;
    public long vipExpireDate;

    private String name;
    private String avartar;
    private long mobile;
    private int countrycode;
    private String lastDevKey;
    private int lastDevType;
    private long created;
    private long updated;
    private int whatsUpType;
    private int sysWhatsUpNum;
    private String customWhatsUpContent;

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getAvartar() {
        return avartar;
    }

    public long getMobile() {
        return mobile;
    }

    public int getCountrycode() {
        return countrycode;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getLastDevKey() {
        return lastDevKey;
    }

    public int getLastDevType() {
        return lastDevType;
    }

    public long getCreated() {
        return created;
    }

    public long getUpdated() {
        return updated;
    }

    /** 0: a system status, numbered by getSysWhatsUpNum; 1: the user's own text. */
    public int getWhatsUpType() {
        return whatsUpType;
    }

    public int getSysWhatsUpNum() {
        return sysWhatsUpNum;
    }

    public String getCustomWhatsUpContent() {
        return customWhatsUpContent;
    }
}
