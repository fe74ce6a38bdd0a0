/*
 * Immutable Wire protobuf request combining an optional nested MobRequestBase (baseinfo) with
 * seven scalar fields. These are the required uint64 fields uid, created, partuid and roomid, the
 * required int32 timecount, the optional uint64 dataconsumed and the required bool isCaller. A
 * caller fills the Builder and calls build(), which checks the six required fields before the
 * private constructor copies everything along with the builder's unknown fields. equals and the
 * cached hashCode cover all eight fields, including the nested message.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class VoipHealthCheckRequest extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * These DEFAULT_ constants are not applied by any constructor or the Builder; an unset field
     * stays null.
     */
    public static final Long DEFAULT_UID = 0L;
    public static final Long DEFAULT_CREATED = 0L;
    public static final Long DEFAULT_PARTUID = 0L;
    public static final Long DEFAULT_ROOMID = 0L;
    public static final Integer DEFAULT_TIMECOUNT = 0;
    public static final Long DEFAULT_DATACONSUMED = 0L;
    public static final Boolean DEFAULT_ISCALLER = false;

    /**
     * A message-typed field, so the annotation names no scalar type. It is optional and may be
     * null, and equality delegates to its own equals.
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * uint64 values are held in a signed Long, so values of 2^63 and above read as negative in
     * Java. Ordering or arithmetic on uid, created, partuid, roomid or dataconsumed must therefore
     * treat them as unsigned.
     */
    @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long uid;

    @ProtoField(tag = 3, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long created;

    @ProtoField(tag = 4, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long partuid;

    @ProtoField(tag = 5, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long roomid;

    @ProtoField(tag = 6, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer timecount;

    @ProtoField(tag = 7, type = Datatype.UINT64)
    public final Long dataconsumed;

    /**
     * Required even though it is a bool, so false must be set explicitly; a builder where isCaller
     * was never set fails in build().
     */
    @ProtoField(tag = 8, type = Datatype.BOOL, label = Label.REQUIRED)
    public final Boolean isCaller;

    /**
     * Stores all eight values without a required-field check and without unknown fields, so unlike
     * build() it can create a message whose required fields are null.
     */
    public VoipHealthCheckRequest(MobRequestBase baseinfo, Long uid, Long created,
                                  Long partuid, Long roomid, Integer timecount,
                                  Long dataconsumed, Boolean isCaller) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.created = created;
        this.partuid = partuid;
        this.roomid = roomid;
        this.timecount = timecount;
        this.dataconsumed = dataconsumed;
        this.isCaller = isCaller;
    }

    private VoipHealthCheckRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.created, builder.partuid, builder.roomid,
                builder.timecount, builder.dataconsumed, builder.isCaller);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof VoipHealthCheckRequest)) return false;
        VoipHealthCheckRequest o = (VoipHealthCheckRequest) other;
        return equals(baseinfo, o.baseinfo)
                && equals(uid, o.uid)
                && equals(created, o.created)
                && equals(partuid, o.partuid)
                && equals(roomid, o.roomid)
                && equals(timecount, o.timecount)
                && equals(dataconsumed, o.dataconsumed)
                && equals(isCaller, o.isCaller);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            // Long.hashCode XORs the high and low 32 bits, so a small uid such as 5 hashes to 5;
            // with baseinfo null the running value is 0 * 37 + 5 = 5 before the next field is
            // folded in.
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (created != null ? created.hashCode() : 0);
            result = result * 37 + (partuid != null ? partuid.hashCode() : 0);
            result = result * 37 + (roomid != null ? roomid.hashCode() : 0);
            result = result * 37 + (timecount != null ? timecount.hashCode() : 0);
            result = result * 37 + (dataconsumed != null ? dataconsumed.hashCode() : 0);
            // Boolean.hashCode yields 1231 for true and 1237 for false, so the caller and
            // non-caller sides of otherwise identical requests hash differently.
            result = result * 37 + (isCaller != null ? isCaller.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<VoipHealthCheckRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public Long created;
        public Long partuid;
        public Long roomid;
        public Integer timecount;
        public Long dataconsumed;
        public Boolean isCaller;

        public Builder() {
        }

        /**
         * super(message) copies the unknown fields; a null message leaves every field null. The
         * baseinfo reference is shared with the source message, not copied.
         */
        public Builder(VoipHealthCheckRequest message) {
            super(message);
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.created = message.created;
            this.partuid = message.partuid;
            this.roomid = message.roomid;
            this.timecount = message.timecount;
            this.dataconsumed = message.dataconsumed;
            this.isCaller = message.isCaller;
        }

        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder created(Long created) {
            this.created = created;
            return this;
        }

        public Builder partuid(Long partuid) {
            this.partuid = partuid;
            return this;
        }

        public Builder roomid(Long roomid) {
            this.roomid = roomid;
            return this;
        }

        public Builder timecount(Integer timecount) {
            this.timecount = timecount;
            return this;
        }

        public Builder dataconsumed(Long dataconsumed) {
            this.dataconsumed = dataconsumed;
            return this;
        }

        public Builder isCaller(Boolean isCaller) {
            this.isCaller = isCaller;
            return this;
        }

        @Override
        public VoipHealthCheckRequest build() {
            // Throws when any of uid, created, partuid, roomid, timecount or isCaller is null;
            // baseinfo and dataconsumed may be absent.
            checkRequiredFields();
            return new VoipHealthCheckRequest(this);
        }
    }
}
