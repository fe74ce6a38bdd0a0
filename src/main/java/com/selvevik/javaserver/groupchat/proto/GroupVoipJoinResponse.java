/*
 * Immutable Wire protobuf message carrying the outcome of joining a group voice/video room: a
 * required result code plus an optional room id, three key strings and video parameters (width,
 * height, maxbites, videoprofile). Instances come either from the public all-fields constructor or
 * from Builder, whose build() checks required fields before calling the private constructor.
 * equals and hashCode compare all nine fields, and the hash is cached in the inherited hashCode
 * field.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 *   加入群组语音会话响应
 */
public final class GroupVoipJoinResponse extends Message {

    /**
     * Fallback values for fields left null, following Wire's DEFAULT_ naming; the constructors
     * here never apply them, so an absent field stays null in the message.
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

    private static final long serialVersionUID = 0L;

    /**
     * The only REQUIRED field, so Builder.build() fails while it is null; every other field may
     * stay null when absent on the wire.
     */
    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT32)
    public final Integer ret;

    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String roomid;

    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public final String vendorkey;

    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public final String aeskey;

    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public final String signkey;

    @ProtoField(tag = 6, type = Message.Datatype.INT32)
    public final Integer width;

    @ProtoField(tag = 7, type = Message.Datatype.INT32)
    public final Integer height;

    @ProtoField(tag = 8, type = Message.Datatype.INT32)
    public final Integer maxbites;

    @ProtoField(tag = 9, type = Message.Datatype.INT32)
    public final Integer videoprofile;

	/**
	 * Copies the arguments as given with no required-field check, so a message built here can hold
	 * a null ret that build() would reject.
	 */
	public GroupVoipJoinResponse(Integer ret,String roomid,String vendorkey,String aeskey,String signkey,Integer width,Integer height,Integer maxbites,Integer videoprofile){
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
    private GroupVoipJoinResponse(Builder builder) {
        this(builder.ret, builder.roomid, builder.vendorkey, builder.aeskey, builder.signkey, builder.width,
        		builder.height,builder.maxbites,builder.videoprofile);
        // setBuilder hands the builder to the Message base class, so state the builder carries
        // beyond these nine fields, such as Wire's unknown fields, stays with the message.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GroupVoipJoinResponse)) return false;
        GroupVoipJoinResponse o = (GroupVoipJoinResponse) other;
        // Each static equals(a, b) from Message is null-safe, so two messages with the same fields
        // null in the same places compare equal.
        return equals(ret, o.ret)
                && equals(roomid, o.roomid)
                && equals(vendorkey, o.vendorkey)
                && equals(aeskey, o.aeskey)
                && equals(signkey, o.signkey)
                && equals(width, o.width)
                && equals(height, o.height)
                && equals(maxbites, o.maxbites)
                && equals(videoprofile, o.videoprofile);
    }

    @Override
    public int hashCode() {
        // The inherited hashCode field caches the result; 0 means not yet computed, so a message
        // whose combined hash is exactly 0 recomputes it on each call.
        int result = hashCode;
        if (result == 0) {
            // Fields fold in declaration order as result*37 + fieldHash, with null counting as 0;
            // e.g. ret=1 and every other field null gives 1, 37, 1369 and so on, ending at 37^8
            // wrapped to 32 bits.
            result = ret != null ? ret.hashCode() : 0;
            result = result * 37 + (roomid != null ? roomid.hashCode() : 0);
            result = result * 37 + (vendorkey != null ? vendorkey.hashCode() : 0);
            result = result * 37 + (aeskey != null ? aeskey.hashCode() : 0);
            result = result * 37 + (signkey != null ? signkey.hashCode() : 0);
            result = result * 37 + (width != null ? width.hashCode() : 0);
            result = result * 37 + (height != null ? height.hashCode() : 0);
            result = result * 37 + (maxbites != null ? maxbites.hashCode() : 0);
            result = result * 37 + (videoprofile != null ? videoprofile.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * Mutable builder; its public fields may be set directly or through the setters, each of which
     * returns this so calls can be chained.
     */
    public static final class Builder extends Message.Builder<GroupVoipJoinResponse> {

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

        /**
         * Seeds every field from an existing message; a null message leaves all fields null, as
         * with the no-arg constructor.
         */
        public Builder(GroupVoipJoinResponse message) {
            super(message);
            if (message == null) return;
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
        public GroupVoipJoinResponse build() {
            // Throws when a REQUIRED field (here only ret) is still null, so a built message
            // always carries a result code.
            checkRequiredFields();
            return new GroupVoipJoinResponse(this);
        }
    }
}
