package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;

import java.util.ArrayList;
import java.util.List;

import zus.im.tcplogin.proto.MobRequestBase;

public final class InviteContactFriendsRequest$Builder extends Message.Builder<InviteContactFriendsRequest> {

    public MobRequestBase baseinfo;
    public Long uid;
    public List<Long> phone;

    public InviteContactFriendsRequest$Builder() {
    }

    public InviteContactFriendsRequest$Builder(InviteContactFriendsRequest message) {
        super(message);
        if (message != null) {
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            // A copy gives the builder its own mutable list, because the message's list is an
            // immutable copy.
            this.phone = message.phone == null ? null : new ArrayList<>(message.phone);
        }

    }

    public InviteContactFriendsRequest$Builder baseinfo(MobRequestBase baseinfo) {
        this.baseinfo = baseinfo;
        return this;
    }

    public InviteContactFriendsRequest$Builder uid(Long uid) {
        this.uid = uid;
        return this;
    }

    public InviteContactFriendsRequest$Builder phone(List<Long> phone) {
        // Rejects lists that contain null elements. The list itself is held by reference until
        // build() copies it.
        this.phone = checkForNulls(phone);
        return this;
    }

    public InviteContactFriendsRequest build() {
        // Throws unless uid is set; baseinfo and phone may be left unset.
        checkRequiredFields();
        return new InviteContactFriendsRequest(this);
    }
}
