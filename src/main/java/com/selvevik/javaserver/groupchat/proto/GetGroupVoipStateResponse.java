/*
 * Immutable Wire protobuf message with a required int32 ret at tag 1 and two optional nested
 * messages: a GroupVoipRoomStatePB at tag 2 and a GroupVoipBatchMemberStatePB at tag 3. The nested
 * Builder collects values, and build() rejects a missing ret. The private constructor copies the
 * fields and the builder's unknown fields into the message. Equality compares the nested messages
 * through their own equals, and the hash, cached after the first call, folds in their hashCode
 * values.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GetGroupVoipStateResponse extends Message
{
    /**
     * Only ret has a default; the two nested message fields have none and stay null when absent.
     */
    public static final Integer DEFAULT_RET = Integer.valueOf(0);
    private static final long serialVersionUID = 0L;
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
    public final Integer ret;
    @ProtoField(tag = 3)
    public final GroupVoipBatchMemberStatePB batchmember;
    @ProtoField(tag = 2)
    public final GroupVoipRoomStatePB room;

    /**
     * Argument order follows the tags, ret, room, batchmember, not the order in which the fields
     * are declared.
     */
    public GetGroupVoipStateResponse(Integer ret2, GroupVoipRoomStatePB room2, GroupVoipBatchMemberStatePB batchmember2)
    {
        this.ret = ret2;
        this.room = room2;
        this.batchmember = batchmember2;
    }

    private GetGroupVoipStateResponse(Builder builder)
    {
        this(builder.ret, builder.room, builder.batchmember);
        setBuilder(builder);
    }

    public boolean equals(Object other)
    {
        if (other == this)
        {
            return true;
        }
        if (!(other instanceof GetGroupVoipStateResponse))
        {
            return false;
        }
        GetGroupVoipStateResponse o = (GetGroupVoipStateResponse) other;
        return equals(this.ret, o.ret) && equals(this.room, o.room) && equals(this.batchmember, o.batchmember);
    }

    public int hashCode()
    {
        int result = this.hashCode;
        if (result != 0)
        {
            return result;
        }
        // A null room or batchmember counts as 0, so with ret 0 and room null the result is just
        // batchmember's own hash.
        int hashCode = ((((this.ret != null ? this.ret.hashCode() : 0) * 37)
                + (this.room != null ? this.room.hashCode() : 0)) * 37)
                + (this.batchmember != null ? this.batchmember.hashCode() : 0);
        this.hashCode = hashCode;
        return hashCode;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<GetGroupVoipStateResponse>
    {
        public GroupVoipBatchMemberStatePB batchmember;
        public GroupVoipRoomStatePB room;
        public Integer ret;

        public Builder()
        {
        }

        /**
         * Copies references to the nested room and batchmember messages rather than rebuilding
         * them.
         */
        public Builder(GetGroupVoipStateResponse message)
        {
            super(message);
            if (message != null)
            {
                this.ret = message.ret;
                this.room = message.room;
                this.batchmember = message.batchmember;
            }
        }

        public Builder ret(Integer ret2) {
            this.ret = ret2;
            return this;
        }

        public Builder room(GroupVoipRoomStatePB room2) {
            this.room = room2;
            return this;
        }

        public Builder batchmember(GroupVoipBatchMemberStatePB batchmember2) {
            this.batchmember = batchmember2;
            return this;
        }

        public GetGroupVoipStateResponse build()
        {
            // Throws when ret is null; either nested message may be absent.
            checkRequiredFields();
            return new GetGroupVoipStateResponse(this);
        }
    }
}
