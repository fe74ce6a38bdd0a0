/*
 * Holds an immutable Wire protobuf message of eighteen fields, tags 1 to 18, with gid as the only
 * REQUIRED one. Callers fill a Builder field by field. build() checks the required fields and then
 * passes the builder to the private constructor, which assigns every field through the public
 * constructor and then registers the builder with the Message base class. equals compares all
 * eighteen fields. hashCode combines them once and caches the result in the inherited hashCode
 * field. To change a value, start a new Builder from an existing message and build again.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GroupInfoPB extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Nothing in this class reads these DEFAULT_ constants. The constructor and Builder leave an
     * unset field null, so code that wants a fallback has to apply the matching constant itself.
     */
    public static final Long DEFAULT_GID = 0L;
    public static final String DEFAULT_NAME = "";
    public static final Long DEFAULT_CREATOR = 0L;
    public static final String DEFAULT_AVATAR = "";
    public static final Boolean DEFAULT_SILENT = false;
    public static final Long DEFAULT_UPDATE = 0L;
    /**
     * Collections.emptyList() is immutable, so callers cannot add to this shared default.
     */
    public static final List<Long> DEFAULT_MANAGER = Collections.emptyList();
    public static final Integer DEFAULT_TYPE = 0;
    public static final Integer DEFAULT_MEMBERCOUNT = 0;
    public static final Integer DEFAULT_CATEGORY = 0;
    public static final SocialGroupTag DEFAULT_TAG = SocialGroupTag.MakeFriends;
    public static final String DEFAULT_LANGUAGECODE = "";
    public static final String DEFAULT_DESCRIPTION = "";
    public static final Integer DEFAULT_AUDITSTATUS = 0;
    public static final String DEFAULT_REJECTREASON = "";
    public static final Integer DEFAULT_MAXCOUNT = 0;
    public static final Boolean DEFAULT_JOINAPPROVAL = false;
    public static final String DEFAULT_LINK = "";
    /**
     * gid is encoded as UINT64 but held in a signed Long, so a value above Long.MAX_VALUE reads
     * back as a negative number.
     */
    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.UINT64)
    public final Long gid;

    @ProtoField(label = Message.Label.OPTIONAL, tag = 2, type = Message.Datatype.STRING)
    public final String name;

    @ProtoField(label = Message.Label.OPTIONAL, tag = 3, type = Message.Datatype.UINT64)
    public final Long creator;

    @ProtoField(label = Message.Label.OPTIONAL, tag = 4, type = Message.Datatype.STRING)
    public final String avatar;

    @ProtoField(label = Message.Label.OPTIONAL, tag = 5, type = Message.Datatype.BOOL)
    public final Boolean silent;

    @ProtoField(label = Message.Label.OPTIONAL, tag = 6, type = Message.Datatype.UINT64)
    public final Long update;

    /**
     * This is the only repeated field. Each element is one UINT64 under tag 7, and list order is
     * kept.
     */
    @ProtoField(label = Message.Label.REPEATED, tag = 7, type = Message.Datatype.UINT64)
    public final List<Long> manager;

    @ProtoField(label = Message.Label.OPTIONAL, tag = 8, type = Message.Datatype.INT32)
    public final Integer type;

    @ProtoField(label = Message.Label.OPTIONAL, tag = 9, type = Message.Datatype.INT32)
    public final Integer membercount;

    @ProtoField(label = Message.Label.OPTIONAL, tag = 10, type = Message.Datatype.INT32)
    public final Integer category;

    /**
     * The field is named tag, but the annotation's tag attribute is its wire number, 11; the two
     * are unrelated.
     */
    @ProtoField(label = Message.Label.OPTIONAL, tag = 11, type = Message.Datatype.ENUM)
    public final SocialGroupTag tag;

    @ProtoField(label = Message.Label.OPTIONAL, tag = 12, type = Message.Datatype.STRING)
    public final String languagecode;

    @ProtoField(label = Message.Label.OPTIONAL, tag = 13, type = Message.Datatype.STRING)
    public final String description;

    @ProtoField(label = Message.Label.OPTIONAL, tag = 14, type = Message.Datatype.INT32)
    public final Integer auditStatus;

    @ProtoField(label = Message.Label.OPTIONAL, tag = 15, type = Message.Datatype.STRING)
    public final String rejectReason;

    @ProtoField(label = Message.Label.OPTIONAL, tag = 16, type = Message.Datatype.INT32)
    public final Integer maxCount;

    @ProtoField(label = Message.Label.OPTIONAL, tag = 17, type = Message.Datatype.BOOL)
    public final Boolean joinApproval;

    @ProtoField(label = Message.Label.OPTIONAL, tag = 18, type = Message.Datatype.STRING)
    public final String link;

    /**
     * Assigns each argument as given, with no null checks, so a message made directly here skips
     * the required-field check that Builder.build performs. Only manager goes through
     * immutableCopyOf instead of being stored directly.
     */
    public GroupInfoPB(Long gid, String name, Long creator, String avatar, Boolean silent, Long update, List<Long> manager, Integer type, Integer membercount, Integer category, SocialGroupTag tag, String languagecode, String description, Integer auditStatus, String rejectReason, Integer maxCount, Boolean joinApproval, String link) {
        this.gid = gid;
        this.name = name;
        this.creator = creator;
        this.avatar = avatar;
        this.silent = silent;
        this.update = update;
        this.manager = immutableCopyOf(manager);
        this.type = type;
        this.membercount = membercount;
        this.category = category;
        this.tag = tag;
        this.languagecode = languagecode;
        this.description = description;
        this.auditStatus = auditStatus;
        this.rejectReason = rejectReason;
        this.maxCount = maxCount;
        this.joinApproval = joinApproval;
        this.link = link;
    }

    /**
     * Reached only from Builder.build. setBuilder runs after the public constructor, so the base
     * class gets the builder once every field is set.
     */
    private GroupInfoPB(Builder builder) {
        this(builder.gid, builder.name, builder.creator, builder.avatar, builder.silent, builder.update, builder.manager, builder.type, builder.membercount, builder.category, builder.tag, builder.languagecode, builder.description, builder.auditStatus, builder.rejectReason, builder.maxCount, builder.joinApproval, builder.link);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GroupInfoPB)) return false;
        GroupInfoPB o = (GroupInfoPB) other;
        // After the identity and type checks, fields are compared in declaration order with the
        // inherited null-aware equals helper, and the chain stops at the first difference.
        return equals(gid, o.gid)
                && equals(name, o.name)
                && equals(creator, o.creator)
                && equals(avatar, o.avatar)
                && equals(silent, o.silent)
                && equals(update, o.update)
                && equals(manager, o.manager)
                && equals(type, o.type)
                && equals(membercount, o.membercount)
                && equals(category, o.category)
                && equals(tag, o.tag)
                && equals(languagecode, o.languagecode)
                && equals(description, o.description)
                && equals(auditStatus, o.auditStatus)
                && equals(rejectReason, o.rejectReason)
                && equals(maxCount, o.maxCount)
                && equals(joinApproval, o.joinApproval)
                && equals(link, o.link);
    }

    @Override
    public int hashCode() {
        // The cache lives in the inherited hashCode field, where 0 means not yet computed. A
        // message whose combined hash really is 0 is recomputed on every call and gets the same
        // answer each time.
        int result = hashCode;
        if (result == 0) {
            // Each step multiplies the running value by 37 and adds the next field's hash, and int
            // overflow wraps silently. Example: gid 5 gives 5 here, and a null name then gives
            // 5*37+0 = 185.
            result = (gid != null ? gid.hashCode() : 0);
            result = result * 37 + (name != null ? name.hashCode() : 0);
            result = result * 37 + (creator != null ? creator.hashCode() : 0);
            result = result * 37 + (avatar != null ? avatar.hashCode() : 0);
            result = result * 37 + (silent != null ? silent.hashCode() : 0);
            result = result * 37 + (update != null ? update.hashCode() : 0);
            // A null manager adds 1 rather than 0. An empty list's own hashCode is also 1, so null
            // and empty manager hash alike.
            result = result * 37 + (manager != null ? manager.hashCode() : 1);
            result = result * 37 + (type != null ? type.hashCode() : 0);
            result = result * 37 + (membercount != null ? membercount.hashCode() : 0);
            result = result * 37 + (category != null ? category.hashCode() : 0);
            result = result * 37 + (tag != null ? tag.hashCode() : 0);
            result = result * 37 + (languagecode != null ? languagecode.hashCode() : 0);
            result = result * 37 + (description != null ? description.hashCode() : 0);
            result = result * 37 + (auditStatus != null ? auditStatus.hashCode() : 0);
            result = result * 37 + (rejectReason != null ? rejectReason.hashCode() : 0);
            result = result * 37 + (maxCount != null ? maxCount.hashCode() : 0);
            result = result * 37 + (joinApproval != null ? joinApproval.hashCode() : 0);
            result = result * 37 + (link != null ? link.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * This is a mutable collector with public fields. Every setter returns this for chaining, and
     * nothing is checked until build().
     */
    public static final class Builder extends Message.Builder<GroupInfoPB> {

        public Long gid;
        public String name;
        public Long creator;
        public String avatar;
        public Boolean silent;
        public Long update;
        public List<Long> manager;
        public Integer type;
        public Integer membercount;
        public Integer category;
        public SocialGroupTag tag;
        public String languagecode;
        public String description;
        public Integer auditStatus;
        public String rejectReason;
        public Integer maxCount;
        public Boolean joinApproval;
        public String link;

        public Builder() {
        }

        /**
         * super(message) runs first. A null message then leaves every field null, the same as the
         * no-arg constructor. manager goes through copyOf, while the other fields are assigned as
         * is.
         */
        public Builder(GroupInfoPB message) {
            super(message);
            if (message == null) return;
            this.gid = message.gid;
            this.name = message.name;
            this.creator = message.creator;
            this.avatar = message.avatar;
            this.silent = message.silent;
            this.update = message.update;
            this.manager = copyOf(message.manager);
            this.type = message.type;
            this.membercount = message.membercount;
            this.category = message.category;
            this.tag = message.tag;
            this.languagecode = message.languagecode;
            this.description = message.description;
            this.auditStatus = message.auditStatus;
            this.rejectReason = message.rejectReason;
            this.maxCount = message.maxCount;
            this.joinApproval = message.joinApproval;
            this.link = message.link;
        }

        public Builder gid(Long gid) {
            this.gid = gid;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder creator(Long creator) {
            this.creator = creator;
            return this;
        }

        public Builder avatar(String avatar) {
            this.avatar = avatar;
            return this;
        }

        public Builder silent(Boolean silent) {
            this.silent = silent;
            return this;
        }

        public Builder update(Long update) {
            this.update = update;
            return this;
        }

        /**
         * This is the only setter here that passes its argument through a helper, checkForNulls,
         * before storing it; the others assign directly.
         */
        public Builder manager(List<Long> manager) {
            this.manager = checkForNulls(manager);
            return this;
        }

        public Builder type(Integer type) {
            this.type = type;
            return this;
        }

        public Builder membercount(Integer membercount) {
            this.membercount = membercount;
            return this;
        }

        public Builder category(Integer category) {
            this.category = category;
            return this;
        }

        public Builder tag(SocialGroupTag tag) {
            this.tag = tag;
            return this;
        }

        public Builder languagecode(String languagecode) {
            this.languagecode = languagecode;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder auditStatus(Integer auditStatus) {
            this.auditStatus = auditStatus;
            return this;
        }

        public Builder rejectReason(String rejectReason) {
            this.rejectReason = rejectReason;
            return this;
        }

        public Builder maxCount(Integer maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public Builder joinApproval(Boolean joinApproval) {
            this.joinApproval = joinApproval;
            return this;
        }

        public Builder link(String link) {
            this.link = link;
            return this;
        }

        @Override
        public GroupInfoPB build() {
            // checkRequiredFields runs before the private constructor, so gid, the one REQUIRED
            // field, is checked before any message is created.
            checkRequiredFields();
            return new GroupInfoPB(this);
        }
    }
}
