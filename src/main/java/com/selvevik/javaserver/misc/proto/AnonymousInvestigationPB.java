/*
 * Immutable Wire protobuf message holding a uuid, a uid, a nickname, a description, an integer
 * status, a created value and a link, all REQUIRED. It also holds a repeated list of
 * AnonymousInvestigationReplyPB entries. The reply list is the one field handled differently: the
 * constructor stores it through immutableCopyOf, the Builder setter screens it with checkForNulls,
 * and the Builder's copy constructor takes it through copyOf. build() enforces the required fields
 * before handing the builder to the private constructor.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class AnonymousInvestigationPB extends Message {

    public static final String DEFAULT_UUID = "";
    public static final Long DEFAULT_UID = 0L;
    public static final String DEFAULT_NICKNAME = "";
    public static final String DEFAULT_DESCRIPTION = "";
    public static final Integer DEFAULT_STATUS = 0;
    public static final Long DEFAULT_CREATED = 0L;
    /**
     * A repeated field carries no REQUIRED label, so replies may be absent or empty. This constant
     * gives readers an empty list to use in place of a missing one.
     */
    public static final List<AnonymousInvestigationReplyPB> DEFAULT_REPLIES = Collections.emptyList();
    public static final String DEFAULT_LINK = "";
    private static final long serialVersionUID = 0L;
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.STRING)
    public final String uuid;
    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.UINT64)
    public final Long uid;
    @ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.STRING)
    public final String nickname;
    @ProtoField(label = Label.REQUIRED, tag = 4, type = Datatype.STRING)
    public final String description;
    @ProtoField(label = Label.REQUIRED, tag = 5, type = Datatype.INT32)
    public final Integer status;
    @ProtoField(label = Label.REQUIRED, tag = 6, type = Datatype.UINT64)
    public final Long created;
    /**
     * Each element is a nested message encoded under tag 7 with AnonymousInvestigationReplyPB's
     * own tags inside.
     */
    @ProtoField(label = Label.REPEATED, tag = 7, messageType = AnonymousInvestigationReplyPB.class)
    public final List<AnonymousInvestigationReplyPB> replies;
    @ProtoField(label = Label.REQUIRED, tag = 8, type = Datatype.STRING)
    public final String link;

    public AnonymousInvestigationPB(String uuid, Long uid,
            String nickname, String description, Integer status, Long created,
            List<AnonymousInvestigationReplyPB> replies, String link) {
        this.uuid = uuid;
        this.uid = uid;
        this.nickname = nickname;
        this.description = description;
        this.status = status;
        this.created = created;
        // Unlike every other field, the list passes through the base class's immutableCopyOf
        // helper rather than being assigned directly.
        this.replies = immutableCopyOf(replies);
        this.link = link;
    }

    private AnonymousInvestigationPB(Builder builder) {
        this(builder.uuid, builder.uid, builder.nickname, builder.description,
                builder.status, builder.created, builder.replies, builder.link);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AnonymousInvestigationPB)) {
            return false;
        }
        AnonymousInvestigationPB o = (AnonymousInvestigationPB) other;
        return equals(uuid, o.uuid)
                && equals(uid, o.uid)
                && equals(nickname, o.nickname)
                && equals(description, o.description)
                && equals(status, o.status)
                && equals(created, o.created)
                && equals(replies, o.replies)
                && equals(link, o.link);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = uuid != null ? uuid.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (nickname != null ? nickname.hashCode() : 0);
            result = result * 37 + (description != null ? description.hashCode() : 0);
            result = result * 37 + (status != null ? status.hashCode() : 0);
            result = result * 37 + (created != null ? created.hashCode() : 0);
            // A null reply list contributes 1, whereas null contributes 0 for every other field.
            // An empty list's List.hashCode is also 1, so a null list and an empty list hash the
            // same.
            result = result * 37 + (replies != null ? replies.hashCode() : 1);
            result = result * 37 + (link != null ? link.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<AnonymousInvestigationPB> {

        public String uuid;
        public Long uid;
        public String nickname;
        public String description;
        public Integer status;
        public Long created;
        public List<AnonymousInvestigationReplyPB> replies;
        public String link;

        public Builder() {
        }

        public Builder(AnonymousInvestigationPB message) {
            super(message);
            if (message == null) {
                return;
            }
            this.uuid = message.uuid;
            this.uid = message.uid;
            this.nickname = message.nickname;
            this.description = message.description;
            this.status = message.status;
            this.created = message.created;
            // The builder takes the list through the copyOf helper instead of assigning the
            // message's list directly.
            this.replies = copyOf(message.replies);
            this.link = message.link;
        }

        public Builder uuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder nickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder status(Integer status) {
            this.status = status;
            return this;
        }

        public Builder created(Long created) {
            this.created = created;
            return this;
        }

        /**
         * checkForNulls rejects a list that contains null elements, so bad entries fail at this
         * setter rather than later.
         */
        public Builder replies(List<AnonymousInvestigationReplyPB> replies) {
            this.replies = checkForNulls(replies);
            return this;
        }

        public Builder link(String link) {
            this.link = link;
            return this;
        }

        /**
         * The check covers the seven REQUIRED fields. replies is REPEATED rather than REQUIRED, so
         * build() succeeds with no replies set.
         */
        @Override
        public AnonymousInvestigationPB build() {
            checkRequiredFields();
            return new AnonymousInvestigationPB(this);
        }
    }
}
