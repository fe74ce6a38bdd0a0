/*
 * Immutable Wire message that carries a list of MessageNtfPB notifications together with a
 * recipient id, a required session type and two optional boolean flags. Callers fill a Builder,
 * and its build() checks the required fields before the private constructor stores the values in
 * final fields and hands the builder to the base class. The public constructor takes the fields in
 * tag order 1 to 5, and equals and hashCode go through them in the same order, with the hash
 * cached after first use.
 */
package com.selvevik.javaserver.immsgntf.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class MessageBatchNotifyPB extends Message {
    private static final long serialVersionUID = 0;
    /**
     * The constructors do not substitute these defaults for the scalar fields, so those fields
     * stay null when unset.
     */
    public static final Boolean DEFAULT_ISOFFLASTBATCH = Boolean.valueOf(false);
    public static final Boolean DEFAULT_ISSESSIONLASTBATCH = Boolean.valueOf(false);
    public static final List<MessageNtfPB> DEFAULT_MSGS = Collections.emptyList();
    public static final Integer DEFAULT_SESSIONTYPE = Integer.valueOf(0);
    public static final Long DEFAULT_TOUID = Long.valueOf(0);
    @ProtoField(tag = 5, type = Datatype.BOOL)
    public final Boolean isofflastbatch;
    @ProtoField(tag = 4, type = Datatype.BOOL)
    public final Boolean issessionlastbatch;
    @ProtoField(label = Label.REPEATED, messageType = MessageNtfPB.class, tag = 3)
    public final List<MessageNtfPB> msgs;
    /**
     * sessiontype is the only field labelled REQUIRED, so Builder.build() throws through
     * checkRequiredFields while it is still null.
     */
    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.INT32)
    public final Integer sessiontype;
    @ProtoField(tag = 1, type = Datatype.UINT64)
    public final Long touid;

    public static final class Builder extends com.squareup.wire.Message.Builder<MessageBatchNotifyPB> {
        public Boolean isofflastbatch;
        public Boolean issessionlastbatch;
        public List<MessageNtfPB> msgs;
        public Integer sessiontype;
        public Long touid;

        public Builder() {
        }

        public Builder(MessageBatchNotifyPB message) {
            super(message);
            if (message != null) {
                this.touid = message.touid;
                this.sessiontype = message.sessiontype;
                this.msgs = MessageBatchNotifyPB.copyOf(message.msgs);
                this.issessionlastbatch = message.issessionlastbatch;
                this.isofflastbatch = message.isofflastbatch;
            }
        }

        public Builder touid(Long touid) {
            this.touid = touid;
            return this;
        }

        public Builder sessiontype(Integer sessiontype) {
            this.sessiontype = sessiontype;
            return this;
        }

        public Builder msgs(List<MessageNtfPB> msgs) {
            // checkForNulls checks the given list for null entries before it is stored, so a list
            // containing a null element is refused when it is set.
            this.msgs = checkForNulls(msgs);
            return this;
        }

        public Builder issessionlastbatch(Boolean issessionlastbatch) {
            this.issessionlastbatch = issessionlastbatch;
            return this;
        }

        public Builder isofflastbatch(Boolean isofflastbatch) {
            this.isofflastbatch = isofflastbatch;
            return this;
        }

        public MessageBatchNotifyPB build() {
            // Only sessiontype is validated here; touid, msgs and both flags may stay unset.
            checkRequiredFields();
            return new MessageBatchNotifyPB(this);
        }
    }

    public MessageBatchNotifyPB(Long touid, Integer sessiontype, List<MessageNtfPB> msgs, Boolean issessionlastbatch, Boolean isofflastbatch) {
        this.touid = touid;
        this.sessiontype = sessiontype;
        this.msgs = immutableCopyOf(msgs);
        this.issessionlastbatch = issessionlastbatch;
        this.isofflastbatch = isofflastbatch;
    }

    private MessageBatchNotifyPB(Builder builder) {
        this(builder.touid, builder.sessiontype, builder.msgs, builder.issessionlastbatch, builder.isofflastbatch);
        setBuilder(builder);
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof MessageBatchNotifyPB)) {
            return false;
        }
        MessageBatchNotifyPB o = (MessageBatchNotifyPB) obj;
        // All five fields are compared in tag order, and msgs uses list equality, so two batches
        // holding the same notifications in a different order are unequal.
        return equals(this.touid, o.touid) && equals(this.sessiontype, o.sessiontype) && equals(this.msgs, o.msgs) && equals(this.issessionlastbatch, o.issessionlastbatch) && equals(this.isofflastbatch, o.isofflastbatch);
    }

    public int hashCode() {
        int result = this.hashCode;
        // The inherited field acts as a cache in which 0 means not yet computed, so a hash that
        // truly equals 0 is recomputed on every call.
        if (result == 0) {
            int i;
            int hashCode;
            // Each field is folded in tag order as acc = acc*37 + fieldHash, with null giving 0.
            // Example: touid 2, sessiontype 1 and all other fields null give 2*37 = 74, then
            // (74+1)*37 = 2775, then (2775+1)*37 = 102712 (msgs null adds 1), then 102712*37 =
            // 3800344, plus 0 for isofflastbatch.
            int i2 = (this.touid != null ? this.touid.hashCode() : 0) * 37;
            if (this.sessiontype != null) {
                i = this.sessiontype.hashCode();
            } else {
                i = 0;
            }
            int hashCode2 = (i + i2) * 37;
            if (this.msgs != null) {
                hashCode = this.msgs.hashCode();
            } else {
                // A null list adds 1, the same hash an empty List gives, so null and empty msgs
                // hash the same.
                hashCode = 1;
            }
            i = (hashCode2 + hashCode) * 37;
            int hashCode3 = this.issessionlastbatch != null ? this.issessionlastbatch.hashCode() : 0;
            result = ((hashCode3 + i) * 37) + (this.isofflastbatch != null ? this.isofflastbatch.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }
}
