/*
 * Holds one document attachment of a chat message as an immutable Wire protobuf message with ten
 * tagged fields. Callers fill the Builder, and build() checks that mime_type is set before passing
 * the builder's values to the public constructor, which stores them unchanged. setBuilder then
 * carries the builder's unknown fields into the message. equals and hashCode cover all ten fields,
 * and the hash is cached in the inherited hashCode field. Nothing in this class applies the
 * DEFAULT_ constants, so unset fields stay null.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 文档消息格式
 */
public final class IMChatDocumentItemPB extends Message {

    /**
     * These are fallback values for callers that read an absent field. Neither constructor
     * substitutes them for null, so a reader has to apply them itself.
     */
    public static final String DEFAULT_MIME_TYPE = "";
    public static final String DEFAULT_FILE_NAME = "";
    public static final Long DEFAULT_FILE_SIZE = 0L;
    public static final String DEFAULT_FILE_URL = "";
    public static final String DEFAULT_FILEAES256KEY = "";
    public static final ByteString DEFAULT_THUMB_BYTES = ByteString.EMPTY;
    public static final Integer DEFAULT_WIDTH = 0;
    public static final Integer DEFAULT_HEIGHT = 0;
    public static final Integer DEFAULT_DURATION = 0;
    public static final String DEFAULT_PERFORMER = "";

    private static final long serialVersionUID = 0L;
    /**
     * 文件mimetype（必填）
     */
    @ProtoField(tag = 1, type = STRING, label = REQUIRED)
    public final String mime_type;
    /**
     * 文件名
     */
    @ProtoField(tag = 2, type = STRING)
    public final String file_name;
    /**
     * 文件大小
     */
    @ProtoField(tag = 3, type = UINT64)
    public final Long file_size;
    /**
     * 文件url
     */
    @ProtoField(tag = 4, type = STRING)
    public final String file_url;

    /**
     * 文件的密钥
     */
    @ProtoField(tag = 5, type = STRING)
    public final String fileaes256key;
    /**
     * 缩略图（可选）
     */
    @ProtoField(tag = 6, type = BYTES)
    public final ByteString thumb_bytes;
    /**
     * 缩略图像素宽
     */
    @ProtoField(tag = 7, type = INT32)
    public final Integer width;
    /**
     * 缩略图像素高
     */
    @ProtoField(tag = 8, type = INT32)
    public final Integer height;
    /**
     * 声频视频资料的播放时长
     */
    @ProtoField(tag = 9, type = INT32)
    public final Integer duration;
    /**
     * 演奏家的名字
     */
    @ProtoField(tag = 10, type = STRING)
    public final String performer;

    /**
     * Assigns each argument with no validation. It skips the required-field check that build()
     * performs, so a message made here directly can hold a null mime_type. The parameter order
     * must stay in step with the call in the private constructor.
     */
    public IMChatDocumentItemPB(String mime_type, String file_name, Long file_size, String file_url, String fileaes256key, ByteString thumb_bytes, Integer width, Integer height, Integer duration, String performer) {
        this.mime_type = mime_type;
        this.file_name = file_name;
        this.file_size = file_size;
        this.file_url = file_url;
        this.fileaes256key = fileaes256key;
        this.thumb_bytes = thumb_bytes;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.performer = performer;
    }

