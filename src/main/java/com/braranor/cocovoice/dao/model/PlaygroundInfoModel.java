/*
 * Holds one display entry (name, description, logo, url, mark and id) filled from a received
 * AppInfoPB message. The fields are private and have getters but no setters, so in this class only
 * from fills them.
 */
package com.braranor.cocovoice.dao.model;

import com.obrilia.android.database.BaseModel;
import com.selvevik.javaserver.misc.proto.AppInfoPB;

public class PlaygroundInfoModel extends BaseModel {

 
    public static final String kColumnName_Name = "name";
    public static final String kColumnName_Description = "description";
    public static final String kColumnName_Logo = "logo";
    public static final String kColumnName_Url = "url";

    // 0: 无， 1: NEW， 2: HOT 3: 免费
    public static final int CLOSE = 0;
    public static final int NEW = 1;
    public static final int HOT = 2;
    public static final int FREE = 3;

    private String name;
    private String description;
    private String logo;
    private String url;
    /**
     * Holds one of CLOSE, NEW, HOT or FREE as sent in the message, and stays 0, the same value as
     * CLOSE, when the message leaves it out.
     */
    private int mark;
    private int id;

    /**
     * Returns null for a null message. The strings are copied as they are and may be null. mark
     * and id are boxed in the message, so each is unboxed only when present; otherwise it keeps 0.
     */
    public static PlaygroundInfoModel from(AppInfoPB aip) {
        if (aip == null) {
            return null;
        }
        PlaygroundInfoModel info = new PlaygroundInfoModel();
        info.name = aip.name;
        info.description = aip.description;
        info.logo = aip.logo;
        info.url = aip.url;
        if (aip.mark != null) {
            info.mark = aip.mark ;
        }
        if (aip.id != null) {
            info.id = aip.id;
        }
        return info;
    }
    public String getName() {
        return name;
    }
    public String getDescription() {
        return description;
    }
    public String getLogo() {
        return logo;
    }
    public String getUrl() {
        return url;
    }
    public int getMark() {
        return mark;
    }
    public int getId() {
        return id;
    }


}
