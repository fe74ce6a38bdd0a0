/*
 * Holds one group user as an immutable Wire protobuf message: a required uid plus optional
 * nickName, avatar, voipid and isVip. Values come in through the public all-fields constructor or
 * through the nested Builder, whose build() checks the required field before passing itself to the
 * private constructor. equals compares every field, and hashCode folds them together with a
 * multiplier of 37 and caches the result in the hashCode field inherited from Message.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GroupUserPB extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * The constructors copy their arguments as given, so a field left unset stays null instead of
     * taking one of these values.
     */
    public static final Long DEFAULT_UID = 0L;
    public static final String DEFAULT_NICKNAME = "";
    public static final String DEFAULT_AVATAR = "";
    public static final Integer DEFAULT_VOIPID = 0;
    public static final Boolean DEFAULT_ISVIP = false;

    /**
     * The tag numbers, not the field names, identify fields on the wire, so renumbering breaks
     * compatibility with existing peers. A UINT64 held in a Long reads as negative above
     * Long.MAX_VALUE.
     */
    @ProtoField(tag = 1, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long uid;

    @ProtoField(tag = 2, type = Datatype.STRING)
    public final String nickName;

    @ProtoField(tag = 3, type = Datatype.STRING)
    public final String avatar;

    @ProtoField(tag = 4, type = Datatype.INT32)
    public final Integer voipid;

    @ProtoField(tag = 5, type = Datatype.BOOL)
    public final Boolean isVip;

    /**
     * Unlike build(), this constructor runs no required-field check, so it can produce a message
     * whose uid is null.
     */
    public GroupUserPB(Long uid, String nickName, String avatar, Integer voipid, Boolean isVip) {

        this.uid = uid;
        this.nickName = nickName;
        this.avatar = avatar;
        this.voipid = voipid;
        this.isVip = isVip;
    }

    private GroupUserPB(Builder builder) {
        this(builder.uid, builder.nickName, builder.avatar, builder.voipid, builder.isVip);
        // Runs after the delegated constructor has set every field, and hands the builder to the
        // Message base.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this)
            return true;

        if (!(other instanceof GroupUserPB))
            return false;

        GroupUserPB proto = (GroupUserPB) other;

        return equals(uid, proto.uid)
                && equals(nickName, proto.nickName)
                && equals(avatar, proto.avatar)
                && equals(voipid, proto.voipid)
                && equals(isVip, proto.isVip);

    }

    @Override
    public int hashCode() {
        // A cached value of 0 means "not yet computed". A message whose fields all hash to 0, such
        // as one with every field null, is recomputed on each call.
        int result = hashCode;

        if (result == 0) {
            // With uid=5 and every other field null, the hash grows 5, 185, 6845, 253265 and ends
            // at 9370805.
            result = uid != null ? uid.hashCode() : 0;
            result = result * 37 + (nickName != null ? nickName.hashCode() : 0);
            result = result * 37 + (avatar != null ? avatar.hashCode() : 0);
            result = result * 37 + (voipid != null ? voipid.hashCode() : 0);
            result = result * 37 + (isVip != null ? isVip.hashCode() : 0);

            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GroupUserPB> {

        public Long uid;
        public String nickName;
        public String avatar;
        public Integer voipid;
        public Boolean isVip;

        public Builder() {

        }

        public Builder(GroupUserPB message) {
            super(message);

            // Passing null gives an empty builder, the same as the no-argument constructor.
            if (message == null) {
                return;
            }

            this.uid = message.uid;
            this.nickName = message.nickName;
            this.avatar = message.avatar;
            this.voipid = message.voipid;
            this.isVip = message.isVip;

        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder nickName(String nickName) {
            this.nickName = nickName;
            return this;
        }

        public Builder avatar(String avatar) {
            this.avatar = avatar;
            return this;
        }

        public Builder voipid(Integer voipid) {
            this.voipid = voipid;
            return this;
        }

        public Builder isVip(Boolean isVip) {
            this.isVip = isVip;
            return this;
        }

        @Override
        public GroupUserPB build() {
            // Wire's check rejects the builder when uid, the only REQUIRED field, is still null.
            checkRequiredFields();
            return new GroupUserPB(this);
        }
    }

}
