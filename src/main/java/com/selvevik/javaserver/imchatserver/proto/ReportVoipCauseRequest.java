/*
 * Carries a report about a VoIP call between two uids as a Wire protobuf request. It holds the
 * call's creation time and type, a repeated list of cause codes, optional free-text info and the
 * tcplogin base info. A Builder gathers the fields, and build() checks the four required scalars
 * before handing the builder to the private constructor. That constructor stores the cause list
 * through an immutable copy. equals and hashCode cover all seven fields, and the hash is cached
 * after its first computation.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import zus.im.tcplogin.proto.MobRequestBase;

public final class ReportVoipCauseRequest extends Message {

    /**
     * Zero and empty defaults, where DEFAULT_CAUSE is a shared immutable empty list. Neither
     * constructor applies them, so unset fields stay null.
     */
    public static final String DEFAULT_INFO = "";
    private static final long serialVersionUID = 0L;
    public static final Long DEFAULT_UID = 0L;
    public static final Long DEFAULT_PART_UID = 0L;
    public static final Long DEFAULT_CREATED = 0L;
    public static final Integer DEFAULT_VOIP_TYPE = 0;
    public static final List<Integer> DEFAULT_CAUSE = Collections.emptyList();
    /**
     * tcplogin层的一些属性信息
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;
    /**
     * voip一端的uid
     */
    @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long uid;
    /**
     * voip另一端的uid
     */
    @ProtoField(tag = 3, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long part_uid;
    /**
     * voip的创建时间
     */
    @ProtoField(tag = 4, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long created;
    /**
     * voip类型
     */
    @ProtoField(tag = 5, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer voip_type;
    /**
     * voip原因码
     */
    @ProtoField(tag = 6, type = Datatype.INT32, label = Label.REPEATED)
    public final List<Integer> cause;
    /**
     * 详细信息，可以不填
     */
    @ProtoField(tag = 7, type = Datatype.STRING)
    public final String info;

    /**
     * Constructs a new ReportVoipCauseRequest.
     *
     * @param baseinfo  tcplogin层的一些属性信息
     * @param uid       voip一端的uid
     * @param part_uid  voip另一端的uid
     * @param created   voip的创建时间
     * @param voip_type voip类型
     * @param cause     voip原因码
     * @param info      详细信息，可以不填
     */
    public ReportVoipCauseRequest(MobRequestBase baseinfo, Long uid, Long part_uid, Long created, Integer voip_type, List<Integer> cause, String info) {
        // No required-field check here. baseinfo carries no REQUIRED label, so it may be null.
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.part_uid = part_uid;
        this.created = created;
        this.voip_type = voip_type;
        // The list goes through Wire's immutableCopyOf instead of being assigned directly, so
        // edits to the caller's or the builder's list later do not show through this message.
        this.cause = immutableCopyOf(cause);
        this.info = info;
    }

    private ReportVoipCauseRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.part_uid, builder.created, builder.voip_type, builder.cause, builder.info);
        // Hands the builder's remaining base-class state to the message after the field copy.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ReportVoipCauseRequest)) return false;
        ReportVoipCauseRequest o = (ReportVoipCauseRequest) other;
        // cause is compared as an ordered list, so the order and duplicates of cause codes matter.
        // For example, [1, 2] and [2, 1] are different reports.
        return equals(baseinfo, o.baseinfo)
                && equals(uid, o.uid)
                && equals(part_uid, o.part_uid)
                && equals(created, o.created)
                && equals(voip_type, o.voip_type)
                && equals(cause, o.cause)
                && equals(info, o.info);
    }

    @Override
    public int hashCode() {
        // A cached value of 0 means not yet computed, so a report whose hash is 0 is recomputed on
        // every call.
        int result = hashCode;
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (part_uid != null ? part_uid.hashCode() : 0);
            result = result * 37 + (created != null ? created.hashCode() : 0);
            result = result * 37 + (voip_type != null ? voip_type.hashCode() : 0);
            // A null cause adds 1, which equals an empty list's List.hashCode, so a missing list
            // and an empty list hash alike. A list [7] adds 31 * 1 + 7 = 38.
            result = result * 37 + (cause != null ? cause.hashCode() : 1);
            result = result * 37 + (info != null ? info.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ReportVoipCauseRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public Long part_uid;
        public Long created;
        public Integer voip_type;
        public List<Integer> cause;
        public String info;

        public Builder() {
        }

        /**
         * Copy-and-modify entry point. A null message returns an empty builder.
         */
        public Builder(ReportVoipCauseRequest message) {
            super(message);
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.part_uid = message.part_uid;
            this.created = message.created;
            this.voip_type = message.voip_type;
            // Goes through Wire's copyOf rather than being assigned directly, because the
            // message's list was made immutable in its constructor.
            this.cause = copyOf(message.cause);
            this.info = message.info;
        }

        /**
         * tcplogin层的一些属性信息
         */
        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        /**
         * voip一端的uid
         */
        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        /**
         * voip另一端的uid
         */
        public Builder part_uid(Long part_uid) {
            this.part_uid = part_uid;
            return this;
        }

        /**
         * voip的创建时间
         */
        public Builder created(Long created) {
            this.created = created;
            return this;
        }

        /**
         * voip类型
         */
        public Builder voip_type(Integer voip_type) {
            this.voip_type = voip_type;
            return this;
        }

        /**
         * voip原因码
         */
        public Builder cause(List<Integer> cause) {
            // checkForNulls is Wire's guard against null elements. The builder keeps this list by
            // reference until build() copies it.
            this.cause = checkForNulls(cause);
            return this;
        }

        /**
         * 详细信息，可以不填
         */
        public Builder info(String info) {
            this.info = info;
            return this;
        }

        @Override
        public ReportVoipCauseRequest build() {
            // Requires uid, part_uid, created and voip_type. baseinfo, cause and info may be left
            // unset.
            checkRequiredFields();
            return new ReportVoipCauseRequest(this);
        }
    }

}
