/*
 * Immutable Wire message carrying a text address, an int32 port and a count, all REQUIRED with
 * tags 2 to 4, plus an optional touid with tag 1. Values go from Builder through build(), which
 * enforces the three required fields, into the private constructor, which passes the builder to
 * the base class through setBuilder. equals and hashCode cover all four fields in tag order, and
 * the hash is cached once computed.
 */
package com.selvevik.javaserver.immsgntf.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PingNtfPB extends Message {
    private static final long serialVersionUID = 0;
    /**
     * The constructors do not apply these constants, so a field left unset stays null.
     */
    public static final Integer DEFAULT_PINGCOUNT = Integer.valueOf(0);
    public static final String DEFAULT_TOSRVIP = "";
    public static final Integer DEFAULT_TOSRVPORT = Integer.valueOf(0);
    public static final Long DEFAULT_TOUID = Long.valueOf(0);
    /**
     * Three of the four fields are REQUIRED, so only touid may be left out when building.
     */
    @ProtoField(label = Label.REQUIRED, tag = 4, type = Datatype.INT32)
    public final Integer pingcount;
    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.STRING)
    public final String tosrvip;
    @ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.INT32)
    public final Integer tosrvport;
    @ProtoField(tag = 1, type = Datatype.UINT64)
    public final Long touid;

    public static final class Builder extends com.squareup.wire.Message.Builder<PingNtfPB> {
        public Integer pingcount;
        public String tosrvip;
        public Integer tosrvport;
        public Long touid;

        public Builder() {
        }

        public Builder(PingNtfPB message) {
            super(message);
            if (message != null) {
                this.touid = message.touid;
                this.tosrvip = message.tosrvip;
                this.tosrvport = message.tosrvport;
                this.pingcount = message.pingcount;
            }
        }

        public Builder touid(Long touid) {
            this.touid = touid;
            return this;
        }

        public Builder tosrvip(String tosrvip) {
            this.tosrvip = tosrvip;
            return this;
        }

        public Builder tosrvport(Integer tosrvport) {
            this.tosrvport = tosrvport;
            return this;
        }

        public Builder pingcount(Integer pingcount) {
            this.pingcount = pingcount;
            return this;
        }

        public PingNtfPB build() {
            // Throws if tosrvip, tosrvport or pingcount is null.
            checkRequiredFields();
            return new PingNtfPB(this);
        }
    }

    /**
     * Parameters follow tag order; unlike build(), this constructor runs no required-field check.
     */
    public PingNtfPB(Long touid, String tosrvip, Integer tosrvport, Integer pingcount) {
        this.touid = touid;
        this.tosrvip = tosrvip;
        this.tosrvport = tosrvport;
        this.pingcount = pingcount;
    }

    private PingNtfPB(Builder builder) {
        this(builder.touid, builder.tosrvip, builder.tosrvport, builder.pingcount);
        setBuilder(builder);
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PingNtfPB)) {
            return false;
        }
        PingNtfPB o = (PingNtfPB) obj;
        // tosrvip is compared with String equality, so the address text must match exactly,
        // including case.
        return equals(this.touid, o.touid) && equals(this.tosrvip, o.tosrvip) && equals(this.tosrvport, o.tosrvport) && equals(this.pingcount, o.pingcount);
    }

    public int hashCode() {
        // A cached 0 means not yet computed, so a message whose hash is 0 recomputes it on every
        // call.
        int result = this.hashCode;
        if (result == 0) {
            int i;
            // The hash folds fields in tag order as acc*37 + fieldHash, with null as 0. Example:
            // touid null, tosrvip "a" (hash 97), tosrvport 80 and pingcount 1 give 0*37 + 97 = 97,
            // then (97*37 + 80)*37 = 135753, plus 1 for a result of 135754.
            int hashCode = ((this.touid != null ? this.touid.hashCode() : 0) * 37) + (this.tosrvip != null ? this.tosrvip.hashCode() : 0);
            if (this.tosrvport != null) {
                i = this.tosrvport.hashCode();
            } else {
                i = 0;
            }
            i = ((hashCode * 37) + i) * 37;
            if (this.pingcount != null) {
                hashCode = this.pingcount.hashCode();
            } else {
                hashCode = 0;
            }
            result = i + hashCode;
            this.hashCode = result;
        }
        return result;
    }
}
