/*
 * Defines an immutable Wire protobuf message of seven fields with a nested Builder. Five fields
 * (uid, pingsrvip, srvport, avgcosttime and packetlostrate) are required, and only Builder.build()
 * checks them. The other two fields are optional: baseinfo, a nested MobRequestBase message, and
 * teleoperator. equals compares all seven fields, and hashCode folds them in the same order and
 * caches the result.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class PingResultRequest extends Message {

    public static final String DEFAULT_PINGSRVIP = "";
    public static final String DEFAULT_TELEOPERATOR = "";
    public static final Long DEFAULT_UID = 0L;
    public static final Integer DEFAULT_SRVPORT = 0;
    public static final Integer DEFAULT_AVGCOSTTIME = 0;
    public static final Float DEFAULT_PACKETLOSTRATE = 0F;

    private static final long serialVersionUID = 0L;

    /**
     * No datatype is given, so the annotation's default applies and the field is encoded as a
     * nested MobRequestBase message.
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;
    /**
     * Required, as are the four fields after it; only Builder.build() enforces this.
     */
    @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long uid;
    @ProtoField(tag = 3, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String pingsrvip;
    @ProtoField(tag = 4, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer srvport;
    @ProtoField(tag = 5, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer avgcosttime;
    /**
     * Float equality and hashing go through floatToIntBits, so 0.0f and -0.0f differ, while two
     * NaN values match in equals and hashCode.
     */
    @ProtoField(tag = 6, type = Message.Datatype.FLOAT, label = Message.Label.REQUIRED)
    public final Float packetlostrate;
    @ProtoField(tag = 7, type = Message.Datatype.STRING)
    public final String teleoperator;

    /**
     * Assigns the arguments as given. No required-field check runs on this path, so uid and the
     * other required fields may be null.
     */
    public PingResultRequest(MobRequestBase baseinfo, Long uid, String pingsrvip, Integer srvport, Integer avgcosttime, Float packetlostrate, String teleoperator) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.pingsrvip = pingsrvip;
        this.srvport = srvport;
        this.avgcosttime = avgcosttime;
        this.packetlostrate = packetlostrate;
        this.teleoperator = teleoperator;
    }

    /**
     * Called only from build(), once the required fields are known to be non-null; setBuilder then
     * carries over the builder's unknown fields.
     */
    private PingResultRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.pingsrvip, builder.srvport, builder.avgcosttime, builder.packetlostrate, builder.teleoperator);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof PingResultRequest)) return false;
        PingResultRequest o2 = (PingResultRequest) o;
        return equals(baseinfo, o2.baseinfo)
                && equals(uid, o2.uid)
                && equals(pingsrvip, o2.pingsrvip)
                && equals(srvport, o2.srvport)
                && equals(avgcosttime, o2.avgcosttime)
                && equals(packetlostrate, o2.packetlostrate)
                && equals(teleoperator, o2.teleoperator);
    }

    @Override
    public int hashCode() {
        // 0 in the inherited hashCode field means not computed yet. Example: with only uid = 7
        // set, baseinfo gives 0, uid gives 0*37 + 7 = 7, pingsrvip null gives 259, and each later
        // null field multiplies by 37 again.
        int result = hashCode;
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (pingsrvip != null ? pingsrvip.hashCode() : 0);
            result = result * 37 + (srvport != null ? srvport.hashCode() : 0);
            result = result * 37 + (avgcosttime != null ? avgcosttime.hashCode() : 0);
            result = result * 37 + (packetlostrate != null ? packetlostrate.hashCode() : 0);
            result = result * 37 + (teleoperator != null ? teleoperator.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<PingResultRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public String pingsrvip;
        public Integer srvport;
        public Integer avgcosttime;
        public Float packetlostrate;
        public String teleoperator;

        public Builder() {
        }

        /**
         * Copies every field from an existing request so a few can be changed before rebuilding; a
         * null request leaves all fields null.
         */
        public Builder(PingResultRequest message) {
            super(message);
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.pingsrvip = message.pingsrvip;
            this.srvport = message.srvport;
            this.avgcosttime = message.avgcosttime;
            this.packetlostrate = message.packetlostrate;
            this.teleoperator = message.teleoperator;
        }

        /**
         * Setters store their argument, null included, and return this for chaining.
         */
        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder pingsrvip(String pingsrvip) {
            this.pingsrvip = pingsrvip;
            return this;
        }

        public Builder srvport(Integer srvport) {
            this.srvport = srvport;
            return this;
        }

        public Builder avgcosttime(Integer avgcosttime) {
            this.avgcosttime = avgcosttime;
            return this;
        }

        public Builder packetlostrate(Float packetlostrate) {
            this.packetlostrate = packetlostrate;
            return this;
        }

        public Builder teleoperator(String teleoperator) {
            this.teleoperator = teleoperator;
            return this;
        }

        @Override
        public PingResultRequest build() {
            // Fails with an exception if uid, pingsrvip, srvport, avgcosttime or packetlostrate is
            // still null; baseinfo and teleoperator may stay null.
            checkRequiredFields();
            return new PingResultRequest(this);
        }
    }
}
