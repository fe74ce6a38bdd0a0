/*
 * Returns the result of a get-or-create room request as a Wire protobuf message with a required
 * result code and, optionally, the room as a nested WalkieTalkieRoom message. Builder.build checks
 * ret before creating the message, and room may stay null. Equality and the cached hash cover both
 * fields.
 */
package com.selvevik.javaserver.walkietalkie.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 获取或创建对讲房间
 */
public final class GetWalkieTalkieRoomResponse extends Message {
    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_RET = 0;

    /**
     * 返回码
     */
    @ProtoField(label = REQUIRED, type = INT32, tag = 1)
    public final Integer ret;

    /**
     * Nested message at tag 3; no field in this class uses tag 2. Tags 1 and 3 have to stay fixed
     * for peers using the same numbering to decode the message.
     */
    @ProtoField(tag = 3)
    public final WalkieTalkieRoom room;

    public GetWalkieTalkieRoomResponse(Integer ret, WalkieTalkieRoom room) {
        this.ret = ret;
        this.room = room;
    }

    private GetWalkieTalkieRoomResponse(Builder builder) {
        this(builder.ret, builder.room);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GetWalkieTalkieRoomResponse)) return false;
        GetWalkieTalkieRoomResponse o = (GetWalkieTalkieRoomResponse) other;
        return equals(ret, o.ret) && equals(room, o.room);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = ret != null ? ret.hashCode() : 0;
            // room contributes its own hashCode, so this response's hash depends on how
            // WalkieTalkieRoom computes it; a null room adds 0.
            result = result * 37 + (room != null ? room.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetWalkieTalkieRoomResponse> {

        public Integer ret;
        public WalkieTalkieRoom room;

        public Builder() {
        }

        public Builder(GetWalkieTalkieRoomResponse message) {
            super(message);
            // Passing null returns right after super and leaves ret and room null.
            if (message == null) return;
            this.ret = message.ret;
            this.room = message.room;
        }

        /**
         * 返回码
         */
        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public Builder room(WalkieTalkieRoom room) {
            this.room = room;
            return this;
        }

        @Override
        public GetWalkieTalkieRoomResponse build() {
            checkRequiredFields();
            return new GetWalkieTalkieRoomResponse(this);
        }
    }
}
