/*
 * Describes a GIF attachment of a chat message as an immutable Wire protobuf message with seven
 * optional fields under tags 1 to 7. Values flow from the Builder through build() into the
 * constructor, which stores them unchanged, and setBuilder then keeps the unknown fields. No field
 * is required, so build() succeeds on an empty builder and any field may be null. equals and
 * hashCode cover all seven fields.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT32;

/**
 * gif消息格式
 */
public final class IMChatGifItemPB extends Message {

    /**
     * These are defaults for readers of absent fields. Nothing in this class substitutes them for
     * null.
     */
    public static final String DEFAULT_GIFID = "";
    public static final String DEFAULT_PREVURL = "";
    public static final String DEFAULT_URL = "";
    public static final String DEFAULT_MP4URL = "";
    public static final Integer DEFAULT_WIDTH = 0;
    public static final Integer DEFAULT_HEIGHT = 0;
    public static final ByteString DEFAULT_THUMB_BYTES = ByteString.EMPTY;

    private static final long serialVersionUID = 0L;
    /**
     * 发送gif消息的id
     */
    @ProtoField(tag = 1, type = STRING)
    public final String gifid;
    /**
     * gif的预览url
     */
    @ProtoField(tag = 2, type = STRING)
    public final String prevurl;
    /**
     * gif的url
     */
    @ProtoField(tag = 3, type = STRING)
    public final String url;
    /**
     * gif的宽度
     */
    @ProtoField(tag = 4, type = UINT32)
    public final Integer width;
    /**
     * gif的高度
     */
    @ProtoField(tag = 5, type = UINT32)
    public final Integer height;

    /**
     * The thumbnail is held as an immutable okio ByteString. Its declared default is
     * ByteString.EMPTY, but an unset field is null.
     */
    @ProtoField(tag = 6, type = BYTES)
    public final ByteString thumb_bytes;

    @ProtoField(tag = 7, type = STRING)
    public final String mp4url;

    /**
     * Assigns each argument without validation. width and height are UINT32 on the wire but held
     * in a Java Integer, so a value above Integer.MAX_VALUE arrives negative; for example,
     * 4294967295 reads as -1.
     */
    public IMChatGifItemPB(String gifid, String prevurl, String url, Integer width, Integer height, ByteString thumb_bytes, String mp4url) {
        this.gifid = gifid;
        this.prevurl = prevurl;
        this.url = url;
        this.width = width;
        this.height = height;
        this.thumb_bytes = thumb_bytes;
        this.mp4url = mp4url;
    }


    /**
     * Passes the builder's values in parameter order, then setBuilder copies the unknown fields.
     * Swapping two String arguments such as prevurl and url would still compile.
     */
    private IMChatGifItemPB(Builder builder) {
        this(builder.gifid, builder.prevurl, builder.url, builder.width, builder.height, builder.thumb_bytes, builder.mp4url);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof IMChatGifItemPB)) return false;
        IMChatGifItemPB other = (IMChatGifItemPB) obj;
        // Compares all seven fields with the inherited null-tolerant helper. thumb_bytes is
        // compared by content, because ByteString.equals compares bytes.
        return equals(gifid, other.gifid) &&
                equals(prevurl, other.prevurl) &&
                equals(url, other.url) &&
                equals(width, other.width) &&
                equals(height, other.height) &&
                equals(thumb_bytes, other.thumb_bytes) &&
                equals(mp4url, other.mp4url);
    }

    @Override
    public int hashCode() {
        // A hash of 0 counts as not cached, so it is recomputed whenever the fields combine to 0,
        // for example when all seven are null.
        int result = hashCode;
        if (result == 0) {
            result = gifid != null ? gifid.hashCode() : 0;
            result = result * 37 + (prevurl != null ? prevurl.hashCode() : 0);
            result = result * 37 + (url != null ? url.hashCode() : 0);
            result = result * 37 + (width != null ? width.hashCode() : 0);
            result = result * 37 + (height != null ? height.hashCode() : 0);
            result = result * 37 + (thumb_bytes != null ? thumb_bytes.hashCode() : 0);
            result = result * 37 + (mp4url != null ? mp4url.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<IMChatGifItemPB> {
        public String gifid;
        public String prevurl;
        public String url;
        public Integer width;
        public Integer height;
        public ByteString thumb_bytes;
        public String mp4url;

        public Builder() {
        }

        /**
         * A null message leaves every field null. Otherwise each reference is shared with the
         * source, and super(message) carries its unknown fields.
         */
        public Builder(IMChatGifItemPB message) {
            super(message);
            if (message == null) return;
            this.gifid = message.gifid;
            this.prevurl = message.prevurl;
            this.url = message.url;
            this.width = message.width;
            this.height = message.height;
            this.thumb_bytes = message.thumb_bytes;
            this.mp4url = message.mp4url;
        }

        public Builder gifid(String gifid) {
            this.gifid = gifid;
            return this;
        }

        public Builder prevurl(String prevurl) {
            this.prevurl = prevurl;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder width(Integer width) {
            this.width = width;
            return this;
        }

        public Builder height(Integer height) {
            this.height = height;
            return this;
        }

        public Builder thumb_bytes(ByteString thumb_bytes) {
            this.thumb_bytes = thumb_bytes;
            return this;
        }

        public Builder mp4url(String mp4url) {
            this.mp4url = mp4url;
            return this;
        }

        @Override
        public IMChatGifItemPB build() {
            // There is no checkRequiredFields call here, because no field of this message is
            // marked REQUIRED.
            return new IMChatGifItemPB(this);
        }
    }
}
