/*
 * Defines a request message holding optional base info and two required uint64 values, uid and
 * app_id. Callers fill a Builder and build() checks both required values. The private constructor
 * then assigns the fields before handing the builder to the Message base via setBuilder.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetPlayerIdRequest extends Message {

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_UID = 0L;
    public static final Long DEFAULT_APP_ID = 0L;

    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * Required uint64 carried in a signed Long, so the upper half of the unsigned range appears as
     * negative values in Java.
     */
    @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long uid;


    @ProtoField(tag = 3, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long app_id;

    public GetPlayerIdRequest(MobRequestBase baseinfo, Long uid, Long app_id) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.app_id = app_id;
    }

    /**
     * Delegates to the public constructor first, so field assignment happens before setBuilder is
     * called.
     */
    private GetPlayerIdRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.app_id);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GetPlayerIdRequest)) return false;
        GetPlayerIdRequest other = (GetPlayerIdRequest) o;
        // Compares the same three fields that hashCode folds in, so messages that are equal also
        // hash alike.
        return equals(baseinfo, other.baseinfo)
                && equals(uid, other.uid)
                && equals(app_id, other.app_id);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            // For uid 3 and app_id 4 with no baseinfo: (0*37+3)*37+4 = 115.
            result = result * 37 + (app_id != null ? app_id.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetPlayerIdRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public Long app_id;

        public Builder() {
        }

        public Builder(GetPlayerIdRequest message) {
            super(message);
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.app_id = message.app_id;
        }

        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        /**
         * Chaining setter with no validation. A missing app_id only surfaces when build() runs.
         */
        public Builder app_id(Long app_id) {
            this.app_id = app_id;
            return this;
        }

        @Override
        public GetPlayerIdRequest build() {
            checkRequiredFields();
            return new GetPlayerIdRequest(this);
        }
    }
}
