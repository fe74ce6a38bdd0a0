/*
 * Represents a rich media item as an immutable Wire protobuf message: a required title plus six
 * optional fields, namely three more strings and three UINT32 integers. A Builder gathers the
 * values, from scratch or copied from an existing message. Its build() first confirms the title is
 * present, then hands everything to the private constructor, which also carries over unknown
 * fields. The equals and hashCode methods cover the seven declared fields in tag order.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class IMChatRichMediaItemPB extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * None of these values is filled in by the constructor, so an optional field that was never
     * set stays null.
     */
    public static final String DEFAULT_TITLE = "";
    public static final String DEFAULT_IMGURL = "";
    public static final String DEFAULT_DESC = "";
    public static final String DEFAULT_URL = "";
    public static final Integer DEFAULT_URLTYPE = 0;
    public static final Integer DEFAULT_IMGWIDTH = 0;
    public static final Integer DEFAULT_IMGHEIGHT = 0;

    /**
     * REQUIRED means Builder.build() rejects a null title. An empty string still passes, since
     * only presence is checked.
     */
    @ProtoField(tag = 1, type = Datatype.STRING, label = Label.REQUIRED)
    public final String title;

    @ProtoField(tag = 2, type = Datatype.STRING)
    public final String imgurl;

    @ProtoField(tag = 3, type = Datatype.STRING)
    public final String desc;

    @ProtoField(tag = 4, type = Datatype.STRING)
    public final String url;

    /**
     * urltype and the two image sizes are UINT32 held in signed Integer, so wire values at or
     * above 2^31 read back negative.
     */
    @ProtoField(tag = 5, type = Datatype.UINT32)
    public final Integer urltype;

    @ProtoField(tag = 6, type = Datatype.UINT32)
    public final Integer imgWidth;

    @ProtoField(tag = 7, type = Datatype.UINT32)
    public final Integer imgHeight;

    /**
     * Unlike build(), this constructor does not check the required title, so it can create an
     * instance whose title is null.
     */
    public IMChatRichMediaItemPB(String title, String imgurl, String desc, String url, Integer urltype, Integer imgWidth, Integer imgHeight) {
        this.title = title;
        this.imgurl = imgurl;
        this.desc = desc;
        this.url = url;
        this.urltype = urltype;
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;
    }

    private IMChatRichMediaItemPB(Builder builder) {
        this(builder.title, builder.imgurl, builder.desc, builder.url, builder.urltype, builder.imgWidth, builder.imgHeight);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof IMChatRichMediaItemPB)) return false;
        IMChatRichMediaItemPB o = (IMChatRichMediaItemPB) other;
        // Two messages match only if all seven fields match under the null-safe helper, starting
        // with title. Unknown fields are not compared.
        return equals(title, o.title)
                && equals(imgurl, o.imgurl)
                && equals(desc, o.desc)
                && equals(url, o.url)
                && equals(urltype, o.urltype)
                && equals(imgWidth, o.imgWidth)
                && equals(imgHeight, o.imgHeight);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // The hash combines fields as result*37 plus each hash, in tag order. With only urltype 1
        // and imgHeight 2 set, result stays 0 until urltype makes it 1. imgWidth (null) then makes
        // it 37, and imgHeight makes it 37*37 + 2 = 1371. A total of 0 is recomputed on each call.
        if (result == 0) {
            result = title != null ? title.hashCode() : 0;
            result = result * 37 + (imgurl != null ? imgurl.hashCode() : 0);
            result = result * 37 + (desc != null ? desc.hashCode() : 0);
            result = result * 37 + (url != null ? url.hashCode() : 0);
            result = result * 37 + (urltype != null ? urltype.hashCode() : 0);
            result = result * 37 + (imgWidth != null ? imgWidth.hashCode() : 0);
            result = result * 37 + (imgHeight != null ? imgHeight.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<IMChatRichMediaItemPB> {

        public String title;
        public String imgurl;
        public String desc;
        public String url;
        public Integer urltype;
        public Integer imgWidth;
        public Integer imgHeight;

        public Builder() {
        }

        /**
         * super(message) keeps the source's unknown fields. On a null message the early return
         * leaves all seven fields null.
         */
        public Builder(IMChatRichMediaItemPB message) {
            super(message);
            if (message == null) return;
            this.title = message.title;
            this.imgurl = message.imgurl;
            this.desc = message.desc;
            this.url = message.url;
            this.urltype = message.urltype;
            this.imgWidth = message.imgWidth;
            this.imgHeight = message.imgHeight;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder imgurl(String imgurl) {
            this.imgurl = imgurl;
            return this;
        }

        public Builder desc(String desc) {
            this.desc = desc;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder urltype(Integer urltype) {
            this.urltype = urltype;
            return this;
        }

        public Builder imgWidth(Integer imgWidth) {
            this.imgWidth = imgWidth;
            return this;
        }

        public Builder imgHeight(Integer imgHeight) {
            this.imgHeight = imgHeight;
            return this;
        }

        @Override
        public IMChatRichMediaItemPB build() {
            // Throws before construction if title is null, so a builder without a title cannot
            // yield a message. The optional fields may all stay null.
            checkRequiredFields();
            return new IMChatRichMediaItemPB(this);
        }
    }
}
