/*
 * Immutable Wire protobuf message carrying a user's numeric id, a latitude/longitude pair and four
 * optional text fields. It is made either through the public constructor or by filling a mutable
 * Builder and calling build(), which goes through the private constructor. A Builder can also be
 * seeded from an existing message to produce an edited copy. Equality and hashing cover exactly
 * the seven declared fields, and the hash is cached in the inherited hashCode field.
 */
package com.selvevik.javaserver.location.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UserLocationPB extends Message {

    /**
     * Neither constructor applies these defaults: a field that is never set stays null in the
     * message, so readers that need a value must substitute the matching DEFAULT_ constant
     * themselves.
     */
    public static final Long DEFAULT_UID = 0L;
    public static final Double DEFAULT_LATITUDE = 0D;
    public static final Double DEFAULT_LONGITUDE = 0D;
    public static final String DEFAULT_NAME = "";
    public static final String DEFAULT_VICINITY = "";
    public static final String DEFAULT_REFERENCE = "";
    public static final String DEFAULT_DESCRIPTION = "";
    private static final long serialVersionUID = 0L;
    /**
     * Tag numbers, not field names, identify each value in encoded data, so a tag must not change
     * once messages are stored or exchanged. UINT64 is held in a signed Long, so values above
     * Long.MAX_VALUE read back as negative.
     */
    @ProtoField(tag = 1, type = Datatype.UINT64)
    public final Long uid;
    @ProtoField(tag = 2, type = Datatype.DOUBLE)
    public final Double latitude;
    @ProtoField(tag = 3, type = Datatype.DOUBLE)
    public final Double longitude;
    @ProtoField(tag = 4, type = Datatype.STRING)
    public final String name;
    @ProtoField(tag = 5, type = Datatype.STRING)
    public final String vicinity;
    @ProtoField(tag = 6, type = Datatype.STRING)
    public final String reference;
    @ProtoField(tag = 7, type = Datatype.STRING)
    public final String description;

    public UserLocationPB(Long uid, Double latitude, Double longitude,
            String name, String vicinity, String reference, String description) {
        this.uid = uid;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.vicinity = vicinity;
        this.reference = reference;
        this.description = description;
    }

    /**
     * This is the only route build() takes. setBuilder passes the builder to the Message base
     * class so that state kept there, such as unknown fields, carries over.
     */
    private UserLocationPB(Builder builder) {
        this(builder.uid, builder.latitude, builder.longitude,
                builder.name, builder.vicinity, builder.reference, builder.description);
        setBuilder(builder);
    }

    /**
     * Compares the seven declared fields pairwise with the base class's null-aware equals helper,
     * so a message built by the Builder equals one made by the public constructor with the same
     * values.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof UserLocationPB)) {
            return false;
        }
        UserLocationPB o = (UserLocationPB) other;
        return equals(uid, o.uid)
                && equals(latitude, o.latitude)
                && equals(longitude, o.longitude)
                && equals(name, o.name)
                && equals(vicinity, o.vicinity)
                && equals(reference, o.reference)
                && equals(description, o.description);
    }

    /**
     * Hashes the fields in declaration order with multiplier 37, counting null as 0. For example,
     * uid=1 with everything else null gives 1*37^6, which overflows int to -1729240887. A result
     * of 0, as when every field is null, is never treated as cached and is recomputed on each
     * call.
     */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = uid != null ? uid.hashCode() : 0;
            result = result * 37 + (latitude != null ? latitude.hashCode() : 0);
            result = result * 37 + (longitude != null ? longitude.hashCode() : 0);
            result = result * 37 + (name != null ? name.hashCode() : 0);
            result = result * 37 + (vicinity != null ? vicinity.hashCode() : 0);
            result = result * 37 + (reference != null ? reference.hashCode() : 0);
            result = result * 37 + (description != null ? description.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<UserLocationPB> {

        public Long uid;
        public Double latitude;
        public Double longitude;
        public String name;
        public String vicinity;
        public String reference;
        public String description;

        public Builder() {
        }

        /**
         * A null message leaves every field null, the same as the no-argument constructor.
         */
        public Builder(UserLocationPB message) {
            super(message);
            if (message == null) {
                return;
            }
            this.uid = message.uid;
            this.latitude = message.latitude;
            this.longitude = message.longitude;
            this.name = message.name;
            this.vicinity = message.vicinity;
            this.reference = message.reference;
            this.description = message.description;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder latitude(Double v) {
            this.latitude = v;
            return this;
        }

        public Builder longitude(Double v) {
            this.longitude = v;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder vicinity(String vicinity) {
            this.vicinity = vicinity;
            return this;
        }

        public Builder reference(String reference) {
            this.reference = reference;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        /**
         * There is no required-field check because every field is optional, so an all-null message
         * builds fine.
         */
        @Override
        public UserLocationPB build() {
            return new UserLocationPB(this);
        }
    }
}
