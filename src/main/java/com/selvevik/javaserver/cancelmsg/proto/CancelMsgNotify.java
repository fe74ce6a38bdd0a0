/*
 * Defines a wire message with three REQUIRED unsigned 64-bit ids: a cancelling uid, a sender uid
 * and a sent message id. A Builder collects them through chained setters, and build() checks that
 * all three are set before the private constructor copies them. The public constructor takes them
 * as given. equals matches all three fields, and hashCode folds them with a multiplier of 37 and
 * caches the result.
 */
package com.selvevik.javaserver.cancelmsg.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class CancelMsgNotify extends com.squareup.wire.Message {

    private static final long serialVersionUID = 0L;
    public static final Long DEFAULT_CANCEL_UID = 0L;
    public static final Long DEFAULT_SENT_UID = 0L;
    public static final Long DEFAULT_SENT_MSGID = 0L;

    @ProtoField(tag = 1, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long cancel_uid;

    @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long sent_uid;

    @ProtoField(tag = 3, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long sent_msgid;

    public CancelMsgNotify(Long cancel_uid, Long sent_uid, Long sent_msgid) {
        this.cancel_uid = cancel_uid;
        this.sent_uid = sent_uid;
        this.sent_msgid = sent_msgid;
    }

    private CancelMsgNotify(Builder builder) {
        this(builder.cancel_uid, builder.sent_uid, builder.sent_msgid);
        // Runs after this(...), so the finished message also takes the builder's unknown fields.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) return true;
        if (!(object instanceof CancelMsgNotify)) return false;
        CancelMsgNotify o = (CancelMsgNotify) object;
        return equals(cancel_uid, o.cancel_uid)
                && equals(sent_uid, o.sent_uid)
                && equals(sent_msgid, o.sent_msgid);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Example: ids 5, 6 and 7 give 5, then 5*37+6=191, then 191*37+7=7074, which is then
        // cached.
        if (result == 0) {
            result = cancel_uid != null ? cancel_uid.hashCode() : 0;
            result = result * 37 + (sent_uid != null ? sent_uid.hashCode() : 0);
            result = result * 37 + (sent_msgid != null ? sent_msgid.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<CancelMsgNotify> {

        public Long cancel_uid;
        public Long sent_uid;
        public Long sent_msgid;

        public Builder() {
        }

        public Builder(CancelMsgNotify message) {
            super(message);
            // A null source copies nothing, so all three setters must still be called before
            // build().
            if (message == null) return;
            this.cancel_uid = message.cancel_uid;
            this.sent_uid = message.sent_uid;
            this.sent_msgid = message.sent_msgid;
        }

        /**
         * Setters accept null; a missing value is only caught when build() runs.
         */
        public Builder cancel_uid(Long cancel_uid) {
            this.cancel_uid = cancel_uid;
            return this;
        }

        public Builder sent_uid(Long sent_uid) {
            this.sent_uid = sent_uid;
            return this;
        }

        public Builder sent_msgid(Long sent_msgid) {
            this.sent_msgid = sent_msgid;
            return this;
        }

        @Override
        public CancelMsgNotify build() {
            // Throws when any of cancel_uid, sent_uid or sent_msgid is null.
            checkRequiredFields();
            return new CancelMsgNotify(this);
        }
    }
}
