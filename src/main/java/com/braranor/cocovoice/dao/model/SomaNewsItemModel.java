/*
 * Stores one news item built from a server SomaNewsItemPB by from(). Optional protobuf fields only
 * replace the defaults declared here when they are present. Equality and hashing depend only on
 * news_id, so items with the same id count as the same item in sets and maps.
 */
package com.braranor.cocovoice.dao.model;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;
import com.selvevik.javaserver.misc.proto.SomaNewsItemPB;

public class SomaNewsItemModel extends BaseModel implements Cloneable {

    public static final String kColumnName_Somanews_id = "news_id";
    public static final String kColumnName_Somanews_title = "title";
    public static final String kColumnName_Somanews_type = "news_type";
    public static final String kColumnName_Somanews_headline = "headline";
    public static final String kColumnName_Somanews_desc = "desc";
    public static final String kColumnName_Somanews_url = "url";
    public static final String kColumnName_Somanews_imgurl = "imgurl";
    public static final String kColumnName_Somanews_createtime = "create_time";
    public static final String kColumnName_Somanews_showtype = "img_show_type";
    public static final String kColumnName_Somanews_read = "read";
    public static final String kColumnName_Somanews_videolen = "video_len";

    /**
     * The unique, non-null key, and the only field read by equals and hashCode; it must be set
     * before an item is compared or hashed.
     */
    @DatabaseField(canBeNull = false, columnName = kColumnName_Somanews_id, index = true, unique = true)
    public String news_id;

    @DatabaseField(canBeNull = false, columnName = kColumnName_Somanews_title)
    public String title;

    @DatabaseField(canBeNull = true, columnName = kColumnName_Somanews_type)
    public int news_type = 0;

    @DatabaseField(canBeNull = true, columnName = kColumnName_Somanews_videolen)
    public int video_len;

    @DatabaseField(columnName = kColumnName_Somanews_desc)
    public String desc;

    @DatabaseField(columnName = kColumnName_Somanews_url)
    public String url;

    @DatabaseField(columnName = kColumnName_Somanews_imgurl)
    public String imgurl;

    /**
     * -1 stays in place when the server sends no created_time, which tells it apart from a real
     * timestamp.
     */
    @DatabaseField(columnName = kColumnName_Somanews_createtime, canBeNull = false, index = true)
    public long create_time = -1;

    @DatabaseField(columnName = kColumnName_Somanews_showtype)
    public int img_show_type = 0;

    /**
     * Defaults to false, and from() never sets it, so read state is only ever changed locally.
     */
    @DatabaseField(columnName = kColumnName_Somanews_read, canBeNull = false)
    public boolean read = false;

    @DatabaseField(columnName = kColumnName_Somanews_headline)
    public boolean isHeadLine = false;

    /**
     * Returns null for null input. String fields are copied as they are, even when null. Each
     * boxed field only overrides its default when it is non-null; for example, a null created_time
     * leaves create_time at -1 and a null isheadline leaves isHeadLine false.
     */
    public static SomaNewsItemModel from(SomaNewsItemPB newspb) {
        if (newspb == null)
            return null;
        SomaNewsItemModel news = new SomaNewsItemModel();
        news.title = newspb.title;
        news.news_id = newspb.news_id;
        news.imgurl = newspb.imgurl;
        news.desc = newspb.desc;
        news.url = newspb.url;
        if (newspb.created_time != null)
            news.create_time = newspb.created_time;
        if (newspb.img_show_type != null)
            news.img_show_type = newspb.img_show_type;
        if (newspb.isheadline != null)
            news.isHeadLine = newspb.isheadline;
        if (newspb.news_type != null)
            news.news_type = newspb.news_type;
        if (newspb.video_len != null)
            news.video_len = newspb.video_len;
        return news;
    }

    /**
     * Two items with the same news_id but different titles or URLs are equal. this.news_id must
     * not be null, or the comparison throws.
     */
    public boolean equals(Object o) {
        if (!(o instanceof SomaNewsItemModel))
            return false; // null is handled by the instanceof
        return this.news_id.equals(((SomaNewsItemModel) o).news_id);
    }

    /**
     * Matches equals by hashing news_id alone, so it also needs news_id to be non-null.
     */
    public int hashCode() {
        return this.news_id.hashCode();
    }

}
