/*
 * Immutable Wire protobuf message with eight fields, tagged 1 to 8, made either by the public
 * constructor or by the nested Builder. The Builder's build() runs the library's required-field
 * check and then passes the builder to a private constructor, which delegates to the public one.
 * Both paths store each field as given, except that the repeated extHeader list goes through
 * immutableCopyOf. equals and hashCode both cover all eight fields, and hashCode caches its result
 * in the hashCode field inherited from Message.
 */
package com.selvevik.javaserver.tcpupload.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class UploadRequest extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * These defaults match the schema but nothing here applies them: an unset optional field stays
     * null in the message, so readers must put in these values themselves.
     */
    public static final Long DEFAULT_UID = 0L;
    public static final String DEFAULT_FUUID = "";
    public static final Long DEFAULT_FLEN = 0L;
    public static final ByteString DEFAULT_FMD5 = ByteString.EMPTY;
    public static final String DEFAULT_FTYPE = "";
    public static final Boolean DEFAULT_ISPERM = false;
    public static final Long DEFAULT_OFFSET = 0L;
    public static final List<String> DEFAULT_EXTHEADER = Collections.emptyList();

    /**
     * uid int64
     */
    @ProtoField(tag = 1, type = INT64, label = REQUIRED)
    public final Long uid;

    /**
     * fuuid string
     */
    @ProtoField(tag = 2, type = STRING, label = REQUIRED)
    public final String fuuid;

    /**
     * flen int64
     */
    @ProtoField(tag = 3, type = INT64, label = REQUIRED)
    public final Long flen;

    /**
     * fmd5 bytes
     */
    @ProtoField(tag = 4, type = BYTES, label = REQUIRED)
    public final ByteString fmd5;

    /**
     * ftype string
     */
    @ProtoField(tag = 5, type = STRING, label = REQUIRED)
    public final String ftype;

    /**
     * isperm bool
     */
    @ProtoField(tag = 6, type = BOOL)
    public final Boolean isperm;

    /**
     * offset int64
     */
    @ProtoField(tag = 7, type = INT64)
    public final Long offset;

    /**
     * exthead string
     */
    @ProtoField(tag = 8, type = STRING, label = REPEATED)
    public final List<String> extHeader;

    /**
     * This public constructor skips the required-field check that build() does, so uid, fuuid,
     * flen, fmd5 or ftype may arrive null here. The wire identifies each value by the tag number
     * on its field, not by its parameter position, so renaming a field keeps compatibility but
     * changing a tag or type does not.
     */
    public UploadRequest(Long uid, String fuuid, Long flen, ByteString fmd5, String ftype, Boolean isperm, Long offset, List<String> extHeader) {
        this.uid = uid;
        this.fuuid = fuuid;
        this.flen = flen;
        this.fmd5 = fmd5;
        this.ftype = ftype;
        this.isperm = isperm;
        this.offset = offset;
        // Only the repeated field goes through immutableCopyOf; the scalar values are stored as
        // passed, and Long, String, Boolean and ByteString are all immutable.
        this.extHeader = immutableCopyOf(extHeader);
    }

    private UploadRequest(Builder builder) {
        this(builder.uid, builder.fuuid, builder.flen, builder.fmd5, builder.ftype, builder.isperm, builder.offset, builder.extHeader);
        // Java requires the this(...) call first, so setBuilder runs only after every field has
        // been assigned.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        // Because the class is final, instanceof admits only exact UploadRequest instances, which
        // keeps equals symmetric.
        if (!(other instanceof UploadRequest)) return false;
        UploadRequest o = (UploadRequest) other;
        // Each field is compared with the inherited two-argument equals helper, in tag order, and
        // all eight must match.
        return equals(uid, o.uid)
                && equals(fuuid, o.fuuid)
                && equals(flen, o.flen)
                && equals(fmd5, o.fmd5)
                && equals(ftype, o.ftype)
                && equals(isperm, o.isperm)
                && equals(offset, o.offset)
                && equals(extHeader, o.extHeader);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Zero means the cache is unset, so a message whose combined hash is really 0 recomputes
        // it on every call.
        if (result == 0) {
            result = uid != null ? uid.hashCode() : 0;
            result = result * 37 + (fuuid != null ? fuuid.hashCode() : 0);
            result = result * 37 + (flen != null ? flen.hashCode() : 0);
            result = result * 37 + (fmd5 != null ? fmd5.hashCode() : 0);
            result = result * 37 + (ftype != null ? ftype.hashCode() : 0);
            result = result * 37 + (isperm != null ? isperm.hashCode() : 0);
            result = result * 37 + (offset != null ? offset.hashCode() : 0);
            // A null list adds 1 instead of 0, and an empty list also hashes to 1, so null and
            // empty extHeader give the same result. For example, with the other seven fields null,
            // result stays 0 through each step and ends as 0*37+1 = 1.
            result = result * 37 + (extHeader != null ? extHeader.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }

    /**
     * Mutable builder whose public fields mirror the message; each setter returns this for
     * chaining, and only the list setter does any checking.
     */
    public static final class Builder extends Message.Builder<UploadRequest> {

        public Long uid;
        public String fuuid;
        public Long flen;
        public ByteString fmd5;
        public String ftype;
        public Boolean isperm;
        public Long offset;
        public List<String> extHeader;

        public Builder() {
        }

        /**
         * A null message gives an empty builder; otherwise every field is taken over from the
         * message, and the list passes through copyOf.
         */
        public Builder(UploadRequest message) {
            super(message);
            if (message == null) return;
            this.uid = message.uid;
            this.fuuid = message.fuuid;
            this.flen = message.flen;
            this.fmd5 = message.fmd5;
            this.ftype = message.ftype;
            this.isperm = message.isperm;
            this.offset = message.offset;
            this.extHeader = copyOf(message.extHeader);
        }

        /**
         * uid int64
         */
        public UploadRequest.Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        /**
         * fuuid string
         */
        public UploadRequest.Builder fuuid(String fuuid) {
            this.fuuid = fuuid;
            return this;
        }

        /**
         * flen int64
         */
        public UploadRequest.Builder flen(Long flen) {
            this.flen = flen;
            return this;
        }

        /**
         * fmd5 bytes
         */
        public UploadRequest.Builder fmd5(ByteString fmd5) {
            this.fmd5 = fmd5;
            return this;
        }

        /**
         * ftype string
         */
        public UploadRequest.Builder ftype(String ftype) {
            this.ftype = ftype;
            return this;
        }

        /**
         * isperm bool
         */
        public UploadRequest.Builder isperm(Boolean isperm) {
            this.isperm = isperm;
            return this;
        }

        /**
         * offset int64
         */
        public UploadRequest.Builder offset(Long offset) {
            this.offset = offset;
            return this;
        }

        /**
         * exthead string
         */
        public UploadRequest.Builder extHeader(List<String> extHeader) {
            // checkForNulls screens the list's elements before storing it, because a repeated
            // protobuf field cannot encode a null entry.
            this.extHeader = checkForNulls(extHeader);
            return this;
        }

        @Override
        public UploadRequest build() {
            // The check runs before construction and covers the REQUIRED fields uid, fuuid, flen,
            // fmd5 and ftype; isperm, offset and extHeader may stay null.
            checkRequiredFields();
            return new UploadRequest(this);
        }
    }
}
