/*
 * Immutable Wire protobuf message with four REQUIRED fields: a uuid, content text, a created value
 * and a replyId. It serves as the element type of the repeated replies field in
 * AnonymousInvestigationPB. It is built directly or through a Builder whose build() checks the
 * required fields first, and equality and the cached hash cover all four fields.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AnonymousInvestigationReplyPB extends Message {

    public static final String DEFAULT_UUID = "";
    public static final String DEFAULT_CONTENT = "";
    public static final Long DEFAULT_CREATED = 0L;
    public static final Long DEFAULT_REPLYID = 0L;
    private static final long serialVersionUID = 0L;
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.STRING)
    public final String uuid;
    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.STRING)
    public final String content;
    /**
     * UINT64 values are held in a signed Long, so anything above Long.MAX_VALUE appears negative
     * in Java.
     */
    @ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.UINT64)
    public final Long created;
    @ProtoField(label = Label.REQUIRED, tag = 4, type = Datatype.UINT64)
    public final Long replyId;

    /**
     * This constructor skips the required-field check that build() performs, so callers passing
     * null here get a message that the Builder would refuse.
     */
    public AnonymousInvestigationReplyPB(String uuid,
            String content, Long created, Long replyId) {
        this.uuid = uuid;
        this.content = content;
        this.created = created;
        this.replyId = replyId;
    }

    private AnonymousInvestigationReplyPB(Builder builder) {
        this(builder.uuid, builder.content, builder.created, builder.replyId);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AnonymousInvestigationReplyPB)) {
            return false;
        }
        AnonymousInvestigationReplyPB o = (AnonymousInvestigationReplyPB) other;
        return equals(uuid, o.uuid)
                && equals(content, o.content)
                && equals(created, o.created)
                && equals(replyId, o.replyId);
    }

    /**
     * Uses the 37-multiplier scheme in declaration order with null counted as 0. For example, only
     * replyId=5 set gives 0, 0, 0, then 0*37+5 = 5. A zero result is never cached.
     */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = uuid != null ? uuid.hashCode() : 0;
            result = result * 37 + (content != null ? content.hashCode() : 0);
            result = result * 37 + (created != null ? created.hashCode() : 0);
            result = result * 37 + (replyId != null ? replyId.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<AnonymousInvestigationReplyPB> {

        public String uuid;
        public String content;
        public Long created;
        public Long replyId;

        public Builder() {
        }

        /**
         * A null message leaves the builder empty, the same as the no-argument constructor.
         */
        public Builder(AnonymousInvestigationReplyPB message) {
            super(message);
            if (message == null) {
                return;
            }
            this.uuid = message.uuid;
            this.content = message.content;
            this.created = message.created;
            this.replyId = message.replyId;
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

        /**
         * A missing uuid, content, created or replyId makes build() fail here before any message
         * is constructed.
         */
        @Override
        public AnonymousInvestigationReplyPB build() {
            checkRequiredFields();
            return new AnonymousInvestigationReplyPB(this);
        }
    }
}
