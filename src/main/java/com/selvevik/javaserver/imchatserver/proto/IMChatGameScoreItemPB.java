/*
 * Pairs a game with a score string as an immutable Wire protobuf message. Neither field is
 * required, so build() performs no check and either field may be null. equals and hashCode cover
 * both fields.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;

public final class IMChatGameScoreItemPB extends Message {

    public static final String DEFAULT_SCORE = "";

    private static final long serialVersionUID = 0L;
    /**
     * This annotation has no type attribute, so the field uses Wire's default message type and
     * MiniGamePB is embedded under tag 1.
     */
    @ProtoField(
            tag = 1
    )
    public final MiniGamePB game;
    @ProtoField(
            tag = 2,
            type = STRING
    )
    public final String score;

    public IMChatGameScoreItemPB(MiniGamePB game, String score) {
        this.game = game;
        this.score = score;
    }

    private IMChatGameScoreItemPB(Builder builder) {
        this(builder.game, builder.score);
        setBuilder(builder);
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof IMChatGameScoreItemPB)) {
            return false;
        } else {
            IMChatGameScoreItemPB o = (IMChatGameScoreItemPB) other;
            return equals(this.game, o.game) && equals(this.score, o.score);
        }
    }

    public int hashCode() {
        // A value computed once is cached in the inherited field. For example, game null and score
        // "a" give 0*37 + 97 = 97, which is then stored. Both fields null give 0, which counts as
        // not cached and is recomputed on every call.
        int result = this.hashCode;
        if (result == 0) {
            result = this.game != null ? this.game.hashCode() : 0;
            result = result * 37 + (this.score != null ? this.score.hashCode() : 0);
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<IMChatGameScoreItemPB> {

        public MiniGamePB game;
        public String score;

        public Builder() {
        }

        /**
         * A null message yields an empty builder. Otherwise both references are shared with the
         * source message, not copied.
         */
        public Builder(IMChatGameScoreItemPB message) {
            super(message);
            if (message != null) {
                this.game = message.game;
                this.score = message.score;
            }

        }

        public Builder game(MiniGamePB game) {
            this.game = game;
            return this;
        }

        public Builder score(String score) {
            this.score = score;
            return this;
        }

        public IMChatGameScoreItemPB build() {
            return new IMChatGameScoreItemPB(this);
        }
    }
}
