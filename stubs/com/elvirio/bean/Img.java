/*
 * Stand-in for com.elvirio.bean.Img of the elvirio ad SDK shell (not served by any registry): a
 * picture of an ad.
 */
package com.elvirio.bean;

public class Img {

    private String url;

    public String getUrl() {
        return url;
    }
}
