/*
 * Holds one music item as an immutable Wire protobuf message with six optional fields. Callers
 * fill a Builder field by field, with chained setters or by copying an existing message, and
 * build() passes those values through the private constructor. The equals and hashCode methods
 * compare and hash the six declared fields in the same order.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class IMChatMusicItemPB extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * The constructor does not apply these defaults, so a field left unset stays null. Readers
     * that need the default must substitute it themselves.
     */
    public static final String DEFAULT_NAME = "";
    public static final String DEFAULT_AUTHOR = "";
    public static final Integer DEFAULT_PLAY_TIME = 0;
    public static final Long DEFAULT_FILE_SIZE = 0L;
    public static final String DEFAULT_FILE_URL = "";
    public static final String DEFAULT_FILEAES256KEY = "";

    @ProtoField(tag = 1, type = Datatype.STRING)
    public final String name;

    @ProtoField(tag = 2, type = Datatype.STRING)
    public final String author;

    @ProtoField(tag = 3, type = Datatype.INT32)
    public final Integer play_time;

    /**
     * UINT64 is held in a signed Long, so a size above Long.MAX_VALUE on the wire reads back as a
     * negative number.
     */
    @ProtoField(tag = 4, type = Datatype.UINT64)
    public final Long file_size;

    @ProtoField(tag = 5, type = Datatype.STRING)
    public final String file_url;

    @ProtoField(tag = 6, type = Datatype.STRING)
    public final String fileaes256key;

    public IMChatMusicItemPB(String name, String author, Integer play_time, Long file_size, String file_url, String fileaes256key) {
        this.name = name;
        this.author = author;
        this.play_time = play_time;
        this.file_size = file_size;
        this.file_url = file_url;
        this.fileaes256key = fileaes256key;
    }

    private IMChatMusicItemPB(Builder builder) {
        this(builder.name, builder.author, builder.play_time, builder.file_size, builder.file_url, builder.fileaes256key);
        setBuilder(builder);
    }

    /**
     * The class is final, so instanceof matches only this exact type. Message.equals(a, b) treats
     * two nulls as equal, so an unset field matches only another unset field.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof IMChatMusicItemPB)) return false;
        IMChatMusicItemPB o = (IMChatMusicItemPB) other;
        return equals(name, o.name)
                && equals(author, o.author)
                && equals(play_time, o.play_time)
                && equals(file_size, o.file_size)
                && equals(file_url, o.file_url)
                && equals(fileaes256key, o.fileaes256key);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // The hash is built as result*37 plus each field's hash, in declaration order, with int
        // overflow wrapping. With only name "a" set (hash 97), 97 is multiplied by 37 five times,
        // giving 6726363829, which wraps to -1863570763. A result of 0 is never cached and is
        // recomputed on each call.
        if (result == 0) {
            result = name != null ? name.hashCode() : 0;
            result = result * 37 + (author != null ? author.hashCode() : 0);
            result = result * 37 + (play_time != null ? play_time.hashCode() : 0);
            result = result * 37 + (file_size != null ? file_size.hashCode() : 0);
            result = result * 37 + (file_url != null ? file_url.hashCode() : 0);
            result = result * 37 + (fileaes256key != null ? fileaes256key.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<IMChatMusicItemPB> {

        public String name;
        public String author;
        public Integer play_time;
        public Long file_size;
        public String file_url;
        public String fileaes256key;

        public Builder() {
        }

        /**
         * super(message) runs first to bring over unknown fields. A null message returns early and
         * leaves every field null, the same as the no-arg builder.
         */
        public Builder(IMChatMusicItemPB message) {
            super(message);
            if (message == null) return;
            this.name = message.name;
            this.author = message.author;
            this.play_time = message.play_time;
            this.file_size = message.file_size;
            this.file_url = message.file_url;
            this.fileaes256key = message.fileaes256key;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder author(String author) {
            this.author = author;
            return this;
        }

        public Builder play_time(Integer play_time) {
            this.play_time = play_time;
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

        /**
         * No field is required, so build() runs no check and an all-null builder yields a valid,
         * empty message.
         */
        @Override
        public IMChatMusicItemPB build() {
            return new IMChatMusicItemPB(this);
        }
    }
}
