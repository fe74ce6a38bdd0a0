/*
 * Immutable Wire protobuf message holding two optional int32 settings with tags 1 and 2. Values
 * come in through the public two-argument constructor or through Builder, whose build() goes
 * through the private constructor so the builder is also handed to the base class. equals and
 * hashCode use the same two fields, and the hash is cached in the inherited hashCode field after
 * it is first computed.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class WebRtcAudioParameter extends Message {
    private static final long serialVersionUID = 0L;

    /**
     * The constructors do not apply these defaults, so an unset field stays null.
     */
    public static final Integer DEFAULT_AUDIORECORDSOURCETYPE = 0;
    public static final Integer DEFAULT_AUDIOTRACKSTREAMTYPE = 0;

    @ProtoField(tag = 1, type = Datatype.INT32)
    public final Integer audioRecordSourceType;

    @ProtoField(tag = 2, type = Datatype.INT32)
    public final Integer audioTrackStreamType;

    public WebRtcAudioParameter(Integer _audioRecordSourceType, Integer _audioTrackStreamType) {
        this.audioRecordSourceType = _audioRecordSourceType;
        this.audioTrackStreamType = _audioTrackStreamType;
    }

    private WebRtcAudioParameter(Builder builder) {
        this(builder.audioRecordSourceType, builder.audioTrackStreamType);
        setBuilder(builder);
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof WebRtcAudioParameter)) {
            return false;
        }
        WebRtcAudioParameter o = (WebRtcAudioParameter) obj;
        return equals(this.audioRecordSourceType, o.audioRecordSourceType) && equals(this.audioTrackStreamType, o.audioTrackStreamType);
    }

    public int hashCode() {
        // Zero marks the cache as empty, so a message whose real hash is 0, such as one with both
        // fields null, recomputes it on every call.
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        int hashCode;
        // The fields combine as first*37 + second, with null counting as 0; for example, values 1
        // and 3 give 1*37 + 3 = 40.
        int hashCode2 = (this.audioRecordSourceType != null ? this.audioRecordSourceType.hashCode() : 0) * 37;
        if (this.audioTrackStreamType != null) {
            hashCode = this.audioTrackStreamType.hashCode();
        } else {
            hashCode = 0;
        }
        result = hashCode2 + hashCode;
        this.hashCode = result;
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<WebRtcAudioParameter> {
        public Integer audioRecordSourceType;
        public Integer audioTrackStreamType;

        public Builder() {
        }

        public Builder(WebRtcAudioParameter message) {
            super(message);
            if (message != null) {
                this.audioRecordSourceType = message.audioRecordSourceType;
                this.audioTrackStreamType = message.audioTrackStreamType;
            }
        }

        public Builder audioRecordSourceType(Integer _audioRecordSourceType) {
            this.audioRecordSourceType = _audioRecordSourceType;
            return this;
        }

        public Builder audioTrackStreamType(Integer _audioTrackStreamType) {
            this.audioTrackStreamType = _audioTrackStreamType;
            return this;
        }

        /**
         * No field is labelled REQUIRED, so build() runs no required-field check and accepts any
         * mix of nulls.
         */
        public WebRtcAudioParameter build() {
            return new WebRtcAudioParameter(this);
        }
    }
}