    /**
     * Java requires this(...) to be the first statement, so the field values are copied first.
     * setBuilder runs afterwards to take over the builder's unknown fields.
     */
    private IMChatDocumentItemPB(Builder builder) {
        this(builder.mime_type, builder.file_name, builder.file_size, builder.file_url, builder.fileaes256key, builder.thumb_bytes, builder.width, builder.height, builder.duration, builder.performer);
        super.setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof IMChatDocumentItemPB)) return false;
        IMChatDocumentItemPB other = (IMChatDocumentItemPB) o;
        // Each field goes through the inherited null-tolerant equals(Object, Object), so two null
        // fields count as equal. Because the class is final, the instanceof test is as strict as
        // comparing classes.
        return equals(mime_type, other.mime_type)
                && equals(file_name, other.file_name)
                && equals(file_size, other.file_size)
                && equals(file_url, other.file_url)
                && equals(fileaes256key, other.fileaes256key)
                && equals(thumb_bytes, other.thumb_bytes)
                && equals(width, other.width)
                && equals(height, other.height)
                && equals(duration, other.duration)
                && equals(performer, other.performer);
    }

    @Override
    public int hashCode() {
        // A cached value of 0 means the hash has not been computed yet. A message whose fields
        // combine to exactly 0 is therefore rehashed on every call. Caching is possible because
        // every field is final.
        int result = hashCode;
        if (result == 0) {
            result = mime_type != null ? mime_type.hashCode() : 0;
            // Each step multiplies the running value by 37 and adds the next field's hash, with
            // null counting as 0, so field order changes the result. For example, mime_type "a"
            // gives 97 here, and a null file_name then makes it 97*37 = 3589.
            result = result * 37 + (file_name != null ? file_name.hashCode() : 0);
            result = result * 37 + (file_size != null ? file_size.hashCode() : 0);
            result = result * 37 + (file_url != null ? file_url.hashCode() : 0);
            result = result * 37 + (fileaes256key != null ? fileaes256key.hashCode() : 0);
            result = result * 37 + (thumb_bytes != null ? thumb_bytes.hashCode() : 0);
            result = result * 37 + (width != null ? width.hashCode() : 0);
            result = result * 37 + (height != null ? height.hashCode() : 0);
            result = result * 37 + (duration != null ? duration.hashCode() : 0);
            result = result * 37 + (performer != null ? performer.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * Collects values through its public fields or its chained setters, each of which returns
     * this. Nothing is checked until build().
     */
    public static final class Builder extends Message.Builder<IMChatDocumentItemPB> {

        public String mime_type;
        public String file_name;
        public Long file_size;
        public String file_url;
        public String fileaes256key;
        public ByteString thumb_bytes;
        public Integer width;
        public Integer height;
        public Integer duration;
        public String performer;

        public Builder() {
        }

        /**
         * Copies every field of message so it can be edited. super(message) also takes over the
         * message's unknown fields, and a null message leaves an empty builder.
         */
        public Builder(IMChatDocumentItemPB message) {
            super(message);
            if (message == null) return;
            this.mime_type = message.mime_type;
            this.file_name = message.file_name;
            this.file_size = message.file_size;
            this.file_url = message.file_url;
            this.fileaes256key = message.fileaes256key;
            this.thumb_bytes = message.thumb_bytes;
            this.width = message.width;
            this.height = message.height;
            this.duration = message.duration;
            this.performer = message.performer;
        }


        public Builder mime_type(String mime_type) {
            this.mime_type = mime_type;
            return this;
        }

        public Builder file_name(String file_name) {
            this.file_name = file_name;
            return this;
        }

        public Builder file_size(Long file_size) {
            this.file_size = file_size;
            return this;
        }

        public Builder file_url(String file_url) {
            this.file_url = file_url;
            return this;
        }

        public Builder fileaes256key(String fileaes256key) {
            this.fileaes256key = fileaes256key;
            return this;
        }

        public Builder thumb_bytes(ByteString thumb_bytes) {
            this.thumb_bytes = thumb_bytes;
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

        public Builder duration(Integer duration) {
            this.duration = duration;
            return this;
        }

        public Builder performer(String performer) {
            this.performer = performer;
            return this;
        }

        @Override
        public IMChatDocumentItemPB build() {
            // Throws IllegalStateException while mime_type, the only REQUIRED field, is still
            // null. The other nine fields may stay unset.
            checkRequiredFields();
            return new IMChatDocumentItemPB(this);
        }
    }
}
