/*
 * Describes one image item as an immutable Wire protobuf message with thirteen optional fields: a
 * UINT64 size, six strings, four UINT32 integers, thumbnail bytes and a boolean flag. Values are
 * collected in the Builder, either set one by one through chained setters or copied from an
 * existing message, and build() passes them positionally through the private constructor. The
 * equals and hashCode methods walk the same thirteen fields in tag order. A new field must
 * therefore be added to the constructor, the builder copy, equals and hashCode together to keep
 * them consistent.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class IMChatOrigImageItemPB extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * The constructor does not apply these defaults, including ByteString.EMPTY for the thumbnail,
     * so unset fields stay null. Under equals, an empty thumbnail is distinct from a null one.
     */
    public static final Long DEFAULT_FILESIZE = 0L;
    public static final String DEFAULT_IMGPREVURL = "";
    public static final String DEFAULT_IMGURL = "";
    public static final Integer DEFAULT_IMGWIDTH = 0;
    public static final Integer DEFAULT_IMGHEIGHT = 0;
    public static final String DEFAULT_ORIGIMGURL = "";
    public static final Integer DEFAULT_ORIGIMGWIDTH = 0;
    public static final Integer DEFAULT_ORIGIMGHEIGHT = 0;
    public static final ByteString DEFAULT_THUMB_BYTES = ByteString.EMPTY;
    public static final String DEFAULT_FILEAES256KEY = "";
    public static final String DEFAULT_CRYPTIMGURL = "";
    public static final String DEFAULT_CRYPTORIGIMGURL = "";
    public static final Boolean DEFAULT_GIFIMAGE = false;

    /**
     * UINT64 maps to a signed Long, so values above Long.MAX_VALUE appear negative in Java.
     */
    @ProtoField(tag = 1, type = Datatype.UINT64)
    public final Long filesize;

    @ProtoField(tag = 2, type = Datatype.STRING)
    public final String imgprevurl;

    @ProtoField(tag = 3, type = Datatype.STRING)
    public final String imgurl;

    /**
     * The four UINT32 integers are held in signed Integer, so wire values of 2^31 and above read
     * back negative. Reading them as unsigned needs widening to long first.
     */
    @ProtoField(tag = 4, type = Datatype.UINT32)
    public final Integer imgwidth;

    @ProtoField(tag = 5, type = Datatype.UINT32)
    public final Integer imgheight;

    @ProtoField(tag = 6, type = Datatype.STRING)
    public final String origimgurl;

    @ProtoField(tag = 7, type = Datatype.UINT32)
    public final Integer origimgwidth;

    @ProtoField(tag = 8, type = Datatype.UINT32)
    public final Integer origimgheight;

    /**
     * okio ByteString is immutable, so sharing this reference between the message and its builders
     * cannot let one change the other's bytes.
     */
    @ProtoField(tag = 9, type = Datatype.BYTES)
    public final ByteString thumb_bytes;

    @ProtoField(tag = 10, type = Datatype.STRING)
    public final String fileaes256key;

    @ProtoField(tag = 11, type = Datatype.STRING)
    public final String cryptimgurl;

    @ProtoField(tag = 12, type = Datatype.STRING)
    public final String cryptorigimgurl;

    @ProtoField(tag = 13, type = Datatype.BOOL)
    public final Boolean gifimage;

    /**
     * Parameters are positional and several share a type, such as the six Strings and four
     * Integers, so swapping two arguments still compiles. The Builder avoids this by naming each
     * field.
     */
    public IMChatOrigImageItemPB(Long filesize, String imgprevurl, String imgurl, Integer imgwidth, Integer imgheight, String origimgurl, Integer origimgwidth, Integer origimgheight, ByteString thumb_bytes, String fileaes256key, String cryptimgurl, String cryptorigimgurl, Boolean gifimage) {
        this.filesize = filesize;
        this.imgprevurl = imgprevurl;
        this.imgurl = imgurl;
        this.imgwidth = imgwidth;
        this.imgheight = imgheight;
        this.origimgurl = origimgurl;
        this.origimgwidth = origimgwidth;
        this.origimgheight = origimgheight;
        this.thumb_bytes = thumb_bytes;
        this.fileaes256key = fileaes256key;
        this.cryptimgurl = cryptimgurl;
        this.cryptorigimgurl = cryptorigimgurl;
        this.gifimage = gifimage;
    }

    /**
     * Hands the builder's thirteen values to the public constructor in tag order, then setBuilder
     * attaches the builder's unknown fields.
     */
    private IMChatOrigImageItemPB(Builder builder) {
        this(builder.filesize, builder.imgprevurl, builder.imgurl, builder.imgwidth, builder.imgheight, builder.origimgurl, builder.origimgwidth, builder.origimgheight, builder.thumb_bytes, builder.fileaes256key, builder.cryptimgurl, builder.cryptorigimgurl, builder.gifimage);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof IMChatOrigImageItemPB)) return false;
        IMChatOrigImageItemPB o = (IMChatOrigImageItemPB) other;
        // Compares the fields one by one with Message's null-safe helper and stops at the first
        // mismatch. Unknown fields play no part, so two messages that differ only in those compare
        // equal.
        return equals(filesize, o.filesize)
                && equals(imgprevurl, o.imgprevurl)
                && equals(imgurl, o.imgurl)
                && equals(imgwidth, o.imgwidth)
                && equals(imgheight, o.imgheight)
                && equals(origimgurl, o.origimgurl)
                && equals(origimgwidth, o.origimgwidth)
                && equals(origimgheight, o.origimgheight)
                && equals(thumb_bytes, o.thumb_bytes)
                && equals(fileaes256key, o.fileaes256key)
                && equals(cryptimgurl, o.cryptimgurl)
                && equals(cryptorigimgurl, o.cryptorigimgurl)
                && equals(gifimage, o.gifimage);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Folds each field into result as result*37 plus its hash, in tag order, counting nulls as
        // 0. With only gifimage set to true, every earlier step yields 0, so the result is
        // Boolean.TRUE's hash, 1231, which is then cached. If every field is null the result is 0,
        // which is never cached.
        if (result == 0) {
            result = filesize != null ? filesize.hashCode() : 0;
            result = result * 37 + (imgprevurl != null ? imgprevurl.hashCode() : 0);
            result = result * 37 + (imgurl != null ? imgurl.hashCode() : 0);
            result = result * 37 + (imgwidth != null ? imgwidth.hashCode() : 0);
            result = result * 37 + (imgheight != null ? imgheight.hashCode() : 0);
            result = result * 37 + (origimgurl != null ? origimgurl.hashCode() : 0);
            result = result * 37 + (origimgwidth != null ? origimgwidth.hashCode() : 0);
            result = result * 37 + (origimgheight != null ? origimgheight.hashCode() : 0);
            result = result * 37 + (thumb_bytes != null ? thumb_bytes.hashCode() : 0);
            result = result * 37 + (fileaes256key != null ? fileaes256key.hashCode() : 0);
            result = result * 37 + (cryptimgurl != null ? cryptimgurl.hashCode() : 0);
            result = result * 37 + (cryptorigimgurl != null ? cryptorigimgurl.hashCode() : 0);
            result = result * 37 + (gifimage != null ? gifimage.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<IMChatOrigImageItemPB> {

        public Long filesize;
        public String imgprevurl;
        public String imgurl;
        public Integer imgwidth;
        public Integer imgheight;
        public String origimgurl;
        public Integer origimgwidth;
        public Integer origimgheight;
        public ByteString thumb_bytes;
        public String fileaes256key;
        public String cryptimgurl;
        public String cryptorigimgurl;
        public Boolean gifimage;

        public Builder() {
        }

        /**
         * super(message) runs first and carries over the source's unknown fields. A null message
         * returns early, so the builder starts empty like the no-arg one. References are assigned
         * directly, so thumb_bytes is shared with the source message.
         */
        public Builder(IMChatOrigImageItemPB message) {
            super(message);
            if (message == null) return;
            this.filesize = message.filesize;
            this.imgprevurl = message.imgprevurl;
            this.imgurl = message.imgurl;
            this.imgwidth = message.imgwidth;
            this.imgheight = message.imgheight;
            this.origimgurl = message.origimgurl;
            this.origimgwidth = message.origimgwidth;
            this.origimgheight = message.origimgheight;
            this.thumb_bytes = message.thumb_bytes;
            this.fileaes256key = message.fileaes256key;
            this.cryptimgurl = message.cryptimgurl;
            this.cryptorigimgurl = message.cryptorigimgurl;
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

        public Builder origimgurl(String origimgurl) {
            this.origimgurl = origimgurl;
            return this;
        }

        public Builder origimgwidth(Integer origimgwidth) {
            this.origimgwidth = origimgwidth;
            return this;
        }

        public Builder origimgheight(Integer origimgheight) {
            this.origimgheight = origimgheight;
            return this;
        }

        /**
         * Setters store the value as given, with no validation, and passing null returns the field
         * to unset.
         */
        public Builder thumb_bytes(ByteString thumb_bytes) {
            this.thumb_bytes = thumb_bytes;
            return this;
        }

        public Builder fileaes256key(String fileaes256key) {
            this.fileaes256key = fileaes256key;
            return this;
        }

        public Builder cryptimgurl(String cryptimgurl) {
            this.cryptimgurl = cryptimgurl;
            return this;
        }

        public Builder cryptorigimgurl(String cryptorigimgurl) {
            this.cryptorigimgurl = cryptorigimgurl;
            return this;
        }

        public Builder gifimage(Boolean gifimage) {
            this.gifimage = gifimage;
            return this;
        }

        /**
         * No field is required, so build() runs no check and an empty builder produces a message
         * with all thirteen fields null.
         */
        @Override
        public IMChatOrigImageItemPB build() {
            return new IMChatOrigImageItemPB(this);
        }
    }
}
