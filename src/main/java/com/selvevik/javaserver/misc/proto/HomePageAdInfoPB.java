/*
 * Defines an immutable Wire protobuf message for a home-screen ad that links to a page: a signed
 * 64-bit ad id, a picture URL, a page link URL and a signed 64-bit expire value, all required.
 * Values go through the nested Builder, and build() checks that none is null before the private
 * constructor copies them into final fields. equals and hashCode use the same four fields in the
 * same order.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class HomePageAdInfoPB extends Message {

    public static final Long DEFAULT_AD_ID = 0L;
    public static final String DEFAULT_PIC_URL = "";
    public static final String DEFAULT_PAGE_LINK_URL = "";
    public static final Long DEFAULT_EXPIRE = 0L;

    private static final long serialVersionUID = 0L;
    /**
     * This shares tag 1 and the INT64 type with the ad id of the app-ad message, but the two are
     * separate types and never compare equal.
     */
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT64)
    public final Long ad_id;
    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.STRING)
    public final String pic_url;
    @ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.STRING)
    public final String page_link_url;
    @ProtoField(label = Label.REQUIRED, tag = 4, type = Datatype.INT64)
    public final Long expire;

    /**
     * The direct constructor does no required check, so a caller can pass nulls that build() would
     * reject.
     */
    public HomePageAdInfoPB(Long ad_id, String pic_url, String page_link_url, Long expire) {
        this.ad_id = ad_id;
        this.pic_url = pic_url;
        this.page_link_url = page_link_url;
        this.expire = expire;
    }

    private HomePageAdInfoPB(Builder builder) {
        this(builder.ad_id, builder.pic_url, builder.page_link_url, builder.expire);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof HomePageAdInfoPB)) return false;
        HomePageAdInfoPB other = (HomePageAdInfoPB) o;
        return equals(ad_id, other.ad_id)
                && equals(pic_url, other.pic_url)
                && equals(page_link_url, other.page_link_url)
                && equals(expire, other.expire);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // A worked example of the hash: ad_id 2L hashes to 2, then 2*37 = 74 and 74*37 = 2738 with
        // both URLs null, then 2738*37+5 = 101311 for expire 5L.
        if (result == 0) {
            result = ad_id != null ? ad_id.hashCode() : 0;
            result = result * 37 + (pic_url != null ? pic_url.hashCode() : 0);
            result = result * 37 + (page_link_url != null ? page_link_url.hashCode() : 0);
            result = result * 37 + (expire != null ? expire.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<HomePageAdInfoPB> {

        public Long ad_id;
        public String pic_url;
        public String page_link_url;
        public Long expire;

        public Builder() {
        }

        /**
         * Copying from an existing message and then changing one setter is the way to derive a
         * modified ad, because the message's own fields are final.
         */
        public Builder(HomePageAdInfoPB message) {
            super(message);
            if (message == null) return;
            this.ad_id = message.ad_id;
            this.pic_url = message.pic_url;
            this.page_link_url = message.page_link_url;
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

        public Builder page_link_url(String page_link_url) {
            this.page_link_url = page_link_url;
            return this;
        }

        public Builder expire(Long expire) {
            this.expire = expire;
            return this;
        }

        @Override
        public HomePageAdInfoPB build() {
            // This fails if ad_id, pic_url, page_link_url or expire is still null, so partly
            // filled builders never produce a message.
            checkRequiredFields();
            return new HomePageAdInfoPB(this);
        }
    }
}
