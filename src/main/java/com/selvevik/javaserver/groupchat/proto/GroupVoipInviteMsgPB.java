package com.selvevik.javaserver.groupchat.proto;

final public class GroupVoipInviteMsgPB extends com.squareup.wire.Message
{
    private static final long serialVersionUID = 0L;
    /**
     * These defaults are never substituted by this class. An unset optional field is stored as
     * null.
     */
    public static final String DEFAULT_ROOMID = "";
    public static final String DEFAULT_VENDORKEY = "";
    public static final String DEFAULT_AESKEY = "";
    public static final String DEFAULT_SIGNKEY = "";
    public static final Integer DEFAULT_WIDTH = Integer.valueOf(0);
    public static final Integer DEFAULT_HEIGHT = Integer.valueOf(0);
    public static final Integer DEFAULT_MAXBITES = Integer.valueOf(0);
    public static final Long DEFAULT_MSGID = Long.valueOf(0);
    public static final Integer DEFAULT_VIDEOPROFILE = Integer.valueOf(0);

    /**
     * operator is a REQUIRED nested message; build() refuses a Builder whose operator is null.
     */
    @com.squareup.wire.ProtoField(tag = 1, label = com.squareup.wire.Message.Label.REQUIRED)
    final public GroupUserPB operator;

    /**
     * roomid is the second REQUIRED field. An empty string passes the required check; only null
     * fails it.
     */
    @com.squareup.wire.ProtoField(type = com.squareup.wire.Message.Datatype.STRING, tag = 2, label = com.squareup.wire.Message.Label.REQUIRED)
    final public String roomid;

    @com.squareup.wire.ProtoField(type = com.squareup.wire.Message.Datatype.STRING, tag = 3)
    final public String vendorkey;

    @com.squareup.wire.ProtoField(type = com.squareup.wire.Message.Datatype.STRING, tag = 4)
    final public String aeskey;

    @com.squareup.wire.ProtoField(type = com.squareup.wire.Message.Datatype.STRING, tag = 5)
    final public String signkey;

    @com.squareup.wire.ProtoField(type = com.squareup.wire.Message.Datatype.INT32, tag = 6)
    final public Integer width;

    @com.squareup.wire.ProtoField(type = com.squareup.wire.Message.Datatype.INT32, tag = 7)
    final public Integer height;

    @com.squareup.wire.ProtoField(type = com.squareup.wire.Message.Datatype.INT32, tag = 8)
    final public Integer maxbites;

    @com.squareup.wire.ProtoField(type = com.squareup.wire.Message.Datatype.UINT64, tag = 9)
    final public Long msgid;

    @com.squareup.wire.ProtoField(type = com.squareup.wire.Message.Datatype.INT32, tag = 10)
    final public Integer videoprofile;

    /**
     * With no repeated fields, every argument is stored by reference. Unlike build(), this public
     * constructor does not enforce the required operator and roomid.
     */
    public GroupVoipInviteMsgPB(GroupUserPB operator, String roomid, String vendorkey, String aeskey, String signkey, Integer width, Integer height, Integer maxbites, Long msgid, Integer videoprofile)
    {
        this.operator = operator;
        this.roomid = roomid;
        this.vendorkey = vendorkey;
        this.aeskey = aeskey;
        this.signkey = signkey;
        this.width = width;
        this.height = height;
        this.maxbites = maxbites;
        this.msgid = msgid;
        this.videoprofile = videoprofile;
    }

    private GroupVoipInviteMsgPB(Builder builder)
    {
        // Parameters are positional: roomid, vendorkey, aeskey and signkey are consecutive
        // Strings, as are width, height and maxbites consecutive Integers. Reordering any of them
        // compiles silently but changes which tag a value is encoded under.
        this(builder.operator, builder.roomid, builder.vendorkey, builder.aeskey, builder.signkey, builder.width, builder.height, builder.maxbites, builder.msgid, builder.videoprofile);
        setBuilder(builder);
    }

