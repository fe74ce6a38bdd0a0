/*
 * Immutable Wire message carrying a user id and a boolean status flag, built through its Builder,
 * whose build() insists that both are set.
 */
package com.selvevik.javaserver.weblogin.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UpdateMobStatRequest extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Reader-side defaults only; the constructor leaves a null argument as null.
     */
    public static final Long DEFAULT_UID = 0L;
    public static final Boolean DEFAULT_STAT = false;

    /**
     * The fields use tags 2 and 3, and both are REQUIRED, so build() fails while either one is
     * null.
     */
    @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long uid;

    @ProtoField(tag = 3, type = Datatype.BOOL, label = Label.REQUIRED)
    public final Boolean stat;

    public UpdateMobStatRequest(Long uid, Boolean stat) {
        this.uid = uid;
        this.stat = stat;
    }

    private UpdateMobStatRequest(Builder builder) {
        this(builder.uid, builder.stat);
        // Hands the builder to the base class so its unknown fields stay with the message.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof UpdateMobStatRequest)) return false;
        UpdateMobStatRequest o = (UpdateMobStatRequest) other;
        return equals(uid, o.uid)
                && equals(stat, o.stat);
    }

    @Override
    public int hashCode() {
        // Cached once nonzero; uid 7 and stat true give 7*37 + Boolean.TRUE.hashCode() 1231 =
        // 1490.
        int result = hashCode;
        if (result == 0) {
            result = uid != null ? uid.hashCode() : 0;
            result = result * 37 + (stat != null ? stat.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<UpdateMobStatRequest> {

        public Long uid;
        public Boolean stat;

        public Builder() {
        }

        /**
         * Copies both fields from an existing message; a null message gives an empty builder.
         */
        public Builder(UpdateMobStatRequest message) {
            super(message);
            if (message == null) return;
            this.uid = message.uid;
            this.stat = message.stat;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder stat(Boolean stat) {
            this.stat = stat;
            return this;
        }

        @Override
        public UpdateMobStatRequest build() {
            // Throws IllegalStateException while uid or stat is null.
            checkRequiredFields();
            return new UpdateMobStatRequest(this);
        }
    }
}
