/*
 * Wire protobuf reply that carries a required int32 result code, an optional link string and an
 * optional unsigned expire time. Only ret is checked at build, so link and expiretime may be null,
 * and equals and hashCode include all three fields.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RevokeGroupShareLinkResponse extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * These are defaults for absent fields, but this class never substitutes them, so a caller
     * reading a missing link sees null, not an empty string.
     */
    public static final Integer DEFAULT_RET = 0;
    public static final String DEFAULT_LINK = "";
    public static final Long DEFAULT_EXPIRETIME = 0L;

    @ProtoField(tag = 1, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer ret;

    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String link;

    /**
     * This is an optional UINT64 held in a signed Long, and it is null when absent.
     */
    @ProtoField(tag = 3, type = Message.Datatype.UINT64)
    public final Long expiretime;

    public RevokeGroupShareLinkResponse(Integer ret, String link, Long expiretime) {
        this.ret = ret;
        this.link = link;
        this.expiretime = expiretime;
    }

    private RevokeGroupShareLinkResponse(Builder builder) {
        this(builder.ret, builder.link, builder.expiretime);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof RevokeGroupShareLinkResponse)) return false;
        RevokeGroupShareLinkResponse o = (RevokeGroupShareLinkResponse) other;
        return equals(ret, o.ret)
                && equals(link, o.link)
                && equals(expiretime, o.expiretime);
    }

    @Override
    public int hashCode() {
        // Combines ret, link and expiretime with a factor of 37, with null as 0. Example: ret 0
        // with link and expiretime null gives 0, which is never cached, so the hash is recomputed
        // on each call.
        int result = hashCode;
        if (result == 0) {
            result = ret != null ? ret.hashCode() : 0;
            result = result * 37 + (link != null ? link.hashCode() : 0);
            result = result * 37 + (expiretime != null ? expiretime.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<RevokeGroupShareLinkResponse> {

        public Integer ret;
        public String link;
        public Long expiretime;

        public Builder() {
        }

        /**
         * Copies all three fields from an existing reply; a null message leaves them null.
         */
        public Builder(RevokeGroupShareLinkResponse message) {
            super(message);
            if (message == null) return;
            this.ret = message.ret;
            this.link = message.link;
            this.expiretime = message.expiretime;
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public Builder link(String link) {
            this.link = link;
            return this;
        }

        public Builder expiretime(Long expiretime) {
            this.expiretime = expiretime;
            return this;
        }

        @Override
        public RevokeGroupShareLinkResponse build() {
            // Fails when ret is null; link and expiretime are not checked.
            checkRequiredFields();
            return new RevokeGroupShareLinkResponse(this);
        }
    }
}
