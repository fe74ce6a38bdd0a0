package com.selvevik.javaserver.groupchat.proto;

import java.util.Collections;
import java.util.List;

final public class GroupVoipInviteMemberResponse extends com.squareup.wire.Message
{
    private static final long serialVersionUID = 0L;
    /**
     * None of the constructors or setters apply these DEFAULT_ values. An unset optional field
     * stays null, so a reader must fall back to the matching constant itself.
     */
    public static final Integer DEFAULT_RET = Integer.valueOf(0);
    public static final String DEFAULT_ROOMID = "";
    public static final List<Long> DEFAULT_BLOCKUID = Collections.emptyList();
    public static final String DEFAULT_VENDORKEY = "";
    public static final List<Long> DEFAULT_NOTSUPPORTUID = Collections.emptyList();
    public static final String DEFAULT_AESKEY = "";
    public static final String DEFAULT_SIGNKEY = "";
    public static final Integer DEFAULT_WIDTH = Integer.valueOf(0);
    public static final Integer DEFAULT_HEIGHT = Integer.valueOf(0);
    public static final Integer DEFAULT_MAXBITES = Integer.valueOf(0);
    public static final Integer DEFAULT_VIDEOPROFILE = Integer.valueOf(0);

    /**
     * ret is the only REQUIRED field, so build() accepts a Builder in which just ret is set.
     */
    @com.squareup.wire.ProtoField(type = com.squareup.wire.Message.Datatype.INT32, tag = 1, label = com.squareup.wire.Message.Label.REQUIRED)
    final public Integer ret;

    @com.squareup.wire.ProtoField(type = com.squareup.wire.Message.Datatype.STRING, tag = 2)
    final public String roomid;

    /**
     * This and notSupportUid are REPEATED UINT64 lists. Ids above 2^63−1 would appear as negative
     * Longs.
     */
    @com.squareup.wire.ProtoField(type = com.squareup.wire.Message.Datatype.UINT64, tag = 3, label = com.squareup.wire.Message.Label.REPEATED)
    final public List<Long> /* List<Long> */ blockUid;

    @com.squareup.wire.ProtoField(type = com.squareup.wire.Message.Datatype.STRING, tag = 4)
    final public String vendorkey;

    @com.squareup.wire.ProtoField(type = com.squareup.wire.Message.Datatype.UINT64, tag = 5, label = com.squareup.wire.Message.Label.REPEATED)
    final public List<Long> /* List<Long> */ notSupportUid;

    @com.squareup.wire.ProtoField(type = com.squareup.wire.Message.Datatype.STRING, tag = 6)
    final public String aeskey;

    @com.squareup.wire.ProtoField(type = com.squareup.wire.Message.Datatype.STRING, tag = 7)
    final public String signkey;

    @com.squareup.wire.ProtoField(type = com.squareup.wire.Message.Datatype.INT32, tag = 8)
    final public Integer width;

    @com.squareup.wire.ProtoField(type = com.squareup.wire.Message.Datatype.INT32, tag = 9)
    final public Integer height;

    @com.squareup.wire.ProtoField(type = com.squareup.wire.Message.Datatype.INT32, tag = 10)
    final public Integer maxbites;

    /**
     * Tag 11 has no Datatype, which makes it a nested message field typed by GroupFullInfoPB. Its
     * reference is shared, not copied.
     */
    @com.squareup.wire.ProtoField(tag = 11)
    final public GroupFullInfoPB groupFullInfo;

    @com.squareup.wire.ProtoField(type = com.squareup.wire.Message.Datatype.INT32, tag = 12)
    final public Integer videoprofile;

    /**
     * This constructor does not check that ret is set; only Builder.build() does.
     */
    public GroupVoipInviteMemberResponse(Integer ret, String roomid, List<Long> blockUid, String vendorkey, List<Long> notSupportUid, String aeskey, String signkey, Integer width, Integer height, Integer maxbites, GroupFullInfoPB groupFullInfo, Integer videoprofile)
    {
        this.ret = ret;
        this.roomid = roomid;
        this.blockUid = immutableCopyOf(blockUid);
        this.vendorkey = vendorkey;
        this.notSupportUid = immutableCopyOf(notSupportUid);
        this.aeskey = aeskey;
        this.signkey = signkey;
        this.width = width;
        this.height = height;
        this.maxbites = maxbites;
        this.groupFullInfo = groupFullInfo;
        this.videoprofile = videoprofile;
    }

    private GroupVoipInviteMemberResponse(Builder builder)
    {
        // Arguments are passed by position, and roomid, vendorkey, aeskey and signkey are all
        // Strings, as are width, height and maxbites all Integers. Swapping two of them would
        // compile without error. Any added field must be updated here, in the public constructor,
        // equals, hashCode and the Builder copy constructor together.
        this(builder.ret, builder.roomid, builder.blockUid, builder.vendorkey, builder.notSupportUid, builder.aeskey, builder.signkey, builder.width, builder.height, builder.maxbites, builder.groupFullInfo, builder.videoprofile);
        setBuilder(builder);
    }

