/*
 * Wire protobuf request message carrying a MobRequestBase, a required uid and query, and an
 * optional page number, together with its Builder. A caller sets fields through the chained
 * setters and calls build(). build() checks that uid and query are set before the private
 * constructor copies the four values. equals and hashCode both cover all four fields in
 * declaration order, and the hash is cached in the inherited field.
 */
package com.selvevik.javaserver.offudbsub.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class SearchOfficialRequest extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Fallbacks a reader applies when uid, query or page is unset. The constructor stores null
     * rather than these values.
     */
    public static final Long DEFAULT_UID = 0L;
    public static final String DEFAULT_QUERY = "";
    public static final Integer DEFAULT_PAGE = 0;

    /**
     * 基本信息
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * UINT64 is unsigned on the wire but held in a signed Long, so uid values from 2^63 upward
     * appear negative in Java.
     */
    @ProtoField(tag = 2, label = REQUIRED, type = UINT64)
    public final Long uid;

    @ProtoField(tag = 3, label = REQUIRED, type = STRING)
    public final String query;

    @ProtoField(tag = 4, type = INT32)
    public final Integer page;

    /**
     * Performs no required-field check, so it accepts a null uid or query. Only Builder.build()
     * enforces those two fields.
     */
    public SearchOfficialRequest(MobRequestBase baseinfo, Long uid, String query, Integer page) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.query = query;
        this.page = page;
    }

    private SearchOfficialRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.query, builder.page);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        return (o == this) || (o instanceof SearchOfficialRequest)
                && equals(baseinfo, ((SearchOfficialRequest) o).baseinfo)
                && equals(uid, ((SearchOfficialRequest) o).uid)
                && equals(query, ((SearchOfficialRequest) o).query)
                && equals(page, ((SearchOfficialRequest) o).page);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Null fields add 0. For example, baseinfo null, uid 7 and query and page null give 0,
            // then 0*37+7 = 7, then 7*37 = 259, then 259*37 = 9583.
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (query != null ? query.hashCode() : 0);
            result = result * 37 + (page != null ? page.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<SearchOfficialRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public String query;
        public Integer page;

        public Builder() {
        }

        public Builder(SearchOfficialRequest message) {
            super(message);
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.query = message.query;
            this.page = message.page;
        }

        /**
         * 基本信息
         */
        public Builder baseinfo(MobRequestBase value) {
            this.baseinfo = value;
            return this;
        }

        public Builder uid(Long value) {
            this.uid = value;
            return this;
        }

        public Builder query(String value) {
            this.query = value;
            return this;
        }

        public Builder page(Integer value) {
            this.page = value;
            return this;
        }

        @Override
        public SearchOfficialRequest build() {
            // Rejects the builder before construction when uid or query is still null, so a built
            // request carries both. baseinfo and page may stay unset.
            checkRequiredFields();
            return new SearchOfficialRequest(this);
        }
    }
}
