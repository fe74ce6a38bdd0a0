package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;

public final class GetBabaAccountPBSelfResponse$Builder extends Message.Builder<GetBabaAccountPBSelfResponse> {

    public BabaAccountPB profile;
    public Integer ret;

    public GetBabaAccountPBSelfResponse$Builder() {
    }

    /**
     * A null message yields an empty builder with ret and profile null.
     */
    public GetBabaAccountPBSelfResponse$Builder(GetBabaAccountPBSelfResponse message) {
        super(message);
        if (message == null) return;
        this.ret = message.ret;
        this.profile = message.profile;
    }

    public GetBabaAccountPBSelfResponse$Builder ret(Integer ret) {
        this.ret = ret;
        return this;
    }

    public GetBabaAccountPBSelfResponse$Builder profile(BabaAccountPB profile) {
        this.profile = profile;
        return this;
    }

    @Override
    public GetBabaAccountPBSelfResponse build() {
        // Throws when ret is null. A null profile is accepted.
        checkRequiredFields();
        return new GetBabaAccountPBSelfResponse(this);
    }
}
