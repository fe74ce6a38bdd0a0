package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;

public final class GetLastSeenTimeResponse$Builder extends Message.Builder<GetLastSeenTimeResponse> {

    public Boolean allow_show;
    public Long lastSeenTime;
    public Integer ret;

    public GetLastSeenTimeResponse$Builder() {
    }

    /**
     * A null message yields an empty builder. Otherwise ret, allow_show and lastSeenTime are taken
     * from the message.
     */
    public GetLastSeenTimeResponse$Builder(GetLastSeenTimeResponse message) {
        super(message);
        if (message == null) return;
        this.ret = message.ret;
        this.allow_show = message.allow_show;
        this.lastSeenTime = message.lastSeenTime;
    }

    public GetLastSeenTimeResponse$Builder ret(Integer ret) {
        this.ret = ret;
        return this;
    }

    public GetLastSeenTimeResponse$Builder allow_show(Boolean allow_show) {
        this.allow_show = allow_show;
        return this;
    }

    public GetLastSeenTimeResponse$Builder lastSeenTime(Long lastSeenTime) {
        this.lastSeenTime = lastSeenTime;
        return this;
    }

    @Override
    public GetLastSeenTimeResponse build() {
        // Throws when ret or allow_show is null. lastSeenTime may stay null.
        checkRequiredFields();
        return new GetLastSeenTimeResponse(this);
    }
}
