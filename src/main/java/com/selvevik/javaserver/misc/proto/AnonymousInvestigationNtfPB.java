/*
 * Immutable Wire protobuf message with five REQUIRED fields (a uid, a uuid string, content text, a
 * created value and a replyId) plus two optional numbers, pushid and pushserver. Messages come
 * from the public constructor or from a Builder. The Builder's build() enforces the required
 * fields first and then hands itself to the private constructor. Equality and the cached hash
 * cover all seven fields.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AnonymousInvestigationNtfPB extends Message {

    public static final Long DEFAULT_UID = 0L;
    public static final String DEFAULT_UUID = "";
    public static final String DEFAULT_CONTENT = "";
    public static final Long DEFAULT_CREATED = 0L;
    public static final Long DEFAULT_REPLYID = 0L;
    public static final Long DEFAULT_PUSHID = 0L;
    public static final Long DEFAULT_PUSHSERVER = 0L;
    private static final long serialVersionUID = 0L;
    /**
     * Tags 1 to 5 are REQUIRED, and only build() enforces that. The public constructor does no
     * such check, so a message made through it can still hold nulls here.
     */
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.UINT64)
    public final Long uid;
    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.STRING)
    public final String uuid;
    @ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.STRING)
    public final String content;
    @ProtoField(label = Label.REQUIRED, tag = 4, type = Datatype.UINT64)
    public final Long created;
    @ProtoField(label = Label.REQUIRED, tag = 5, type = Datatype.UINT64)
    public final Long replyId;
    /**
     * Optional fields: build() accepts them as null, and they then contribute 0 to the hash.
     */
    @ProtoField(tag = 6, type = Datatype.UINT64)
    public final Long pushid;
    @ProtoField(tag = 7, type = Datatype.UINT64)
    public final Long pushserver;

    /**
     * Arguments are positional and five of them are Long, so swapping uid, created, replyId,
     * pushId or pushserver still compiles. Parameter pushId fills field pushid.
     */
    public AnonymousInvestigationNtfPB(Long uid, String uuid,
            String content, Long created, Long replyId, Long pushId, Long pushserver) {
        this.uid = uid;
        this.uuid = uuid;
        this.content = content;
        this.created = created;
        this.replyId = replyId;
        this.pushid = pushId;
        this.pushserver = pushserver;
    }

    private AnonymousInvestigationNtfPB(Builder builder) {
        this(builder.uid, builder.uuid, builder.content, builder.created,
                builder.replyId, builder.pushid, builder.pushserver);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AnonymousInvestigationNtfPB)) {
            return false;
        }
        AnonymousInvestigationNtfPB o = (AnonymousInvestigationNtfPB) other;
        return equals(uid, o.uid)
                && equals(uuid, o.uuid)
                && equals(content, o.content)
                && equals(created, o.created)
                && equals(replyId, o.replyId)
                && equals(pushid, o.pushid)
                && equals(pushserver, o.pushserver);
    }

    /**
     * Uses the same 37-multiplier scheme, with null counted as 0. For example, every field null
     * except pushserver=2 gives 2. A result of 0 is recomputed on each call instead of being
     * cached.
     */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = uid != null ? uid.hashCode() : 0;
            result = result * 37 + (uuid != null ? uuid.hashCode() : 0);
            result = result * 37 + (content != null ? content.hashCode() : 0);
            result = result * 37 + (created != null ? created.hashCode() : 0);
            result = result * 37 + (replyId != null ? replyId.hashCode() : 0);
            result = result * 37 + (pushid != null ? pushid.hashCode() : 0);
            result = result * 37 + (pushserver != null ? pushserver.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<AnonymousInvestigationNtfPB> {

        public Long uid;
        public String uuid;
        public String content;
        public Long created;
        public Long replyId;
        public Long pushid;
        public Long pushserver;

        public Builder() {
        }

        /**
         * Seeds the builder from an existing message so one field can be changed and rebuilt. A
         * null message leaves all fields null.
         */
        public Builder(AnonymousInvestigationNtfPB message) {
            super(message);
            if (message == null) {
                return;
            }
            this.uid = message.uid;
            this.uuid = message.uuid;
            this.content = message.content;
            this.created = message.created;
            this.replyId = message.replyId;
            this.pushid = message.pushid;
            this.pushserver = message.pushserver;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder uuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder created(Long created) {
            this.created = created;
            return this;
        }

        public Builder replyId(Long replyId) {
            this.replyId = replyId;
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

        /**
         * checkRequiredFields runs before construction, so a missing uid, uuid, content, created
         * or replyId makes build() fail instead of returning a partial message.
         */
        @Override
        public AnonymousInvestigationNtfPB build() {
            checkRequiredFields();
            return new AnonymousInvestigationNtfPB(this);
        }
    }
}
