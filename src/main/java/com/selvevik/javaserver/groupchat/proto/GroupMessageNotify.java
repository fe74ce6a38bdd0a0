/*
 * Defines an immutable Wire protobuf message of 23 tagged fields (tags 1 to 23), where only type
 * at tag 8 is required and tag 12 nests a GroupFullInfoPB message. Values enter through the nested
 * Builder, either by chained setters or by copying an existing message. build() checks the
 * required field and passes the Builder to a private constructor, which copies all 23 values and
 * carries over unknown fields. Wire's runtime reads the @ProtoField annotations to encode and
 * decode the message. equals and hashCode compare and mix all 23 fields in tag order, and the hash
 * is cached in a field inherited from Message.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class GroupMessageNotify extends Message {

    /**
     * Default values for readers of unset fields; nothing in this class applies them, so a field
     * never set in the Builder stays null in the built message, and a reader that wants a non-null
     * value substitutes the matching DEFAULT_ constant. Numeric defaults are zero, strings and
     * ByteStrings are empty, and booleans are false.
     */
    public static final String DEFAULT_AESIVKEY = "";
    public static final String DEFAULT_FROMAVATAR = "";
    public static final String DEFAULT_FROMNICKNAME = "";
    public static final String DEFAULT_GROUPNAME = "";
    public static final Long DEFAULT_GID = 0L;

    public static final Long DEFAULT_FROMUID = 0L;
    public static final Long DEFAULT_TOUID = 0L;
    public static final Long DEFAULT_MSGSRVTIME = 0L;
    public static final Long DEFAULT_MSGID = 0L;
    public static final Integer DEFAULT_TYPE = 0;
    public static final ByteString DEFAULT_DATA = ByteString.EMPTY;
    public static final Long DEFAULT_PUSHID = 0L;
    public static final Long DEFAULT_PUSHSERVER = 0L;
    public static final Long DEFAULT_RSAVERSION = 0L;
    public static final ByteString DEFAULT_CRYPAESKEY = ByteString.EMPTY;
    public static final Integer DEFAULT_ORIGDATALEN = 0;
    public static final Long DEFAULT_ECCVERSION = 0L;
    public static final ByteString DEFAULT_PUBLICKEY = ByteString.EMPTY;
    public static final Boolean DEFAULT_PUSHMUTE = false;
    public static final Boolean DEFAULT_ISVIP = false;
    public static final ByteString DEFAULT_RELATEMSG = ByteString.EMPTY;
    public static final Boolean DEFAULT_CARTOON = false;

    /**
     * Each tag number is the field's identity on the wire, so renumbering or reusing a tag breaks
     * exchange with any peer that uses the current numbering. UINT64 fields map to Java Long, so
     * an unsigned value above Long.MAX_VALUE shows up here as negative.
     */
    @ProtoField(tag = 1, type = Datatype.UINT64)
    public final Long gid;
    @ProtoField(tag = 2, type = Datatype.UINT64)
    public final Long fromuid;
    @ProtoField(tag = 3, type = Datatype.STRING)
    public final String fromnickname;
    @ProtoField(tag = 4, type = Datatype.STRING)
    public final String fromavatar;
    @ProtoField(tag = 5, type = Datatype.UINT64)
    public final Long touid;
    @ProtoField(tag = 6, type = Datatype.UINT64)
    public final Long msgsrvtime;
    @ProtoField(tag = 7, type = Datatype.UINT64)
    public final Long msgid;
    /**
     * The only REQUIRED field of this message: build() fails while type is null, though the public
     * constructor accepts null without any check.
     */
    @ProtoField(tag = 8, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer type;
    @ProtoField(tag = 9, type = Datatype.BYTES)
    public final ByteString data;
    @ProtoField(tag = 10, type = Datatype.UINT64)
    public final Long pushid;
    @ProtoField(tag = 11, type = Datatype.UINT64)
    public final Long pushserver;
    /**
     * With no type given, Wire treats this field as an embedded message, encoded from and decoded
     * into a GroupFullInfoPB; it is optional, so it may be null.
     */
    @ProtoField(tag = 12)
    public final GroupFullInfoPB groupFullInfo;
    @ProtoField(tag = 13, type = Datatype.UINT64)
    public final Long rsaversion;
    @ProtoField(tag = 14, type = Datatype.BYTES)
    public final ByteString crypaeskey;
    @ProtoField(tag = 15, type = Datatype.INT32)
    public final Integer origdatalen;
    @ProtoField(tag = 16, type = Datatype.UINT64)
    public final Long eccversion;
    @ProtoField(tag = 17, type = Datatype.BYTES)
    public final ByteString publickey;
    @ProtoField(tag = 18, type = Datatype.STRING)
    public final String aesivkey;
    @ProtoField(tag = 19, type = Datatype.STRING)
    public final String groupname;

    @ProtoField(tag = 20, type = Datatype.BOOL)
    public final Boolean pushmute;
    @ProtoField(tag = 21, type = Datatype.BOOL)
    public final Boolean isVip;
    @ProtoField(tag = 22, type = Datatype.BYTES)
    public final ByteString relatemsg;
    @ProtoField(tag = 23, type = Datatype.BOOL)
    public final Boolean cartoon;

    /**
     * Message is Serializable; a fixed UID keeps Java deserialization from depending on the
     * computed default UID, which changes whenever the class's fields change.
     */
    private static final long serialVersionUID = 0L;

    /**
     * Stores the 23 values as given, with no required-field check and no unknown fields, so a
     * message built here can hold a null type. The argument order follows tags 1 to 23 and must
     * stay aligned with the call in the Builder constructor below.
     */
    public GroupMessageNotify(Long gid, Long fromuid, String fromnickname, String fromavatar,
                              Long touid, Long msgsrvtime, Long msgid, Integer type,
                              ByteString data, Long pushid, Long pushserver, GroupFullInfoPB groupFullInfo,
                              Long rsaversion, ByteString crypaeskey, Integer origdatalen,
                              Long eccversion, ByteString publickey, String aesivkey,
                              String groupname, Boolean pushmute, Boolean isVip, ByteString relatemsg, Boolean cartoon) {

        this.gid = gid;
        this.fromuid = fromuid;
        this.fromnickname = fromnickname;
        this.fromavatar = fromavatar;
        this.touid = touid;
        this.msgsrvtime = msgsrvtime;
        this.msgid = msgid;
        this.type = type;
        this.data = data;
        this.pushid = pushid;
        this.pushserver = pushserver;
        this.groupFullInfo = groupFullInfo;
        this.rsaversion = rsaversion;
        this.crypaeskey = crypaeskey;
        this.origdatalen = origdatalen;
        this.eccversion = eccversion;
        this.publickey = publickey;
        this.aesivkey = aesivkey;
        this.groupname = groupname;
        this.pushmute = pushmute;
        this.isVip = isVip;
        this.relatemsg = relatemsg;
        this.cartoon = cartoon;
    }

    /**
     * Only build() reaches this constructor, after checkRequiredFields has passed; setBuilder then
     * copies the Builder's unknown fields, so tags the decoder did not recognize are kept and
     * written out again on encoding.
     */
    private GroupMessageNotify(Builder builder) {
        this(builder.gid, builder.fromuid, builder.fromnickname, builder.fromavatar, builder.touid,
                builder.msgsrvtime, builder.msgid, builder.type, builder.data, builder.pushid,
                builder.pushserver, builder.groupFullInfo, builder.rsaversion, builder.crypaeskey,
                builder.origdatalen, builder.eccversion, builder.publickey, builder.aesivkey,
                builder.groupname, builder.pushmute, builder.isVip, builder.relatemsg, builder.cartoon);
        setBuilder(builder);
    }

    /**
     * Two messages are equal only when every one of the 23 fields matches, compared with Message's
     * null-safe equals helper, so two nulls match but null and a default such as 0L do not.
     * Because the class is final, the instanceof test amounts to an exact-type test; unknown
     * fields are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GroupMessageNotify)) return false;
        GroupMessageNotify other = (GroupMessageNotify) o;
        return equals(gid, other.gid) &&
                equals(fromuid, other.fromuid) &&
                equals(fromnickname, other.fromnickname) &&
                equals(fromavatar, other.fromavatar) &&
                equals(touid, other.touid) &&
                equals(msgsrvtime, other.msgsrvtime) &&
                equals(msgid, other.msgid) &&
                equals(type, other.type) &&
                equals(data, other.data) &&
                equals(pushid, other.pushid) &&
                equals(pushserver, other.pushserver) &&
                equals(groupFullInfo, other.groupFullInfo) &&
                equals(rsaversion, other.rsaversion) &&
                equals(crypaeskey, other.crypaeskey) &&
                equals(origdatalen, other.origdatalen) &&
                equals(eccversion, other.eccversion) &&
                equals(publickey, other.publickey) &&
                equals(aesivkey, other.aesivkey) &&
                equals(groupname, other.groupname) &&
                equals(pushmute, other.pushmute) &&
                equals(isVip, other.isVip) &&
                equals(relatemsg, other.relatemsg) &&
                equals(cartoon, other.cartoon);
    }

    /**
     * Computes a 37-based rolling hash over the fields in tag order, using 0 for null, and caches
     * it in the inherited hashCode field. Zero doubles as not yet computed, so a message whose
     * hash really is 0, for example one with all fields null, recomputes it on every call. Keep
     * this field list in step with equals when fields change.
     */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = gid != null ? gid.hashCode() : 0;
            result = result * 37 + (fromuid != null ? fromuid.hashCode() : 0);
            result = result * 37 + (fromnickname != null ? fromnickname.hashCode() : 0);
            result = result * 37 + (fromavatar != null ? fromavatar.hashCode() : 0);
            result = result * 37 + (touid != null ? touid.hashCode() : 0);
            result = result * 37 + (msgsrvtime != null ? msgsrvtime.hashCode() : 0);
            result = result * 37 + (msgid != null ? msgid.hashCode() : 0);
            result = result * 37 + (type != null ? type.hashCode() : 0);
            result = result * 37 + (data != null ? data.hashCode() : 0);
            result = result * 37 + (pushid != null ? pushid.hashCode() : 0);
            result = result * 37 + (pushserver != null ? pushserver.hashCode() : 0);
            result = result * 37 + (groupFullInfo != null ? groupFullInfo.hashCode() : 0);
            result = result * 37 + (rsaversion != null ? rsaversion.hashCode() : 0);
            result = result * 37 + (crypaeskey != null ? crypaeskey.hashCode() : 0);
            result = result * 37 + (origdatalen != null ? origdatalen.hashCode() : 0);
            result = result * 37 + (eccversion != null ? eccversion.hashCode() : 0);
            result = result * 37 + (publickey != null ? publickey.hashCode() : 0);
            result = result * 37 + (aesivkey != null ? aesivkey.hashCode() : 0);
            result = result * 37 + (groupname != null ? groupname.hashCode() : 0);
            result = result * 37 + (pushmute != null ? pushmute.hashCode() : 0);
            result = result * 37 + (isVip != null ? isVip.hashCode() : 0);
            result = result * 37 + (relatemsg != null ? relatemsg.hashCode() : 0);
            result = result * 37 + (cartoon != null ? cartoon.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * Mutable accumulator for a GroupMessageNotify; its public fields mirror the message's fields
     * and start null until set or copied.
     */
    public static final class Builder extends Message.Builder<GroupMessageNotify> {

        public Long gid;
        public Long fromuid;
        public String fromnickname;
        public String fromavatar;
        public Long touid;
        public Long msgsrvtime;
        public Long msgid;
        public Integer type;
        public ByteString data;
        public Long pushid;
        public Long pushserver;
        public GroupFullInfoPB groupFullInfo;
        public Long rsaversion;
        public ByteString crypaeskey;
        public Integer origdatalen;
        public Long eccversion;
        public ByteString publickey;
        public String aesivkey;
        public String groupname;
        public Boolean pushmute;
        public Boolean isVip;
        public ByteString relatemsg;
        public Boolean cartoon;

        public Builder() {
        }

        /**
         * Starts from an existing message: super(message) takes its unknown fields, then each of
         * the 23 field references is copied, so changing one field and calling build() yields an
         * edited copy. A null message leaves everything null, just as the no-argument constructor
         * does.
         */
        public Builder(GroupMessageNotify message) {
            super(message);
            if (message == null) return;
            gid = message.gid;
            fromuid = message.fromuid;
            fromnickname = message.fromnickname;
            fromavatar = message.fromavatar;
            touid = message.touid;
            msgsrvtime = message.msgsrvtime;
            msgid = message.msgid;
            type = message.type;
            data = message.data;
            pushid = message.pushid;
            pushserver = message.pushserver;
            groupFullInfo = message.groupFullInfo;
            rsaversion = message.rsaversion;
            crypaeskey = message.crypaeskey;
            origdatalen = message.origdatalen;
            eccversion = message.eccversion;
            publickey = message.publickey;
            aesivkey = message.aesivkey;
            groupname = message.groupname;
            pushmute = message.pushmute;
            isVip = message.isVip;
            relatemsg = message.relatemsg;
            cartoon = message.cartoon;
        }

        /**
         * Each setter overwrites one field and returns this for chaining; passing null clears the
         * field, which for type makes build() fail.
         */
        public Builder gid(Long gid) {
            this.gid = gid;
            return this;
        }

        public Builder fromuid(Long fromuid) {
            this.fromuid = fromuid;
            return this;
        }

        public Builder fromnickname(String fromnickname) {
            this.fromnickname = fromnickname;
            return this;
        }

        public Builder fromavatar(String fromavatar) {
            this.fromavatar = fromavatar;
            return this;
        }

        public Builder touid(Long touid) {
            this.touid = touid;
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

        public Builder type(Integer type) {
            this.type = type;
            return this;
        }

        public Builder data(ByteString data) {
            this.data = data;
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

        public Builder groupFullInfo(GroupFullInfoPB groupFullInfo) {
            this.groupFullInfo = groupFullInfo;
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

        public Builder groupname(String groupname) {
            this.groupname = groupname;
            return this;
        }

        public Builder pushmute(Boolean pushmute) {
            this.pushmute = pushmute;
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

        /**
         * checkRequiredFields runs first and throws if type is still null, so no
         * GroupMessageNotify is created in that case; otherwise the Builder itself is handed to
         * the private constructor.
         */
        @Override
        public GroupMessageNotify build() {
            checkRequiredFields();
            return new GroupMessageNotify(this);
        }
    }
}
