/*
 * Immutable Wire protobuf message holding one profile record, keyed by a required unsigned 64-bit
 * oid plus nine optional scalar fields, with a nested Builder that assembles it. Callers fill the
 * Builder through chained setters or its public fields. build() checks the required field, then
 * the private constructor copies every builder value into final fields. The copy Builder starts
 * from an existing message so it can be edited and rebuilt. equals compares all ten fields, and
 * hashCode folds them in the same order and caches the result in the inherited hashCode field.
 */
package com.selvevik.javaserver.offudbsub.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class OfficialProfilePB extends Message {

    /**
     * Fallbacks for unset fields. No constructor applies them, so a field left unset stays null
     * and a reader must substitute these itself.
     */
    public static final Long DEFAULT_OID = 0L;
    public static final Integer DEFAULT_TYPE = 0;
    public static final String DEFAULT_NAME = "";
    public static final String DEFAULT_AVATAR = "";
    public static final String DEFAULT_DESCRIPTION = "";
    public static final Boolean DEFAULT_SUBSCRIBED = false;
    public static final Boolean DEFAULT_RECEIVE_MESSAGE = false;
    public static final Integer DEFAULT_OFFICIAL_TYPE = 0;
    public static final String DEFAULT_HISTORY_MESSAGE_URL = "";
    public static final Boolean DEFAULT_DISABLE_CHATTING = false;

    private static final long serialVersionUID = 0L;

    /**
     * Tags are the field numbers on the wire, so changing one breaks decoding with peers that use
     * the old numbering. UINT64 is held in a signed Long, so an oid of 2^63 reads back as
     * Long.MIN_VALUE.
     */
    @ProtoField(tag = 1, label = REQUIRED, type = UINT64)
    public final Long oid;

    @ProtoField(tag = 2, type = INT32)
    public final Integer type;

    @ProtoField(tag = 3, type = STRING)
    public final String name;

    @ProtoField(tag = 4, type = STRING)
    public final String avatar;

    @ProtoField(tag = 5, type = STRING)
    public final String description;

    @ProtoField(tag = 6, type = BOOL)
    public final Boolean subscribed;

    @ProtoField(tag = 7, type = BOOL)
    public final Boolean receive_message;

    @ProtoField(tag = 8, type = INT32)
    public final Integer official_type;

    @ProtoField(tag = 9, type = STRING)
    public final String history_message_url;

    @ProtoField(tag = 10, type = BOOL)
    public final Boolean disable_chatting;


    /**
     * Stores the values exactly as given and never checks the required oid, so this path can yield
     * a message whose oid is null. Only build() enforces it.
     */
    public OfficialProfilePB(Long oid, Integer type, String name,
                             String avatar, String description,
                             Boolean subscribed, Boolean receive_message,
                             Integer official_type, String history_message_url,
                             Boolean disable_chatting) {
        this.oid = oid;
        this.type = type;
        this.name = name;
        this.avatar = avatar;
        this.description = description;
        this.subscribed = subscribed;
        this.receive_message = receive_message;
        this.official_type = official_type;
        this.history_message_url = history_message_url;
        this.disable_chatting = disable_chatting;
    }

    /**
     * Java requires the this(...) call to come first, so setBuilder(builder) can only run once all
     * ten fields are assigned.
     */
    private OfficialProfilePB(Builder builder) {
        this(builder.oid, builder.type, builder.name, builder.avatar, builder.description,
                builder.subscribed, builder.receive_message, builder.official_type,
                builder.history_message_url, builder.disable_chatting);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        // Because && binds tighter than ||, this reads as: same reference, or same type with all
        // ten field pairs equal under the Message two-argument equals helper.
        return (o == this) || (o instanceof OfficialProfilePB)
                && equals(oid, ((OfficialProfilePB) o).oid)
                && equals(type, ((OfficialProfilePB) o).type)
                && equals(name, ((OfficialProfilePB) o).name)
                && equals(avatar, ((OfficialProfilePB) o).avatar)
                && equals(description, ((OfficialProfilePB) o).description)
                && equals(subscribed, ((OfficialProfilePB) o).subscribed)
                && equals(receive_message, ((OfficialProfilePB) o).receive_message)
                && equals(official_type, ((OfficialProfilePB) o).official_type)
                && equals(history_message_url, ((OfficialProfilePB) o).history_message_url)
                && equals(disable_chatting, ((OfficialProfilePB) o).disable_chatting);
    }

    @Override
    public int hashCode() {
        // Zero marks the cache as empty, so a profile whose hash happens to compute to 0 is
        // recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            // Each step multiplies by 37 and adds the next field, with null counting as 0, so
            // field order matters. For example, oid 1 and type 2 give 1*37+2 = 39 before eight
            // more steps. Int overflow wraps silently.
            result = oid != null ? oid.hashCode() : 0;
            result = result * 37 + (type != null ? type.hashCode() : 0);
            result = result * 37 + (name != null ? name.hashCode() : 0);
            result = result * 37 + (avatar != null ? avatar.hashCode() : 0);
            result = result * 37 + (description != null ? description.hashCode() : 0);
            result = result * 37 + (subscribed != null ? subscribed.hashCode() : 0);
            result = result * 37 + (receive_message != null ? receive_message.hashCode() : 0);
            result = result * 37 + (official_type != null ? official_type.hashCode() : 0);
            result = result * 37 + (history_message_url != null ? history_message_url.hashCode() : 0);
            result = result * 37 + (disable_chatting != null ? disable_chatting.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * Mutable collector for the message's fields. Every setter returns this so calls can be
     * chained.
     */
    public static final class Builder extends Message.Builder<OfficialProfilePB> {

        public Long oid;
        public Integer type;
        public String name;
        public String avatar;
        public String description;
        public Boolean subscribed;
        public Boolean receive_message;
        public Integer official_type;
        public String history_message_url;
        public Boolean disable_chatting;

        public Builder() {
        }

        /**
         * A null message leaves an empty builder. The null check must come after super(message),
         * since the super call has to be the constructor's first statement.
         */
        public Builder(OfficialProfilePB message) {
            super(message);
            if (message == null) return;
            this.oid = message.oid;
            this.type = message.type;
            this.name = message.name;
            this.avatar = message.avatar;
            this.description = message.description;
            this.subscribed = message.subscribed;
            this.receive_message = message.receive_message;
            this.official_type = message.official_type;
            this.history_message_url = message.history_message_url;
            this.disable_chatting = message.disable_chatting;
        }

        public Builder oid(Long value) {
            this.oid = value;
            return this;
        }

        public Builder type(Integer value) {
            this.type = value;
            return this;
        }

        public Builder name(String value) {
            this.name = value;
            return this;
        }

        public Builder avatar(String value) {
            this.avatar = value;
            return this;
        }

        public Builder description(String value) {
            this.description = value;
            return this;
        }

        public Builder subscribed(Boolean value) {
            this.subscribed = value;
            return this;
        }

        public Builder receive_message(Boolean value) {
            this.receive_message = value;
            return this;
        }

        public Builder official_type(Integer value) {
            this.official_type = value;
            return this;
        }

        public Builder history_message_url(String value) {
            this.history_message_url = value;
            return this;
        }

        public Builder disable_chatting(Boolean value) {
            this.disable_chatting = value;
            return this;
        }

        @Override
        public OfficialProfilePB build() {
            // Rejects a builder whose oid is still null, so a message built here always carries an
            // oid.
            checkRequiredFields();
            return new OfficialProfilePB(this);
        }
    }
}
