/*
 * Holds the answer to a group voip accept as an immutable Wire protobuf message: a required ret
 * code plus optional roomid, vendorkey, aeskey, signkey, width, height, maxbites and videoprofile.
 * The nested Builder collects values through chained setters, and build() checks that ret is
 * present before it calls the private constructor. That constructor delegates to the public
 * nine-argument one. equals compares all nine fields in order. hashCode combines them with a
 * multiplier of 37 and caches the result in the hashCode field inherited from Message.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GroupVoipAcceptResponse extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * None of the constructors fall back to these values, so a field that was never set stays null
     * in the message.
     */
    public static final Integer DEFAULT_RET = 0;
    public static final String DEFAULT_ROOMID = "";
    public static final String DEFAULT_VENDORKEY = "";
    public static final String DEFAULT_AESKEY = "";
    public static final String DEFAULT_SIGNKEY = "";
    public static final Integer DEFAULT_WIDTH = 0;
    public static final Integer DEFAULT_HEIGHT = 0;
    public static final Integer DEFAULT_MAXBITES = 0;
    public static final Integer DEFAULT_VIDEOPROFILE = 0;

    /**
     * ret is the only REQUIRED field. All the others may be null after build().
     */
    @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer ret;

    @ProtoField(tag = 2, type = Datatype.STRING)
    public final String roomid;

    @ProtoField(tag = 3, type = Datatype.STRING)
    public final String vendorkey;

    @ProtoField(tag = 4, type = Datatype.STRING)
    public final String aeskey;

    @ProtoField(tag = 5, type = Datatype.STRING)
    public final String signkey;

    @ProtoField(tag = 6, type = Datatype.INT32)
    public final Integer width;

    @ProtoField(tag = 7, type = Datatype.INT32)
    public final Integer height;

    @ProtoField(tag = 8, type = Datatype.INT32)
    public final Integer maxbites;

    @ProtoField(tag = 9, type = Datatype.INT32)
    public final Integer videoprofile;

    /**
     * All nine parameters are positional, and four adjacent String parameters share one type, so
     * swapping two of them compiles without complaint and silently misplaces values.
     */
    public GroupVoipAcceptResponse(Integer ret, String roomid, String vendorkey,
                                   String aeskey, String signkey, Integer width, Integer height,
                                   Integer maxbites, Integer videoprofile) {
        this.ret = ret;
        this.roomid = roomid;
        this.vendorkey = vendorkey;
        this.aeskey = aeskey;
        this.signkey = signkey;
        this.width = width;
        this.height = height;
        this.maxbites = maxbites;
        this.videoprofile = videoprofile;
    }

    private GroupVoipAcceptResponse(Builder builder) {
        // The order of these arguments must match the public constructor's parameters one for one.
        this(builder.ret, builder.roomid, builder.vendorkey, builder.aeskey,
                builder.signkey, builder.width, builder.height, builder.maxbites, builder.videoprofile);
        // Runs after every field has been assigned by the delegated constructor.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this)
            return true;

        if (!(other instanceof GroupVoipAcceptResponse))
            return false;

        GroupVoipAcceptResponse proto = (GroupVoipAcceptResponse) other;

        // Field-by-field comparison that treats two nulls as equal, so two responses built from
        // identical values compare equal.
        return equals(ret, proto.ret)
                && equals(roomid, proto.roomid)
                && equals(vendorkey, proto.vendorkey)
                && equals(aeskey, proto.aeskey)
                && equals(signkey, proto.signkey)
                && equals(width, proto.width)
                && equals(height, proto.height)
                && equals(maxbites, proto.maxbites)
                && equals(videoprofile, proto.videoprofile);
    }

    @Override
    public int hashCode() {
        int result = hashCode;

        // A result of 0 is indistinguishable from "not cached". For example, ret=0 with every
        // other field null hashes to 0 and is recomputed on every call.
        if (result == 0) {
            result = ret != null ? ret.hashCode() : 0;
            result = result * 37 + (roomid != null ? roomid.hashCode() : 0);
            result = result * 37 + (vendorkey != null ? vendorkey.hashCode() : 0);
            result = result * 37 + (aeskey != null ? aeskey.hashCode() : 0);
            result = result * 37 + (signkey != null ? signkey.hashCode() : 0);
            result = result * 37 + (width != null ? width.hashCode() : 0);
            result = result * 37 + (height != null ? height.hashCode() : 0);
            result = result * 37 + (maxbites != null ? maxbites.hashCode() : 0);
            // Integer arithmetic wraps on overflow. With ret=1 and every other field null, the
            // hash is 37 to the eighth power, 3512479453921, which wraps to -803794207.
            result = result * 37 + (videoprofile != null ? videoprofile.hashCode() : 0);

            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GroupVoipAcceptResponse> {

        public Integer ret;
        public String roomid;
        public String vendorkey;
        public String aeskey;
        public String signkey;
        public Integer width;
        public Integer height;
        public Integer maxbites;
        public Integer videoprofile;

        public Builder() {
        }

        public Builder(GroupVoipAcceptResponse message) {
            super(message);

            // A null source yields an empty builder.
            if (message == null) {
                return;
            }

            this.ret = message.ret;
            this.roomid = message.roomid;
            this.vendorkey = message.vendorkey;
            this.aeskey = message.aeskey;
            this.signkey = message.signkey;
            this.width = message.width;
            this.height = message.height;
            this.maxbites = message.maxbites;
            this.videoprofile = message.videoprofile;
        }

        /**
         * Setters store the value as given, null included, and return the builder so calls can be
         * chained.
         */
        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public Builder roomid(String roomid) {
            this.roomid = roomid;
            return this;
        }

        public Builder vendorkey(String vendorkey) {
            this.vendorkey = vendorkey;
            return this;
        }

        public Builder aeskey(String aeskey) {
            this.aeskey = aeskey;
            return this;
        }

        public Builder signkey(String signkey) {
            this.signkey = signkey;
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

        public Builder maxbites(Integer maxbites) {
            this.maxbites = maxbites;
            return this;
        }

        public Builder videoprofile(Integer videoprofile) {
            this.videoprofile = videoprofile;
            return this;
        }

        @Override
        public GroupVoipAcceptResponse build() {
            // Wire's required-field check fails here when ret is null. Any other field may be left
            // unset.
            checkRequiredFields();
            return new GroupVoipAcceptResponse(this);
        }
    }

}
