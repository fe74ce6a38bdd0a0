/*
 * Defines an immutable Wire protobuf message with four optional text fields and two optional
 * 32-bit integers. Callers set values on the nested Builder through chained setters, and build()
 * then passes the builder to the private constructor, which copies each field into a final field.
 * Equality and hashing cover all six fields, and two nulls count as equal. Tags 1 to 6 fix the
 * encoded layout, so changing a tag breaks data that is already encoded.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GoldActivityPB extends Message {

    /**
     * The constructors never read the DEFAULT_ constants, so an unset field stays null in the
     * message and callers must substitute the default themselves.
     */
    public static final String DEFAULT_DESCRIPTION = "";
    public static final String DEFAULT_LOGO = "";
    public static final String DEFAULT_NAME = "";
    public static final String DEFAULT_URL = "";

    public static final Integer DEFAULT_MARK = 0;
    public static final Integer DEFAULT_ID = 0;

    private static final long serialVersionUID = 0L;
    @ProtoField(tag = 1, type = Datatype.STRING)
    public final String name;
    @ProtoField(tag = 2, type = Datatype.STRING)
    public final String description;
    @ProtoField(tag = 3, type = Datatype.STRING)
    public final String logo;
    @ProtoField(tag = 4, type = Datatype.STRING)
    public final String url;
    @ProtoField(tag = 5, type = Datatype.INT32)
    public final Integer mark;
    @ProtoField(tag = 6, type = Datatype.INT32)
    public final Integer id;

    public GoldActivityPB(String name, String description, String logo, String url, Integer mark, Integer id) {
        this.name = name;
        this.description = description;
        this.logo = logo;
        this.url = url;
        this.mark = mark;
        this.id = id;
    }

    private GoldActivityPB(Builder builder) {
        this(builder.name, builder.description, builder.logo, builder.url, builder.mark, builder.id);
        // This runs only after all six fields are copied, so the base class receives the same
        // builder whose values were just taken.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GoldActivityPB)) return false;
        GoldActivityPB other = (GoldActivityPB) o;
        return equals(name, other.name)
                && equals(description, other.description)
                && equals(logo, other.logo)
                && equals(url, other.url)
                && equals(mark, other.mark)
                && equals(id, other.id);
    }

    @Override
    public int hashCode() {
        // The base class caches the hash in hashCode, where 0 means not yet computed, so a message
        // whose hash really is 0, such as one with all fields null, recomputes it on every call.
        // For example, with mark 1, id 2 and the rest null: 0 → 0*37+1 = 1 → 1*37+2 = 39.
        int result = hashCode;
        if (result == 0) {
            result = name != null ? name.hashCode() : 0;
            result = result * 37 + (description != null ? description.hashCode() : 0);
            result = result * 37 + (logo != null ? logo.hashCode() : 0);
            result = result * 37 + (url != null ? url.hashCode() : 0);
            result = result * 37 + (mark != null ? mark.hashCode() : 0);
            result = result * 37 + (id != null ? id.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GoldActivityPB> {

        public String name;
        public String description;
        public String logo;
        public String url;
        public Integer mark;
        public Integer id;

        public Builder() {
        }

        public Builder(GoldActivityPB message) {
            super(message);
            // super(message) must come first, and the early return after it makes new
            // Builder(null) an empty builder with every field null.
            if (message == null) return;
            this.name = message.name;
            this.description = message.description;
            this.logo = message.logo;
            this.url = message.url;
            this.mark = message.mark;
            this.id = message.id;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder logo(String logo) {
            this.logo = logo;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder mark(Integer mark) {
            this.mark = mark;
            return this;
        }

        public Builder id(Integer id) {
            this.id = id;
            return this;
        }

        @Override
        public GoldActivityPB build() {
            return new GoldActivityPB(this);
        }
    }
}
