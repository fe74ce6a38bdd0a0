package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;

public final class InviteContactFriendsResponse$Builder extends Message.Builder<InviteContactFriendsResponse> {

    public Integer ret;
    public Integer invitedcount;

    public InviteContactFriendsResponse$Builder() {
    }

    public InviteContactFriendsResponse$Builder(InviteContactFriendsResponse message) {
        super(message);
        if (message != null) {
            this.ret = message.ret;
            this.invitedcount = message.invitedcount;
        }

    }

    public InviteContactFriendsResponse$Builder ret(Integer ret) {
        this.ret = ret;
        return this;
    }

    public InviteContactFriendsResponse$Builder invitedcount(Integer invitedcount) {
        this.invitedcount = invitedcount;
        return this;
    }

    /**
     * Throws while ret is null; invitedcount may stay unset.
     */
    public InviteContactFriendsResponse build() {
        checkRequiredFields();
        return new InviteContactFriendsResponse(this);
    }
}