    @Override public boolean equals(Object o)
    {
        if (o == this) return true;
        if (!(o instanceof GroupVoipInviteMemberResponse)) return false;
        GroupVoipInviteMemberResponse o2 = (GroupVoipInviteMemberResponse) o;
        // Because the class is final, the instanceof check above matches only this exact type.
        // Each field is then compared through the base-class equals(Object,Object) helper, in
        // declaration order.
        return equals(ret, o2.ret)
                && equals(roomid, o2.roomid)
                && equals(blockUid, o2.blockUid)
                && equals(vendorkey, o2.vendorkey)
                && equals(notSupportUid, o2.notSupportUid)
                && equals(aeskey, o2.aeskey)
                && equals(signkey, o2.signkey)
                && equals(width, o2.width)
                && equals(height, o2.height)
                && equals(maxbites, o2.maxbites)
                && equals(groupFullInfo, o2.groupFullInfo)
                && equals(videoprofile, o2.videoprofile);
    }

    @Override public int hashCode()
    {
        // The cached value is reused only when it is non-zero. Example: ret=0, both lists empty
        // and all else null gives 0, 0, then 1 (blockUid), 37, then 1370 (notSupportUid), and then
        // 1370 times 37 for each of the seven remaining null fields.
        int result = hashCode;
        if (result == 0)
        {
            result = ret != null ? ret.hashCode() : 0;
            result = result * 37 + (roomid != null ? roomid.hashCode() : 0);
            result = result * 37 + (blockUid != null ? blockUid.hashCode() : 1);
            result = result * 37 + (vendorkey != null ? vendorkey.hashCode() : 0);
            result = result * 37 + (notSupportUid != null ? notSupportUid.hashCode() : 1);
            result = result * 37 + (aeskey != null ? aeskey.hashCode() : 0);
            result = result * 37 + (signkey != null ? signkey.hashCode() : 0);
            result = result * 37 + (width != null ? width.hashCode() : 0);
            result = result * 37 + (height != null ? height.hashCode() : 0);
            result = result * 37 + (maxbites != null ? maxbites.hashCode() : 0);
            result = result * 37 + (groupFullInfo != null ? groupFullInfo.hashCode() : 0);
            result = result * 37 + (videoprofile != null ? videoprofile.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    final public static class Builder extends com.squareup.wire.Message.Builder<GroupVoipInviteMemberResponse>
    {
        public Integer ret;
        public String roomid;
        public List<Long> /* List<Long> */ blockUid;
        public String vendorkey;
        public List<Long> /* List<Long> */ notSupportUid;
        public String aeskey;
        public String signkey;
        public Integer width;
        public Integer height;
        public Integer maxbites;
        public GroupFullInfoPB groupFullInfo;
        public Integer videoprofile;

        public Builder() {}

        public Builder(GroupVoipInviteMemberResponse message)
        {
            super(message);
            // super(message) is called before this guard, so a null message leaves every field
            // null, as the no-arg constructor does.
            if (message == null) return;
            this.ret = message.ret;
            this.roomid = message.roomid;
            this.blockUid = copyOf(message.blockUid);
            this.vendorkey = message.vendorkey;
            this.notSupportUid = copyOf(message.notSupportUid);
            this.aeskey = message.aeskey;
            this.signkey = message.signkey;
            this.width = message.width;
            this.height = message.height;
            this.maxbites = message.maxbites;
            this.groupFullInfo = message.groupFullInfo;
            this.videoprofile = message.videoprofile;
        }

        public Builder ret(Integer ret)
        {
            this.ret = ret;
            return this;
        }

        public Builder roomid(String roomid)
        {
            this.roomid = roomid;
            return this;
        }

        public Builder blockUid(List<Long> blockUid)
        {
            this.blockUid = checkForNulls(blockUid);
            return this;
        }

        public Builder vendorkey(String vendorkey)
        {
            this.vendorkey = vendorkey;
            return this;
        }

        public Builder notSupportUid(List<Long> notSupportUid)
        {
            this.notSupportUid = checkForNulls(notSupportUid);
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

        public Builder groupFullInfo(GroupFullInfoPB groupFullInfo)
        {
            this.groupFullInfo = groupFullInfo;
            return this;
        }

        public Builder videoprofile(Integer videoprofile)
        {
            this.videoprofile = videoprofile;
            return this;
        }

        @Override public GroupVoipInviteMemberResponse build()
        {
            // Only ret is checked here. Every other field may be absent when build() returns.
            checkRequiredFields();
            return new GroupVoipInviteMemberResponse(this);
        }
    }
}
