/*
 * Defines an immutable Wire protobuf message of 25 fields and its mutable Builder; only one field,
 * type (tag 10), is required. Callers either pass every field to the public constructor, or set
 * fields on a Builder and call build(). build() runs the required-field check, then hands the
 * builder to the private constructor, which copies the fields and the builder's unknown fields
 * into the message. equals and hashCode walk the same 25 fields in declaration order, and hashCode
 * caches its result in the hashCode field inherited from Message.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class P2PMessageNotify extends Message {

    /**
     * Zero or empty values, one per field, matching each field's protobuf type. Nothing in this
     * class assigns them, so a field that was never set stays null rather than taking its default.
     */
    public static final String DEFAULT_AESIVKEY = "";
    public static final String DEFAULT_FROMAVATAR = "";
    public static final String DEFAULT_FROMNICKNAME = "";
    public static final Long DEFAULT_FROMUID = 0L;
    public static final Long DEFAULT_MSGSRVTIME = 0L;
    public static final Long DEFAULT_MSGID = 0L;
    public static final Long DEFAULT_TOUID = 0L;
    public static final Integer DEFAULT_VALIDTIME = 0;
    public static final Integer DEFAULT_TYPE = 0;
    public static final ByteString DEFAULT_DATA = ByteString.EMPTY;
    public static final Boolean DEFAULT_OFFSAVEFLAG = false;
    public static final Boolean DEFAULT_AUTOREPLYFLAG = false;
    public static final Boolean DEFAULT_FRIENDS = false;
    public static final Long DEFAULT_PUSHID = 0L;
    public static final Long DEFAULT_PUSHSERVER = 0L;
    public static final Long DEFAULT_RSAVERSION = 0L;
    public static final ByteString DEFAULT_CRYPAESKEY = ByteString.EMPTY;
    public static final Integer DEFAULT_ORIGDATALEN = 0;
    public static final Long DEFAULT_ECCVERSION = 0L;
    public static final ByteString DEFAULT_PUBLICKEY = ByteString.EMPTY;
    public static final Boolean DEFAULT_PUSHMUTE = false;
    public static final Integer DEFAULT_FROMTYPE = 0;
    public static final Boolean DEFAULT_ISVIP = false;
    public static final ByteString DEFAULT_RELATEMSG = ByteString.EMPTY;
    public static final Boolean DEFAULT_CARTOON = false;

    private static final long serialVersionUID = 0L;

    /**
     * Each tag number is the field's identity on the wire, so changing one breaks decoding against
     * peers that use the old number, while renaming the Java field does not. Tags 1, 8, 9 and 16
     * are not used in this message.
     */
    @ProtoField(tag = 2, type = Message.Datatype.UINT64)
    public final Long fromuid;
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public final String fromnickname;
    @ProtoField(tag = 4, type = Message.Datatype.UINT64)
    public final Long msgsrvtime;
    @ProtoField(tag = 5, type = Message.Datatype.UINT64)
    public final Long msgid;
    @ProtoField(tag = 6, type = Message.Datatype.UINT64)
    public final Long touid;
    /**
     * UINT32 in a signed Integer: a wire value of 3,000,000,000 shows up here as -1,294,967,296.
     */
    @ProtoField(tag = 7, type = Message.Datatype.UINT32)
    public final Integer validtime;
    /**
     * Builder.build() rejects a builder whose type is null, but the public constructor does not
     * check it.
     */
    @ProtoField(tag = 10, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer type;
    @ProtoField(tag = 11, type = Message.Datatype.BYTES)
    public final ByteString data;
    /**
     * BOOL fields are tri-state here: null when not set, false or true; equals and hashCode tell
     * null apart from false.
     */
    @ProtoField(tag = 12, type = Message.Datatype.BOOL)
    public final Boolean offsaveflag;
    @ProtoField(tag = 13, type = Message.Datatype.BOOL)
    public final Boolean autoreplyflag;
    @ProtoField(tag = 14, type = Message.Datatype.STRING)
    public final String fromavatar;
    @ProtoField(tag = 15, type = Message.Datatype.BOOL)
    public final Boolean friends;
    @ProtoField(tag = 17, type = Message.Datatype.UINT64)
    public final Long pushid;
    @ProtoField(tag = 18, type = Message.Datatype.UINT64)
    public final Long pushserver;
    @ProtoField(tag = 19, type = Message.Datatype.UINT64)
    public final Long rsaversion;
    @ProtoField(tag = 20, type = Message.Datatype.BYTES)
    public final ByteString crypaeskey;
    @ProtoField(tag = 21, type = Message.Datatype.INT32)
    public final Integer origdatalen;
    @ProtoField(tag = 22, type = Message.Datatype.UINT64)
    public final Long eccversion;
    @ProtoField(tag = 23, type = Message.Datatype.BYTES)
    public final ByteString publickey;
    @ProtoField(tag = 24, type = Message.Datatype.STRING)
    public final String aesivkey;
    @ProtoField(tag = 25, type = Message.Datatype.BOOL)
    public final Boolean pushmute;
    @ProtoField(tag = 26, type = Message.Datatype.INT32)
    public final Integer fromtype;
    @ProtoField(tag = 27, type = Message.Datatype.BOOL)
    public final Boolean isVip;
    @ProtoField(tag = 28, type = Message.Datatype.BYTES)
    public final ByteString relatemsg;
    @ProtoField(tag = 29, type = Message.Datatype.BOOL)
    public final Boolean cartoon;

    /**
     * Stores every argument as given, with no null checks and no defaulting, so any field may be
     * null on an instance made this way, even the required type.
     */
    public P2PMessageNotify(Long fromuid, String fromnickname, Long msgsrvtime, Long msgid, Long touid, Integer validtime, Integer type, ByteString data, Boolean offsaveflag, Boolean autoreplyflag, String fromavatar, Boolean friends, Long pushid, Long pushserver, Long rsaversion, ByteString crypaeskey, Integer origdatalen, Long eccversion, ByteString publickey, String aesivkey, Boolean pushmute, Integer fromtype, Boolean isVip, ByteString relatemsg, Boolean cartoon) {
        this.fromuid = fromuid;
        this.fromnickname = fromnickname;
        this.msgsrvtime = msgsrvtime;
        this.msgid = msgid;
        this.touid = touid;
        this.validtime = validtime;
        this.type = type;
        this.data = data;
        this.offsaveflag = offsaveflag;
        this.autoreplyflag = autoreplyflag;
        this.fromavatar = fromavatar;
        this.friends = friends;
        this.pushid = pushid;
        this.pushserver = pushserver;
        this.rsaversion = rsaversion;
        this.crypaeskey = crypaeskey;
        this.origdatalen = origdatalen;
        this.eccversion = eccversion;
        this.publickey = publickey;
        this.aesivkey = aesivkey;
        this.pushmute = pushmute;
        this.fromtype = fromtype;
        this.isVip = isVip;
        this.relatemsg = relatemsg;
        this.cartoon = cartoon;
    }

    /**
     * Reached only from Builder.build(), after the required-field check has passed.
     */
    private P2PMessageNotify(Builder builder) {
        this(builder.fromuid, builder.fromnickname, builder.msgsrvtime, builder.msgid, builder.touid, builder.validtime, builder.type, builder.data, builder.offsaveflag, builder.autoreplyflag, builder.fromavatar, builder.friends, builder.pushid, builder.pushserver, builder.rsaversion, builder.crypaeskey, builder.origdatalen, builder.eccversion, builder.publickey, builder.aesivkey, builder.pushmute, builder.fromtype, builder.isVip, builder.relatemsg, builder.cartoon);
        // Runs after the field copy and carries over the unknown fields held by the builder.
        setBuilder(builder);
    }

    /**
     * Two messages are equal when all 25 fields match. Message's equals helper treats two null
     * fields as equal, and unknown fields are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        // instanceof is also false for null, so equals(null) returns false without a separate
        // check.
        if (!(o instanceof P2PMessageNotify)) return false;
        P2PMessageNotify o2 = (P2PMessageNotify) o;
        return equals(fromuid, o2.fromuid)
                && equals(fromnickname, o2.fromnickname)
                && equals(msgsrvtime, o2.msgsrvtime)
                && equals(msgid, o2.msgid)
                && equals(touid, o2.touid)
                && equals(validtime, o2.validtime)
                && equals(type, o2.type)
                && equals(data, o2.data)
                && equals(offsaveflag, o2.offsaveflag)
                && equals(autoreplyflag, o2.autoreplyflag)
                && equals(fromavatar, o2.fromavatar)
                && equals(friends, o2.friends)
                && equals(pushid, o2.pushid)
                && equals(pushserver, o2.pushserver)
                && equals(rsaversion, o2.rsaversion)
                && equals(crypaeskey, o2.crypaeskey)
                && equals(origdatalen, o2.origdatalen)
                && equals(eccversion, o2.eccversion)
                && equals(publickey, o2.publickey)
                && equals(aesivkey, o2.aesivkey)
                && equals(pushmute, o2.pushmute)
                && equals(fromtype, o2.fromtype)
                && equals(isVip, o2.isVip)
                && equals(relatemsg, o2.relatemsg)
                && equals(cartoon, o2.cartoon);
    }

    @Override
    public int hashCode() {
        // The inherited hashCode field starts at 0, and 0 means not yet computed. A message whose
        // fields really hash to 0, such as one with every field null, recomputes on each call but
        // still gets the same answer.
        int result = hashCode;
        if (result == 0) {
            // Worked example: fromuid = 1 gives 1, fromnickname null gives 1*37 + 0 = 37,
            // msgsrvtime null gives 37*37 = 1369, and so on. Int overflow wraps, so the result is
            // still the same for equal field values.
            result = fromuid != null ? fromuid.hashCode() : 0;
            result = result * 37 + (fromnickname != null ? fromnickname.hashCode() : 0);
            result = result * 37 + (msgsrvtime != null ? msgsrvtime.hashCode() : 0);
            result = result * 37 + (msgid != null ? msgid.hashCode() : 0);
            result = result * 37 + (touid != null ? touid.hashCode() : 0);
            result = result * 37 + (validtime != null ? validtime.hashCode() : 0);
            result = result * 37 + (type != null ? type.hashCode() : 0);
            result = result * 37 + (data != null ? data.hashCode() : 0);
            result = result * 37 + (offsaveflag != null ? offsaveflag.hashCode() : 0);
            result = result * 37 + (autoreplyflag != null ? autoreplyflag.hashCode() : 0);
            result = result * 37 + (fromavatar != null ? fromavatar.hashCode() : 0);
            result = result * 37 + (friends != null ? friends.hashCode() : 0);
            result = result * 37 + (pushid != null ? pushid.hashCode() : 0);
            result = result * 37 + (pushserver != null ? pushserver.hashCode() : 0);
            result = result * 37 + (rsaversion != null ? rsaversion.hashCode() : 0);
            result = result * 37 + (crypaeskey != null ? crypaeskey.hashCode() : 0);
            result = result * 37 + (origdatalen != null ? origdatalen.hashCode() : 0);
            result = result * 37 + (eccversion != null ? eccversion.hashCode() : 0);
            result = result * 37 + (publickey != null ? publickey.hashCode() : 0);
            result = result * 37 + (aesivkey != null ? aesivkey.hashCode() : 0);
            result = result * 37 + (pushmute != null ? pushmute.hashCode() : 0);
            result = result * 37 + (fromtype != null ? fromtype.hashCode() : 0);
            result = result * 37 + (isVip != null ? isVip.hashCode() : 0);
            result = result * 37 + (relatemsg != null ? relatemsg.hashCode() : 0);
            result = result * 37 + (cartoon != null ? cartoon.hashCode() : 0);
            // Cached so later calls skip the 25-field walk.
            hashCode = result;
        }
        return result;
    }

    /**
     * Mutable builder with public fields. One builder can be reused, and each build() returns a
     * new message holding the builder's current values.
     */
    public static final class Builder extends Message.Builder<P2PMessageNotify> {

        public Long fromuid;
        public String fromnickname;
        public Long msgsrvtime;
        public Long msgid;
        public Long touid;
        public Integer validtime;
        public Integer type;
        public ByteString data;
        public Boolean offsaveflag;
        public Boolean autoreplyflag;
        public String fromavatar;
        public Boolean friends;
        public Long pushid;
        public Long pushserver;
        public Long rsaversion;
        public ByteString crypaeskey;
        public Integer origdatalen;
        public Long eccversion;
        public ByteString publickey;
        public String aesivkey;
        public Boolean pushmute;
        public Integer fromtype;
        public Boolean isVip;
        public ByteString relatemsg;
        public Boolean cartoon;

        /**
         * Starts with every field null, including the required type.
         */
        public Builder() {
        }

        /**
         * Seeds the builder from an existing message so a caller can change a few fields and build
         * a new message; the original message keeps its values because its fields are final.
         */
        public Builder(P2PMessageNotify message) {
            super(message);
            // A null message leaves every field null, as with the no-argument constructor.
            if (message == null) return;
            // Values are copied by reference. Long, Integer, Boolean, String and ByteString are
            // immutable, so later builder changes replace the message's values rather than alter
            // them.
            this.fromuid = message.fromuid;
            this.fromnickname = message.fromnickname;
            this.msgsrvtime = message.msgsrvtime;
            this.msgid = message.msgid;
            this.touid = message.touid;
            this.validtime = message.validtime;
            this.type = message.type;
            this.data = message.data;
            this.offsaveflag = message.offsaveflag;
            this.autoreplyflag = message.autoreplyflag;
            this.fromavatar = message.fromavatar;
            this.friends = message.friends;
            this.pushid = message.pushid;
            this.pushserver = message.pushserver;
            this.rsaversion = message.rsaversion;
            this.crypaeskey = message.crypaeskey;
            this.origdatalen = message.origdatalen;
            this.eccversion = message.eccversion;
            this.publickey = message.publickey;
            this.aesivkey = message.aesivkey;
            this.pushmute = message.pushmute;
            this.fromtype = message.fromtype;
            this.isVip = message.isVip;
            this.relatemsg = message.relatemsg;
            this.cartoon = message.cartoon;
        }

        /**
         * Each setter stores its argument, null included, and returns this for chaining, e.g. new
         * Builder().type(1).fromuid(42L).build(); passing null unsets the field.
         */
        public Builder fromuid(Long fromuid) {
            this.fromuid = fromuid;
            return this;
        }

        public Builder fromnickname(String fromnickname) {
            this.fromnickname = fromnickname;
            return this;
        }

        public Builder msgsrvtime(Long msgsrvtime) {
            this.msgsrvtime = msgsrvtime;
            return this;
        }

        public Builder msgid(Long msgid) {
            this.msgid = msgid;
            return this;
        }

        public Builder touid(Long touid) {
            this.touid = touid;
            return this;
        }

        public Builder validtime(Integer validtime) {
            this.validtime = validtime;
            return this;
        }

        /**
         * Leaving type null, or setting it back to null, makes build() fail.
         */
        public Builder type(Integer type) {
            this.type = type;
            return this;
        }

        public Builder data(ByteString data) {
            this.data = data;
            return this;
        }

        public Builder offsaveflag(Boolean offsaveflag) {
            this.offsaveflag = offsaveflag;
            return this;
        }

        public Builder autoreplyflag(Boolean autoreplyflag) {
            this.autoreplyflag = autoreplyflag;
            return this;
        }

        public Builder fromavatar(String fromavatar) {
            this.fromavatar = fromavatar;
            return this;
        }

        public Builder friends(Boolean friends) {
            this.friends = friends;
            return this;
        }

        public Builder pushid(Long pushid) {
            this.pushid = pushid;
            return this;
        }

        public Builder pushserver(Long pushserver) {
            this.pushserver = pushserver;
            return this;
        }

        public Builder rsaversion(Long rsaversion) {
            this.rsaversion = rsaversion;
            return this;
        }

        public Builder crypaeskey(ByteString crypaeskey) {
            this.crypaeskey = crypaeskey;
            return this;
        }

        public Builder origdatalen(Integer origdatalen) {
            this.origdatalen = origdatalen;
            return this;
        }

        public Builder eccversion(Long eccversion) {
            this.eccversion = eccversion;
            return this;
        }

        public Builder publickey(ByteString publickey) {
            this.publickey = publickey;
            return this;
        }

        public Builder aesivkey(String aesivkey) {
            this.aesivkey = aesivkey;
            return this;
        }

        public Builder pushmute(Boolean pushmute) {
            this.pushmute = pushmute;
            return this;
        }

        public Builder fromtype(Integer fromtype) {
            this.fromtype = fromtype;
            return this;
        }

        public Builder isVip(Boolean isVip) {
            this.isVip = isVip;
            return this;
        }

        public Builder relatemsg(ByteString relatemsg) {
            this.relatemsg = relatemsg;
            return this;
        }

        public Builder cartoon(Boolean cartoon) {
            this.cartoon = cartoon;
            return this;
        }

        @Override
        public P2PMessageNotify build() {
            // Fails with an exception if a required field is still null; in this class only type
            // is required.
            checkRequiredFields();
            // The message is created only after the check passes, so a message from build() always
            // has a non-null type.
            return new P2PMessageNotify(this);
        }
    }
}
