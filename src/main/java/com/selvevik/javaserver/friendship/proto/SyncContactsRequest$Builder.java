package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;

import java.util.ArrayList;
import java.util.List;

import zus.im.tcplogin.proto.MobRequestBase;

public final class SyncContactsRequest$Builder extends Message.Builder<SyncContactsRequest> {

    public MobRequestBase baseinfo;
    public Long uid;
    public Integer countrycode;
    public List<ContactPB> contacts;
    public List<Long> removedcontacts;
    public Boolean increment;

    public SyncContactsRequest$Builder() {
    }

    public SyncContactsRequest$Builder(SyncContactsRequest message) {
        super(message);
        if (message != null) {
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.countrycode = message.countrycode;
            // These are mutable copies, so adding to the builder's lists leaves the source message
            // untouched.
            this.contacts = message.contacts == null ? null : new ArrayList<>(message.contacts);
            this.removedcontacts = message.removedcontacts == null ? null : new ArrayList<>(message.removedcontacts);
            this.increment = message.increment;
        }

    }

    public SyncContactsRequest$Builder baseinfo(MobRequestBase baseinfo) {
        this.baseinfo = baseinfo;
        return this;
    }

    public SyncContactsRequest$Builder uid(Long uid) {
        this.uid = uid;
        return this;
    }

    public SyncContactsRequest$Builder countrycode(Integer countrycode) {
        this.countrycode = countrycode;
        return this;
    }

    public SyncContactsRequest$Builder contacts(List<ContactPB> contacts) {
        // Null elements are rejected here. A null list is allowed and becomes empty when the
        // message is constructed.
        this.contacts = checkForNulls(contacts);
        return this;
    }

    public SyncContactsRequest$Builder removedcontacts(List<Long> removedcontacts) {
        this.removedcontacts = checkForNulls(removedcontacts);
        return this;
    }

    public SyncContactsRequest$Builder increment(Boolean increment) {
        this.increment = increment;
        return this;
    }

    /**
     * Throws unless uid and increment are set. baseinfo, countrycode and both lists may be left
     * null.
     */
    public SyncContactsRequest build() {
        checkRequiredFields();
        return new SyncContactsRequest(this);
    }
}
