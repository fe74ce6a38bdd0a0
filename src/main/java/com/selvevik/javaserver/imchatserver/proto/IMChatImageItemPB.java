/*
 * Describes an image attachment as an immutable Wire protobuf message: size, preview and full
 * URLs, pixel dimensions, inline thumbnail bytes, cryptimgurl with its fileaes256key, and a GIF
 * flag. Builder setters collect the values, and build() passes them through the private
 * constructor to the public one. setBuilder then carries over the unknown fields. No field is
 * REQUIRED, so any field may be null, and equals and hashCode include all nine fields in
 * declaration order.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Datatype.UINT64;

/**
 * 图片消息格式
 */
public final class IMChatImageItemPB extends Message {

    /**
     * DEFAULT_GIFIMAGE is false, so a reader falling back to it treats an absent flag as not a
     * GIF. The class itself leaves null in place.
     */
    public static final Long DEFAULT_FILESIZE = 0L;
    public static final String DEFAULT_IMGPREVURL = "";
    public static final String DEFAULT_IMGURL = "";
    public static final Integer DEFAULT_IMGWIDTH = 0;
    public static final Integer DEFAULT_IMGHEIGHT = 0;
    public static final ByteString DEFAULT_THUMB_BYTES = ByteString.EMPTY;
    public static final String DEFAULT_CRYPTIMGURL = "";
    public static final String DEFAULT_FILEAES256KEY = "";
    public static final Boolean DEFAULT_GIFIMAGE = false;

    private static final long serialVersionUID = 0L;
    /**
     * 文件大小
     */
    @ProtoField(tag = 1, type = UINT64)
    public final Long filesize;
    /**
     * 缩略图的URL
     */
    @ProtoField(tag = 2, type = STRING)
    public final String imgprevurl;
    /**
     * 照片URL
     */
    @ProtoField(tag = 3, type = STRING)
    public final String imgurl;
    /**
     * 照片的宽度
     */
    @ProtoField(tag = 4, type = UINT32)
    public final Integer imgwidth;
    /**
     * 照片的高度
     */
    @ProtoField(tag = 5, type = UINT32)
    public final Integer imgheight;

    @ProtoField(tag = 6, type = BYTES)
    public final ByteString thumb_bytes;
    /**
     * 加密图片的url
     */
    @ProtoField(tag = 7, type = STRING)
    public final String cryptimgurl;
    /**
     * 加密key
     */
    @ProtoField(tag = 10, type = STRING)
    public final String fileaes256key;

    /**
     * The tag numbers go from 7 to 10 and 11. The tag, not the declaration order or the field
     * name, identifies a field when it is encoded, so changing a tag stops already-encoded data
     * from decoding into that field.
     */
    @ProtoField(tag = 11, type = BOOL)
    public final Boolean gifimage;

    /**
     * filesize is UINT64 held in a Long, so a size above Long.MAX_VALUE reads as negative.
     * imgwidth and imgheight are UINT32 held in an Integer, with the same effect above
     * Integer.MAX_VALUE.
     */
    public IMChatImageItemPB(Long filesize, String imgprevurl, String imgurl, Integer imgwidth, Integer imgheight, ByteString thumb_bytes, String cryptimgurl, String fileaes256key, Boolean gifimage) {
        this.filesize = filesize;
        this.imgprevurl = imgprevurl;
        this.imgurl = imgurl;
        this.imgwidth = imgwidth;
        this.imgheight = imgheight;
        this.thumb_bytes = thumb_bytes;
        this.cryptimgurl = cryptimgurl;
        this.fileaes256key = fileaes256key;
        this.gifimage = gifimage;
    }

