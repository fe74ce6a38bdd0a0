/*
 * Immutable Wire message for a single notification, with four REQUIRED fields (partuid,
 * msgsrvtime, msgid and sessiontype, tags 2 to 5) and four optional ones (touid, an opaque data
 * byte payload, sessionid and status). A Builder collects the values, build() enforces the four
 * required fields, and the private constructor passes them to the public tag-ordered constructor
 * before handing the builder to the base class. MessageBatchNotifyPB holds lists of these
 * messages. equals and hashCode visit all eight fields in tag order, and the hash is cached after
 * it is first computed.
 */
package com.selvevik.javaserver.immsgntf.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class MessageNtfPB extends Message {
    private static final long serialVersionUID = 0;
    /**
     * The constructors do not substitute these defaults, so any field left unset stays null.
     */
    public static final ByteString DEFAULT_DATA = ByteString.EMPTY;
    public static final Long DEFAULT_MSGID = Long.valueOf(0);
    public static final Long DEFAULT_MSGSRVTIME = Long.valueOf(0);
    public static final Long DEFAULT_PARTUID = Long.valueOf(0);
    public static final Long DEFAULT_SESSIONID = Long.valueOf(0);
    public static final Integer DEFAULT_SESSIONTYPE = Integer.valueOf(0);
    public static final Integer DEFAULT_STATUS = Integer.valueOf(0);
    public static final Long DEFAULT_TOUID = Long.valueOf(0);
    /**
     * Fields are declared alphabetically, which has nothing to do with their tags; the tag numbers
     * set the wire layout and the order of the public constructor's parameters.
     */
    @ProtoField(tag = 6, type = Datatype.BYTES)
    public final ByteString data;
    @ProtoField(label = Label.REQUIRED, tag = 4, type = Datatype.UINT64)
    public final Long msgid;
    @ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.UINT64)
    public final Long msgsrvtime;
    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.UINT64)
    public final Long partuid;
    @ProtoField(tag = 7, type = Datatype.UINT64)
    public final Long sessionid;
    @ProtoField(label = Label.REQUIRED, tag = 5, type = Datatype.INT32)
    public final Integer sessiontype;
    @ProtoField(tag = 8, type = Datatype.INT32)
    public final Integer status;
    @ProtoField(tag = 1, type = Datatype.UINT64)
    public final Long touid;

    public static final class Builder extends com.squareup.wire.Message.Builder<MessageNtfPB> {
        public ByteString data;
        public Long msgid;
        public Long msgsrvtime;
        public Long partuid;
        public Long sessionid;
        public Integer sessiontype;
        public Integer status;
        public Long touid;

        public Builder() {
        }

        /**
         * Copying an existing message into a builder lets a caller change a few fields and build a
         * new message; passing null leaves every builder field null.
         */
        public Builder(MessageNtfPB message) {
            super(message);
            if (message != null) {
                this.touid = message.touid;
                this.partuid = message.partuid;
                this.msgsrvtime = message.msgsrvtime;
                this.msgid = message.msgid;
                this.sessiontype = message.sessiontype;
                this.data = message.data;
                this.sessionid = message.sessionid;
                this.status = message.status;
            }
        }

        public Builder touid(Long touid) {
            this.touid = touid;
            return this;
        }

        public Builder partuid(Long partuid) {
            this.partuid = partuid;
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

        public Builder sessiontype(Integer sessiontype) {
            this.sessiontype = sessiontype;
            return this;
        }

        public Builder data(ByteString data) {
            this.data = data;
            return this;
        }

        public Builder sessionid(Long sessionid) {
            this.sessionid = sessionid;
            return this;
        }

        public Builder status(Integer status) {
            this.status = status;
            return this;
        }

        public MessageNtfPB build() {
            // Throws unless partuid, msgsrvtime, msgid and sessiontype are all non-null; touid,
            // data, sessionid and status may be left unset.
            checkRequiredFields();
            return new MessageNtfPB(this);
        }
    }

    /**
     * Parameters follow tag order 1 to 8; this constructor runs no required-field check, so it
     * accepts nulls in the required fields.
     */
    public MessageNtfPB(Long touid, Long partuid, Long msgsrvtime, Long msgid, Integer sessiontype, ByteString data, Long sessionid, Integer status) {
        this.touid = touid;
        this.partuid = partuid;
        this.msgsrvtime = msgsrvtime;
        this.msgid = msgid;
        this.sessiontype = sessiontype;
        this.data = data;
        this.sessionid = sessionid;
        this.status = status;
    }

    private MessageNtfPB(Builder builder) {
        this(builder.touid, builder.partuid, builder.msgsrvtime, builder.msgid, builder.sessiontype, builder.data, builder.sessionid, builder.status);
        setBuilder(builder);
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof MessageNtfPB)) {
            return false;
        }
        MessageNtfPB o = (MessageNtfPB) obj;
        // data is compared by ByteString equality, which compares content, so two payloads with
        // the same bytes are equal.
        return equals(this.touid, o.touid) && equals(this.partuid, o.partuid) && equals(this.msgsrvtime, o.msgsrvtime) && equals(this.msgid, o.msgid) && equals(this.sessiontype, o.sessiontype) && equals(this.data, o.data) && equals(this.sessionid, o.sessionid) && equals(this.status, o.status);
    }

    public int hashCode() {
        int result = this.hashCode;
        // A cached 0 means not yet computed, so a hash that works out to 0 is recomputed on every
        // call.
        if (result == 0) {
            int i;
            int i2;
            // Fields are folded in tag order as acc = acc*37 + fieldHash, with null as 0 and int
            // arithmetic wrapping on overflow. Example with only partuid 1, msgsrvtime 0 and msgid
            // 1 set: 0*37 = 0, then (0+1)*37 = 37, then (37+0)*37 = 1369, then (1369+1)*37 =
            // 50690; later fields keep multiplying by 37 until the int wraps, which can make the
            // result negative.
            int hashCode = (this.touid != null ? this.touid.hashCode() : 0) * 37;
            if (this.partuid != null) {
                i = this.partuid.hashCode();
            } else {
                i = 0;
            }
            hashCode = (hashCode + i) * 37;
            if (this.msgsrvtime != null) {
                i = this.msgsrvtime.hashCode();
            } else {
                i = 0;
            }
            hashCode = (hashCode + i) * 37;
            if (this.msgid != null) {
                i = this.msgid.hashCode();
            } else {
                i = 0;
            }
            hashCode = (hashCode + i) * 37;
            if (this.sessiontype != null) {
                i = this.sessiontype.hashCode();
            } else {
                i = 0;
            }
            // This line folds in sessiontype and data in one step, so the factor 37 is still
            // applied once per field.
            hashCode = (((hashCode + i) * 37) + (this.data != null ? this.data.hashCode() : 0)) * 37;
            if (this.sessionid != null) {
                i2 = this.sessionid.hashCode();
            } else {
                i2 = 0;
            }
            i = (hashCode + i2) * 37;
            if (this.status != null) {
                i2 = this.status.hashCode();
            } else {
                i2 = 0;
            }
            result = i + i2;
            this.hashCode = result;
        }
        return result;
    }
}