    @Override public boolean equals(Object o)
    {
        if (o == this) return true;
        if (!(o instanceof GroupVoipInviteMsgPB)) return false;
        GroupVoipInviteMsgPB o2 = (GroupVoipInviteMsgPB) o;
        // A single differing field, including null versus a value, makes two messages unequal.
        return equals(operator, o2.operator)
                && equals(roomid, o2.roomid)
                && equals(vendorkey, o2.vendorkey)
                && equals(aeskey, o2.aeskey)
                && equals(signkey, o2.signkey)
                && equals(width, o2.width)
                && equals(height, o2.height)
                && equals(maxbites, o2.maxbites)
                && equals(msgid, o2.msgid)
                && equals(videoprofile, o2.videoprofile);
    }

    @Override public int hashCode()
    {
        // A result of 0 is never cached, because 0 is the "not computed" marker. Example: a
        // message with every field null adds only zeros, so its hash stays 0 and is recomputed on
        // every call.
        int result = hashCode;
        if (result == 0)
        {
            result = operator != null ? operator.hashCode() : 0;
            result = result * 37 + (roomid != null ? roomid.hashCode() : 0);
            result = result * 37 + (vendorkey != null ? vendorkey.hashCode() : 0);
            result = result * 37 + (aeskey != null ? aeskey.hashCode() : 0);
            result = result * 37 + (signkey != null ? signkey.hashCode() : 0);
            result = result * 37 + (width != null ? width.hashCode() : 0);
            result = result * 37 + (height != null ? height.hashCode() : 0);
            result = result * 37 + (maxbites != null ? maxbites.hashCode() : 0);
            result = result * 37 + (msgid != null ? msgid.hashCode() : 0);
            result = result * 37 + (videoprofile != null ? videoprofile.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    final public static class Builder extends com.squareup.wire.Message.Builder<GroupVoipInviteMsgPB>
    {
        public GroupUserPB operator;
        public String roomid;
        public String vendorkey;
        public String aeskey;
        public String signkey;
        public Integer width;
        public Integer height;
        public Integer maxbites;
        public Long msgid;
        public Integer videoprofile;

        public Builder() {}

        /**
         * Nested operator and all scalars are shared with the source message. With no lists in the
         * type, nothing goes through copyOf.
         */
        public Builder(GroupVoipInviteMsgPB message)
        {
            super(message);
            if (message == null) return;
            this.operator = message.operator;
            this.roomid = message.roomid;
            this.vendorkey = message.vendorkey;
            this.aeskey = message.aeskey;
            this.signkey = message.signkey;
            this.width = message.width;
            this.height = message.height;
            this.maxbites = message.maxbites;
            this.msgid = message.msgid;
            this.videoprofile = message.videoprofile;
        }

        public Builder operator(GroupUserPB operator)
        {
            this.operator = operator;
            return this;
        }

        public Builder roomid(String roomid)
        {
            this.roomid = roomid;
            return this;
        }

        public Builder vendorkey(String vendorkey)
        {
            this.vendorkey = vendorkey;
            return this;
        }

        public Builder aeskey(String aeskey)
        {
            this.aeskey = aeskey;
            return this;
        }

        public Builder signkey(String signkey)
        {
            this.signkey = signkey;
            return this;
        }

        public Builder width(Integer width)
        {
            this.width = width;
            return this;
        }

        public Builder height(Integer height)
        {
            this.height = height;
            return this;
        }

        public Builder maxbites(Integer maxbites)
        {
            this.maxbites = maxbites;
            return this;
        }

        public Builder msgid(Long msgid)
        {
            this.msgid = msgid;
            return this;
        }

        public Builder videoprofile(Integer videoprofile)
        {
            this.videoprofile = videoprofile;
            return this;
        }

        @Override public GroupVoipInviteMsgPB build()
        {
            // operator and roomid are checked first, so a half-filled Builder produces no message.
            checkRequiredFields();
            return new GroupVoipInviteMsgPB(this);
        }
    }
}
