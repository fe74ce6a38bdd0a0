/*
 * Immutable Wire protobuf message carrying name, description, logo and url strings plus two
 * integers, mark and id, every one optional. It is built by the public constructor or by a Builder
 * whose build() applies no checks, so any mix of null fields is a valid message. Equality and the
 * cached hash cover the six declared fields.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AppInfoPB extends Message {

    public static final String DEFAULT_NAME = "";
    public static final String DEFAULT_DESCRIPTION = "";
    public static final String DEFAULT_LOGO = "";
    public static final String DEFAULT_URL = "";
    /**
     * Neither constructor uses these constants. An unset field stays null, and readers substitute
     * the default themselves.
     */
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
    /**
     * INT32 values are held in a nullable Integer, so null means the field was not set, distinct
     * from 0.
     */
    @ProtoField(tag = 5, type = Datatype.INT32)
    public final Integer mark;
    @ProtoField(tag = 6, type = Datatype.INT32)
    public final Integer id;

    public AppInfoPB(String name, String description,
            String logo, String url, Integer mark, Integer id) {
        this.name = name;
        this.description = description;
        this.logo = logo;
        this.url = url;
        this.mark = mark;
        this.id = id;
    }

    private AppInfoPB(Builder builder) {
        this(builder.name, builder.description, builder.logo, builder.url, builder.mark, builder.id);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AppInfoPB)) {
            return false;
        }
        AppInfoPB o = (AppInfoPB) other;
        return equals(name, o.name)
                && equals(description, o.description)
                && equals(logo, o.logo)
                && equals(url, o.url)
                && equals(mark, o.mark)
                && equals(id, o.id);
    }

    /**
     * Combines the fields in declaration order, multiplying by 37 and counting null as 0. For
     * example, mark=1 and id=2 with the rest null gives 0, 0, 0, 0, then 1, then 1*37+2 = 39. An
     * all-null message hashes to 0, which is recomputed on every call.
     */
    @Override
    public int hashCode() {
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

    public static final class Builder extends Message.Builder<AppInfoPB> {

        public String name;
        public String description;
        public String logo;
        public String url;
        public Integer mark;
        public Integer id;

        public Builder() {
        }

        /**
         * Copies all six fields so a single one can be changed before rebuilding. A null message
         * leaves every field null.
         */
        public Builder(AppInfoPB message) {
            super(message);
            if (message == null) {
                return;
            }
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

        /**
         * No required-field check is needed because every field is optional.
         */
        @Override
        public AppInfoPB build() {
            return new AppInfoPB(this);
        }
    }
}
