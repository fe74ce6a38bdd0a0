/*
 * Defines an immutable Wire protobuf message that holds a MobRequestBase and four unsigned 64-bit
 * numbers, plus a mutable Builder that fills it. Callers set fields on the Builder, then build()
 * checks that uid, partuid and msgid are non-null before the private constructor copies all five
 * fields and hands the builder to setBuilder. The public constructor skips that check, so it
 * accepts nulls in required fields. Equality and the cached hash both cover all five fields.
 */
package com.selvevik.javaserver.somanewsmessage.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class AckSomaNewsRequest extends Message {

    /**
     * The constructors never apply these DEFAULT_ constants, so an unset field stays null and any
     * fallback to these values is up to the reader.
     */
    public static final Long DEFAULT_UID = 0L;
    public static final Long DEFAULT_PARTUID = 0L;
    public static final Long DEFAULT_MSGID = 0L;
    public static final Long DEFAULT_MSGSRVTIME = 0L;
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;
    @ProtoField(tag = 2, type = UINT64, label = REQUIRED)
    public final Long uid;
    @ProtoField(tag = 3, type = UINT64, label = REQUIRED)
    public final Long partuid;
    @ProtoField(tag = 4, type = UINT64, label = REQUIRED)
    public final Long msgid;
    /**
     * Unlike tags 2 to 4, this field is optional, so build() accepts a null here.
     */
    @ProtoField(tag = 5, type = UINT64)
    public final Long msgsrvtime;
    private static final long serialVersionUID = 0L;

    public AckSomaNewsRequest(MobRequestBase baseinfo, Long uid, Long partuid, Long msgid, Long msgsrvtime) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.partuid = partuid;
        this.msgid = msgid;
        this.msgsrvtime = msgsrvtime;
    }

    /**
     * Only build() uses this constructor; setBuilder runs after the fields are copied and passes
     * the builder to the Wire base class.
     */
    private AckSomaNewsRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.partuid, builder.msgid, builder.msgsrvtime);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AckSomaNewsRequest)) {
            return false;
        }
        AckSomaNewsRequest o = (AckSomaNewsRequest) other;
        return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(partuid, o.partuid) && equals(msgid, o.msgid) && equals(msgsrvtime, o.msgsrvtime);
    }

    @Override
    public int hashCode() {
        int hashCode = this.hashCode; // executing twice is ok
        if (hashCode == 0) {
            // Each step multiplies the running value by 37 and adds the next field's hash, with
            // null counting as 0. With only uid=1 and msgid=2 set: 0*37+1=1, 1*37+0=37,
            // 37*37+2=1371, 1371*37+0=50727. A result of exactly 0 is never cached, so it is
            // recomputed on each call.
            hashCode = ((((baseinfo != null ? baseinfo.hashCode() : 0) * 37 + (uid != null ? uid.hashCode() : 0)) * 37 +
                    (partuid != null ? partuid.hashCode() : 0)) * 37 + (msgid != null ? msgid.hashCode() : 0)) * 37 +
                    (msgsrvtime != null ? msgsrvtime.hashCode() : 0);
            this.hashCode = hashCode;
        }
        return hashCode;
    }

    public static final class Builder extends Message.Builder<AckSomaNewsRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public Long partuid;
        public Long msgid;
        public Long msgsrvtime;

        public Builder() {

        }

        /**
         * Copies an existing message's fields so they can be edited. A null message gives an empty
         * builder, the same as Builder().
         */
        public Builder(AckSomaNewsRequest message) {
            super(message);
            if (message == null) {
                return;
            }
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.partuid = message.partuid;
            this.msgid = message.msgid;
            this.msgsrvtime = message.msgsrvtime;
        }

        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder partuid(Long partuid) {
            this.partuid = partuid;
            return this;
        }

        public Builder msgid(Long msgid) {
            this.msgid = msgid;
            return this;
        }

        public Builder msgsrvtime(Long msgsrvtime) {
            this.msgsrvtime = msgsrvtime;
            return this;
        }

        @Override
        public AckSomaNewsRequest build() {
            // Throws before construction if uid, partuid or msgid is still null.
            checkRequiredFields();
            return new AckSomaNewsRequest(this);
        }
    }
}
