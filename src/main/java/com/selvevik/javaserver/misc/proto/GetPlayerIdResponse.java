/*
 * Defines a reply with a required int32 ret and an optional uint64 player_id, assembled through
 * the nested Builder. equals and hashCode cover both fields.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GetPlayerIdResponse extends Message {

    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_RET = 0;
    /**
     * Not applied by the constructor. A reply built without player_id keeps null there, and a
     * reader wanting 0 has to fall back to this constant itself.
     */
    public static final Long DEFAULT_PLAYER_ID = 0L;


    @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer ret;

    /**
     * Optional, unlike ret, so build() accepts a builder in which only ret was set.
     */
    @ProtoField(tag = 2, type = Datatype.UINT64)
    public final Long player_id;

    public GetPlayerIdResponse(Integer ret, Long player_id) {
        this.ret = ret;
        this.player_id = player_id;
    }

    private GetPlayerIdResponse(Builder builder) {
        this(builder.ret, builder.player_id);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GetPlayerIdResponse)) return false;
        GetPlayerIdResponse other = (GetPlayerIdResponse) o;
        return equals(ret, other.ret)
                && equals(player_id, other.player_id);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = ret != null ? ret.hashCode() : 0;
            // ret 0 and player_id 9 give 0*37 + 9 = 9. A hash of 0, such as when both fields are
            // null, is not cached and is recomputed each call.
            result = result * 37 + (player_id != null ? player_id.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetPlayerIdResponse> {

        public Integer ret;
        public Long player_id;

        public Builder() {
        }

        public Builder(GetPlayerIdResponse message) {
            super(message);
            // Returning early on null leaves both fields unset instead of failing on the
            // dereference below.
            if (message == null) return;
            this.ret = message.ret;
            this.player_id = message.player_id;
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public Builder player_id(Long player_id) {
            this.player_id = player_id;
            return this;
        }

        @Override
        public GetPlayerIdResponse build() {
            checkRequiredFields();
            return new GetPlayerIdResponse(this);
        }
    }
}
