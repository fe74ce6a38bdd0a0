package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * The fields are declared alphabetically. The constructor and hash use tag order: baseinfo, uid,
 * targetUid.
 */
public final class GetLastSeenTimeRequest$Builder extends Message.Builder<GetLastSeenTimeRequest> {

    public MobRequestBase baseinfo;
    public Long targetUid;
    public Long uid;

    public GetLastSeenTimeRequest$Builder() {
    }

    /**
     * A null message leaves all three fields null.
     */
    public GetLastSeenTimeRequest$Builder(GetLastSeenTimeRequest message) {
        super(message);
        if (message == null) return;
        this.baseinfo = message.baseinfo;
        this.uid = message.uid;
        this.targetUid = message.targetUid;
    }

    public GetLastSeenTimeRequest$Builder baseinfo(MobRequestBase baseinfo) {
        this.baseinfo = baseinfo;
        return this;
    }

    public GetLastSeenTimeRequest$Builder targetUid(Long targetUid) {
        this.targetUid = targetUid;
        return this;
    }

    public GetLastSeenTimeRequest$Builder uid(Long uid) {
        this.uid = uid;
        return this;
    }

    @Override
    public GetLastSeenTimeRequest build() {
        // Throws when either uid or targetUid is null, because both are REQUIRED.
        checkRequiredFields();
        return new GetLastSeenTimeRequest(this);
    }
}
