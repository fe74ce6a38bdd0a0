/*
 * Wraps a single nested MiniGamePB value in an immutable Wire protobuf message. It is built either
 * through the public constructor or through the Builder, whose build() goes through the private
 * constructor so that unknown fields travel with the value.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class IMChatMiniGameItemPB extends Message {

    private static final long serialVersionUID = 0L;

    @ProtoField(tag = 1)
    public final MiniGamePB game;

    public IMChatMiniGameItemPB(MiniGamePB game) {
        this.game = game;
    }

    /**
     * Hands the field to the public constructor, then setBuilder attaches the builder's unknown
     * fields. The equals and hashCode methods below ignore those unknown fields.
     */
    private IMChatMiniGameItemPB(Builder builder) {
        this(builder.game);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof IMChatMiniGameItemPB)) return false;
        return equals(game, ((IMChatMiniGameItemPB) other).game);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Zero doubles as "not yet computed", so a null game, whose hash is 0, is recomputed on
        // every call instead of being cached.
        if (result == 0) {
            result = game != null ? game.hashCode() : 0;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<IMChatMiniGameItemPB> {

        public MiniGamePB game;

        public Builder() {
        }

        public Builder(IMChatMiniGameItemPB message) {
            super(message);
            if (message == null) return;
            this.game = message.game;
        }

        public Builder game(MiniGamePB game) {
            this.game = game;
            return this;
        }

        @Override
        public IMChatMiniGameItemPB build() {
            return new IMChatMiniGameItemPB(this);
        }
    }
}
