/*
 * Defines an immutable Wire protobuf message describing a home-screen app ad: a signed 64-bit ad
 * id, four required text fields for the picture, logo, title and download link, and a signed
 * 64-bit expire value. Callers fill the nested Builder, and build() refuses to construct unless
 * all six fields are non-null, then copies them into final fields. Two messages are equal only
 * when all six values match. The hash is computed once from the same six values and cached in the
 * base class.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class HomeAppAdInfoPB extends Message {

    public static final Long DEFAULT_AD_ID = 0L;
    public static final String DEFAULT_PIC_URL = "";
    public static final String DEFAULT_APP_LOGO_URL = "";
    public static final String DEFAULT_APP_TITLE = "";
    public static final String DEFAULT_APP_DOWNLOAD_URL = "";
    public static final Long DEFAULT_EXPIRE = 0L;

    private static final long serialVersionUID = 0L;
    /**
     * INT64 keeps the sign, so negative ids round-trip, though each one encodes as a full ten-byte
     * varint.
     */
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT64)
    public final Long ad_id;
    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.STRING)
    public final String pic_url;
    @ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.STRING)
    public final String app_logo_url;
    @ProtoField(label = Label.REQUIRED, tag = 4, type = Datatype.STRING)
    public final String app_title;
    @ProtoField(label = Label.REQUIRED, tag = 5, type = Datatype.STRING)
    public final String app_download_url;
    /**
     * The code here does not interpret expire. It is stored, compared and hashed like any other
     * field, and its unit is left to the code that reads it.
     */
    @ProtoField(label = Label.REQUIRED, tag = 6, type = Datatype.INT64)
    public final Long expire;

    /**
     * This path does no required-field check, unlike build(), so a message made here may carry
     * nulls in fields marked REQUIRED.
     */
    public HomeAppAdInfoPB(Long ad_id, String pic_url, String app_logo_url, String app_title, String app_download_url, Long expire) {
        this.ad_id = ad_id;
        this.pic_url = pic_url;
        this.app_logo_url = app_logo_url;
        this.app_title = app_title;
        this.app_download_url = app_download_url;
        this.expire = expire;
    }

    private HomeAppAdInfoPB(Builder builder) {
        this(builder.ad_id, builder.pic_url, builder.app_logo_url, builder.app_title, builder.app_download_url, builder.expire);
        // This is called after the this(...) delegation has copied all six values, so the
        // message's fields are final before the builder reaches the base class.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof HomeAppAdInfoPB)) return false;
        HomeAppAdInfoPB other = (HomeAppAdInfoPB) o;
        return equals(ad_id, other.ad_id)
                && equals(pic_url, other.pic_url)
                && equals(app_logo_url, other.app_logo_url)
                && equals(app_title, other.app_title)
                && equals(app_download_url, other.app_download_url)
                && equals(expire, other.expire);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // The fields are folded in declaration order, multiplying by 37 each time, so swapping two
        // field values usually changes the hash. For example, ad_id 1L with the rest null gives 1,
        // then 37, 1369, 50653, 1874161 and finally 69343957.
        if (result == 0) {
            result = ad_id != null ? ad_id.hashCode() : 0;
            result = result * 37 + (pic_url != null ? pic_url.hashCode() : 0);
            result = result * 37 + (app_logo_url != null ? app_logo_url.hashCode() : 0);
            result = result * 37 + (app_title != null ? app_title.hashCode() : 0);
            result = result * 37 + (app_download_url != null ? app_download_url.hashCode() : 0);
            result = result * 37 + (expire != null ? expire.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<HomeAppAdInfoPB> {

        public Long ad_id;
        public String pic_url;
        public String app_logo_url;
        public String app_title;
        public String app_download_url;
        public Long expire;

        public Builder() {
        }

        public Builder(HomeAppAdInfoPB message) {
            super(message);
            // Because of this early return, new Builder(null) yields an empty builder. Filling it
            // partly and calling build() then fails the required check.
            if (message == null) return;
            this.ad_id = message.ad_id;
            this.pic_url = message.pic_url;
            this.app_logo_url = message.app_logo_url;
            this.app_title = message.app_title;
            this.app_download_url = message.app_download_url;
            this.expire = message.expire;
        }

        public Builder ad_id(Long ad_id) {
            this.ad_id = ad_id;
            return this;
        }

        public Builder pic_url(String pic_url) {
            this.pic_url = pic_url;
            return this;
        }

        public Builder app_logo_url(String app_logo_url) {
            this.app_logo_url = app_logo_url;
            return this;
        }

        public Builder app_title(String app_title) {
            this.app_title = app_title;
            return this;
        }

        public Builder app_download_url(String app_download_url) {
            this.app_download_url = app_download_url;
            return this;
        }

        public Builder expire(Long expire) {
            this.expire = expire;
            return this;
        }

        @Override
        public HomeAppAdInfoPB build() {
            // All six fields are REQUIRED, so leaving any of them, including expire, unset makes
            // build fail.
            checkRequiredFields();
            return new HomeAppAdInfoPB(this);
        }
    }
}
