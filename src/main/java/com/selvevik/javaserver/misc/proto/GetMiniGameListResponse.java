/*
 * Defines the reply to a mini game list request: a required int32 result code plus a repeated list
 * of MiniGamePB entries. The Builder collects the values and build() checks the required field.
 * The constructor then passes the list through immutableCopyOf before storing it.
 */
package com.selvevik.javaserver.misc.proto;

import com.selvevik.javaserver.imchatserver.proto.MiniGamePB;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetMiniGameListResponse extends Message {

    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_RET = 0;
    public static final List<MiniGamePB> DEFAULT_GAME = Collections.emptyList();

    /**
     * 返回结果
     */
    @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer ret;

    /**
     * 小游戏列表
     */
    @ProtoField(tag = 2, messageType = MiniGamePB.class, label = Label.REPEATED)
    public final List<MiniGamePB> game;

    public GetMiniGameListResponse(Integer ret, List<MiniGamePB> game) {
        this.ret = ret;
        this.game = immutableCopyOf(game);
    }

    private GetMiniGameListResponse(Builder builder) {
        this(builder.ret, builder.game);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GetMiniGameListResponse)) return false;
        GetMiniGameListResponse other = (GetMiniGameListResponse) o;
        return equals(ret, other.ret)
                && equals(game, other.game);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = ret != null ? ret.hashCode() : 0;
            // A null list adds 1 here, where a null scalar adds 0. With ret 0 and an empty list
            // the result is 0*37 + 1 = 1, since an empty List hashes to 1.
            result = result * 37 + (game != null ? game.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetMiniGameListResponse> {

        public Integer ret;
        public List<MiniGamePB> game;

        public Builder() {
        }

        public Builder(GetMiniGameListResponse message) {
            super(message);
            if (message == null) return;
            this.ret = message.ret;
            // The list is taken through copyOf rather than assigned like ret, so changes made
            // through this builder stay apart from the source message's list.
            this.game = copyOf(message.game);
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public Builder game(List<MiniGamePB> game) {
            // checkForNulls screens the incoming list for null elements. Assigning the public game
            // field directly skips that check.
            this.game = checkForNulls(game);
            return this;
        }

        @Override
        public GetMiniGameListResponse build() {
            checkRequiredFields();
            return new GetMiniGameListResponse(this);
        }
    }
}
