/*
 * Defines the reply for a single mini game: a required int32 result code and an optional
 * MiniGamePB. It is assembled through the nested Builder, whose build() checks the result code
 * first.
 */
package com.selvevik.javaserver.misc.proto;

import com.selvevik.javaserver.imchatserver.proto.MiniGamePB;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GetMiniGameResponse extends Message {

    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_RET = 0;

    @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer ret;

    /**
     * Optional tag 2 with no label. It may be null, which hashCode treats as 0.
     */
    @ProtoField(tag = 2)
    public final MiniGamePB game;

    public GetMiniGameResponse(Integer ret, MiniGamePB game) {
        this.ret = ret;
        this.game = game;
    }

    private GetMiniGameResponse(Builder builder) {
        this(builder.ret, builder.game);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GetMiniGameResponse)) return false;
        GetMiniGameResponse other = (GetMiniGameResponse) o;
        return equals(ret, other.ret)
                && equals(game, other.game);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = ret != null ? ret.hashCode() : 0;
            // Unlike the list responses, a missing single game adds 0, so ret 7 with no game
            // hashes to 7*37 + 0 = 259.
            result = result * 37 + (game != null ? game.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetMiniGameResponse> {

        public Integer ret;
        public MiniGamePB game;


        public Builder() {
        }

        public Builder(GetMiniGameResponse message) {
            super(message);
            if (message == null) return;
            this.ret = message.ret;
            // The game message reference is assigned directly from the source, whereas the list
            // responses pass their lists through copyOf.
            this.game = message.game;
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public Builder game(MiniGamePB game) {
            this.game = game;
            return this;
        }

        @Override
        public GetMiniGameResponse build() {
            // ret must be set before build(); game may be left null.
            checkRequiredFields();
            return new GetMiniGameResponse(this);
        }
    }
}
