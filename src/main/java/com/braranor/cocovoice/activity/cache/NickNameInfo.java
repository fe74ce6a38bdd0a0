/*
 * Read-only holder for a nickname and an array of names; names is package-visible.
 */
package com.braranor.cocovoice.activity.cache;

public class NickNameInfo {
    private String nickName;
    String[] names;

    public String getNickName() {
        return nickName;
    }


    public String[] getNames() {
        return names;
    }


}
