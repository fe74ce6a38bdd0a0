/*
 * Wire reply to the silent friend list query. It holds a required int32 ret under tag 1 and a
 * repeated list of unsigned 64-bit friend ids under tag 2. The Builder collects the values, and
 * build checks that ret is set before the constructor stores an immutable copy of the list, so
 * later changes to the caller's list do not reach the message. The Builder's copy constructor
 * seeds a fresh editable list from an existing message.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GetFriendSilentListResponse extends Message
{

    private static final long serialVersionUID = 0L;
    public static final Integer DEFAULT_RET = Integer.valueOf(0);
    /**
     * Protocol defaults for the two fields; the constructor does not substitute them for null
     * arguments.
     */
    public static final List<Long> DEFAULT_SILENT_FRIEND = Collections.emptyList();
    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT32)
    public final Integer ret;
    @ProtoField(label = Message.Label.REPEATED, tag = 2, type = Message.Datatype.UINT64)
    public final List<Long> silent_friend;

    public GetFriendSilentListResponse(Integer ret, List<Long> list)
    {
        this.ret = ret;
        // immutableCopyOf detaches the field from the list that was passed in and makes it
        // read-only.
        silent_friend = immutableCopyOf(list);
    }

    GetFriendSilentListResponse(Builder builder)
    {
        this(builder.ret, builder.silent_friend);
        setBuilder(builder);
    }

    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(!(obj instanceof GetFriendSilentListResponse))
            return false;
        GetFriendSilentListResponse response = (GetFriendSilentListResponse)obj;
        return equals(ret, response.ret) && equals(silent_friend, response.silent_friend);
    }

    public int hashCode()
    {
        // The hash is ret's hash times 37 plus the list's hash, with 1 used for a null list; 1 is
        // also the hash of an empty list. Example: ret 0 with list [7] gives 0 + (31 + 7) = 38,
        // and ret 1 with an empty list gives 37 + 1 = 38.
        int j = hashCode;
        int i = j;
        if(j == 0)
        {
            int k;
            if(ret != null)
                k = ret.hashCode();
            else
                k = 0;
            i = k * 37;
            if(silent_friend != null)
                j = silent_friend.hashCode();
            else
                j = 1;
            j = i + j;
            hashCode = j;
            i = j;
        }
        return i;
    }

    public static final class Builder extends Message.Builder<GetFriendSilentListResponse>
    {

        public Integer ret;
        public List<Long> silent_friend;

        public GetFriendSilentListResponse build()
        {
            checkRequiredFields();
            return new GetFriendSilentListResponse(this);
        }

        public Builder ret(Integer ret)
        {
            this.ret = ret;
            return this;
        }

        public Builder silent_friend(List<Long> list)
        {
            // checkForNulls rejects a list that holds null elements, so every stored id is a real
            // value; the copy into the message happens later, in the constructor.
            silent_friend = checkForNulls(list);
            return this;
        }

        public Builder()
        {
        }

        public Builder(GetFriendSilentListResponse response)
        {
            super(response);
            if(response != null)
            {
                ret = response.ret;
                // A copy gives the builder its own list, so edits through the builder leave the source
                // message unchanged.
                silent_friend = response.silent_friend == null ? null : new ArrayList<>(response.silent_friend);
            }
        }
    }
}
