package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;

import java.util.ArrayList;
import java.util.List;

public final class GetFriendSilentListResponse$Builder extends Message.Builder<GetFriendSilentListResponse>
{

    public Integer ret;
    public List<Long> silent_friend;

    public GetFriendSilentListResponse build()
    {
        checkRequiredFields();
        return new GetFriendSilentListResponse(this);
    }

    public GetFriendSilentListResponse$Builder ret(Integer ret)
    {
        this.ret = ret;
        return this;
    }

    public GetFriendSilentListResponse$Builder silent_friend(List<Long> list)
    {
        // checkForNulls rejects a list that contains a null element here, not later at build time.
        silent_friend = checkForNulls(list);
        return this;
    }

    public GetFriendSilentListResponse$Builder()
    {
    }

    public GetFriendSilentListResponse$Builder(GetFriendSilentListResponse response)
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
