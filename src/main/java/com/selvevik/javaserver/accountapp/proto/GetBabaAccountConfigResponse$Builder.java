package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;

/**
 * Setters return this for chaining and validate nothing. Null or any other value is accepted until
 * build().
 */
public final class GetBabaAccountConfigResponse$Builder extends Message.Builder<GetBabaAccountConfigResponse> {

    public Boolean enable_alert;
    public Boolean enable_vibrate;
    public Integer lastseenPrivacyType;
    public Boolean preview;
    public Integer ret;
    public String sound_key;

    public GetBabaAccountConfigResponse$Builder() {
    }

    /**
     * A null message yields an empty builder. Otherwise all six fields are taken from the message,
     * including nulls.
     */
    public GetBabaAccountConfigResponse$Builder(GetBabaAccountConfigResponse message) {
        super(message);
        if (message == null) return;
        this.ret = message.ret;
        this.enable_alert = message.enable_alert;
        this.enable_vibrate = message.enable_vibrate;
        this.sound_key = message.sound_key;
        this.preview = message.preview;
        this.lastseenPrivacyType = message.lastseenPrivacyType;
    }

    /**
     * ret is the only REQUIRED field, and build() rejects it while it is null.
     */
    public GetBabaAccountConfigResponse$Builder ret(Integer ret) {
        this.ret = ret;
        return this;
    }

    public GetBabaAccountConfigResponse$Builder enable_alert(Boolean enable_alert) {
        this.enable_alert = enable_alert;
        return this;
    }

    public GetBabaAccountConfigResponse$Builder enable_vibrate(Boolean enable_vibrate) {
        this.enable_vibrate = enable_vibrate;
        return this;
    }

    public GetBabaAccountConfigResponse$Builder sound_key(String sound_key) {
        this.sound_key = sound_key;
        return this;
    }

    public GetBabaAccountConfigResponse$Builder preview(Boolean preview) {
        this.preview = preview;
        return this;
    }

    public GetBabaAccountConfigResponse$Builder lastseenPrivacyType(Integer lastseenPrivacyType) {
        this.lastseenPrivacyType = lastseenPrivacyType;
        return this;
    }

    @Override
    public GetBabaAccountConfigResponse build() {
        // Throws when ret is null. The five optional fields may stay null.
        checkRequiredFields();
        return new GetBabaAccountConfigResponse(this);
    }
}
