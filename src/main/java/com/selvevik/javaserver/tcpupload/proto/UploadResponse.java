/*
 * Immutable Wire protobuf message with six fields, tagged 1 to 6; ret and fuuid are REQUIRED and
 * extData is a repeated string list. The nested Builder collects values, and its build() checks
 * the required fields before delegating through a private constructor to the public one. equals
 * compares all six fields, and hashCode combines them with multiplier 37 and caches the result in
 * the inherited hashCode field.
 */
package com.selvevik.javaserver.tcpupload.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class UploadResponse extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * None of these defaults is applied by the constructors; an optional field left unset stays
     * null, so readers must put in the default themselves.
     */
    public static final Integer DEFAULT_RET = 0;
    public static final String DEFAULT_FUUID = "";
    public static final ByteString DEFAULT_NEWECCKEY = ByteString.EMPTY;
    public static final String DEFAULT_URL = "";
    public static final Long DEFAULT_OFFSET = 0L;
    public static final List<String> DEFAULT_EXTDATA = Collections.emptyList();

    /**
     * ret int32
     */
    @ProtoField(tag = 1, type = INT32, label = REQUIRED)
    public final Integer ret;

    /**
     * fuuid string
     */
    @ProtoField(tag = 2, type = STRING, label = REQUIRED)
    public final String fuuid;

    /**
     * newecckey bytes
     */
    @ProtoField(tag = 3, type = BYTES)
    public final ByteString newecckey;

    /**
     * url string
     */
    @ProtoField(tag = 4, type = STRING)
    public final String url;

    /**
     * offset int64
     */
    @ProtoField(tag = 5, type = INT64)
    public final Long offset;

    /**
     * extData string
     */
    @ProtoField(tag = 6, type = STRING, label = REPEATED)
    public final List<String> extData;

    /**
     * Callers of this constructor skip the required-field check, so ret or fuuid can be null here.
     * The fields are identified on the wire by their tag numbers, so changing a tag or type breaks
     * compatibility with peers.
     */
    public UploadResponse(Integer ret, String fuuid, ByteString newecckey, String url, Long offset, List<String> extData) {
        this.ret = ret;
        this.fuuid = fuuid;
        this.newecckey = newecckey;
        this.url = url;
        this.offset = offset;
        // Only extData goes through immutableCopyOf; the other values are immutable types and are
        // stored as given.
        this.extData = immutableCopyOf(extData);
    }

    private UploadResponse(Builder builder) {
        this(builder.ret, builder.fuuid, builder.newecckey, builder.url, builder.offset, builder.extData);
        // setBuilder comes after this(...), because Java requires the delegating call first.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        // The class is final, so only exact UploadResponse instances get past this check.
        if (!(other instanceof UploadResponse)) return false;
        UploadResponse o = (UploadResponse) other;
        return equals(ret, o.ret)
                && equals(fuuid, o.fuuid)
                && equals(newecckey, o.newecckey)
                && equals(url, o.url)
                && equals(offset, o.offset)
                && equals(extData, o.extData);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // A cached 0 counts as not yet computed, so a hash that truly comes out as 0 is recomputed
        // on each call.
        if (result == 0) {
            result = ret != null ? ret.hashCode() : 0;
            result = result * 37 + (fuuid != null ? fuuid.hashCode() : 0);
            result = result * 37 + (newecckey != null ? newecckey.hashCode() : 0);
            result = result * 37 + (url != null ? url.hashCode() : 0);
            result = result * 37 + (offset != null ? offset.hashCode() : 0);
            // A null list adds 1, the same as the hash of an empty list. Example: with ret = 1 and
            // the rest null, the steps give 1, 37, 1369, 50653, 1874161, then 1874161*37+1 =
            // 69343958.
            result = result * 37 + (extData != null ? extData.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }

    /**
     * Mutable builder with public fields; the setters chain by returning this and, apart from
     * extData, do no validation.
     */
    public static final class Builder extends Message.Builder<UploadResponse> {

        public Integer ret;
        public String fuuid;
        public ByteString newecckey;
        public String url;
        public Long offset;
        public List<String> extData;

        public Builder() {
        }

        public Builder(UploadResponse message) {
            super(message);
            if (message == null) return;
            this.ret = message.ret;
            this.fuuid = message.fuuid;
            this.newecckey = message.newecckey;
            this.url = message.url;
            this.offset = message.offset;
            this.extData = copyOf(message.extData);
        }

        /**
         * ret int32
         */
        public UploadResponse.Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        /**
         * fuuid string
         */
        public UploadResponse.Builder fuuid(String fuuid) {
            this.fuuid = fuuid;
            return this;
        }

        /**
         * newecckey bytes
         */
        public UploadResponse.Builder newecckey(ByteString newecckey) {
            this.newecckey = newecckey;
            return this;
        }

        /**
         * url string
         */
        public UploadResponse.Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * offset int64
         */
        public UploadResponse.Builder offset(Long offset) {
            this.offset = offset;
            return this;
        }

        /**
         * extData string
         */
        public UploadResponse.Builder extData(List<String> extData) {
            // The library's null-element check runs on the list, since a repeated field cannot
            // carry null entries.
            this.extData = checkForNulls(extData);
            return this;
        }

        @Override
        public UploadResponse build() {
            // ret and fuuid are the REQUIRED fields covered by the check; newecckey, url, offset
            // and extData may be left null.
            checkRequiredFields();
            return new UploadResponse(this);
        }
    }
}