    /**
     * The argument order must match the public constructor's parameters exactly. cryptimgurl and
     * fileaes256key are both Strings, so a swap would still compile.
     */
    private IMChatImageItemPB(Builder builder) {
        this(builder.filesize, builder.imgprevurl, builder.imgurl, builder.imgwidth,
                builder.imgheight, builder.thumb_bytes, builder.cryptimgurl,builder.fileaes256key,builder.gifimage);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof IMChatImageItemPB)) return false;
        IMChatImageItemPB other = (IMChatImageItemPB) obj;
        // gifimage set to false and gifimage unset are unequal here, even though DEFAULT_GIFIMAGE
        // is false, because null matches only null.
        return equals(filesize, other.filesize)
                && equals(imgprevurl, other.imgprevurl)
                && equals(imgurl, other.imgurl)
                && equals(imgwidth, other.imgwidth)
                && equals(imgheight, other.imgheight)
                && equals(thumb_bytes, other.thumb_bytes)
                && equals(cryptimgurl, other.cryptimgurl)
                && equals(fileaes256key, other.fileaes256key)
                && equals(gifimage,other.gifimage);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // The running value starts from filesize; for example, 5L hashes to 5. A null
            // imgprevurl then gives 5*37 + 0 = 185, and the later steps overflow int silently.
            result = (filesize != null ? filesize.hashCode() : 0);
            result = result * 37 + (imgprevurl != null ? imgprevurl.hashCode() : 0);
            result = result * 37 + (imgurl != null ? imgurl.hashCode() : 0);
            result = result * 37 + (imgwidth != null ? imgwidth.hashCode() : 0);
            result = result * 37 + (imgheight != null ? imgheight.hashCode() : 0);
            result = result * 37 + (thumb_bytes != null ? thumb_bytes.hashCode() : 0);
            result = result * 37 + (cryptimgurl != null ? cryptimgurl.hashCode() : 0);
            result = result * 37 + (fileaes256key != null ? fileaes256key.hashCode() : 0);
            // Boolean.hashCode gives 1231 for true and 1237 for false, so a set flag always
            // changes the hash, while null adds 0.
            result = result * 37 + (gifimage != null ? gifimage.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<IMChatImageItemPB> {

        public Long filesize;
        public String imgprevurl;
        public String imgurl;
        public Integer imgwidth;
        public Integer imgheight;
        public ByteString thumb_bytes;
        public String cryptimgurl;
        public String fileaes256key;
        public Boolean gifimage;

        public Builder() {

        }

        /**
         * Copies all nine fields for editing. A null message leaves an empty builder, and
         * super(message) takes over the message's unknown fields.
         */
        public Builder(IMChatImageItemPB message) {
            super(message);
            if (message == null) return;
            this.filesize = message.filesize;
            this.imgprevurl = message.imgprevurl;
            this.imgurl = message.imgurl;
            this.imgwidth = message.imgwidth;
            this.imgheight = message.imgheight;
            this.thumb_bytes = message.thumb_bytes;
            this.cryptimgurl = message.cryptimgurl;
            this.fileaes256key = message.fileaes256key;
            this.gifimage = message.gifimage;
        }

        public Builder filesize(Long filesize) {
            this.filesize = filesize;
            return this;
        }

        public Builder imgprevurl(String imgprevurl) {
            this.imgprevurl = imgprevurl;
            return this;
        }

        public Builder imgurl(String imgurl) {
            this.imgurl = imgurl;
            return this;
        }

        public Builder imgwidth(Integer imgwidth) {
            this.imgwidth = imgwidth;
            return this;
        }

        public Builder imgheight(Integer imgheight) {
            this.imgheight = imgheight;
            return this;
        }

        public Builder thumb_bytes(ByteString thumb_bytes) {
            this.thumb_bytes = thumb_bytes;
            return this;
        }

        public Builder cryptimgurl(String cryptimgurl) {
            this.cryptimgurl = cryptimgurl;
            return this;
        }
        public Builder fileaes256key(String fileaes256key) {
            this.fileaes256key = fileaes256key;
            return this;
        }
        public Builder gifimage(Boolean gifimage) {
            this.gifimage = gifimage;
            return this;
        }

        @Override
        public IMChatImageItemPB build() {
            // Builds without a required-field check, so an empty builder yields a message whose
            // fields are all null.
            return new IMChatImageItemPB(this);
        }
    }
}
