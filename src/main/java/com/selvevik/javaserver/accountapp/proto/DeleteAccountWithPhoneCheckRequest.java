/*
 * A Wire protobuf request to delete account uid, carrying the phone number split into countryCode
 * and phoneNum, alongside optional shared request info in baseinfo. The three account fields are
 * REQUIRED, so build() refuses a request missing any of them, while the public constructor takes
 * values unchecked. Instances are immutable and compare and hash by all four fields.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class DeleteAccountWithPhoneCheckRequest extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Reference defaults. The constructors never apply them, so absent fields stay null.
     */
    public static final Long DEFAULT_UID = 0L;
    public static final Integer DEFAULT_COUNTRYCODE = 0;
    public static final String DEFAULT_PHONENUM = "";

    /**
     * 公共请求信息
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    @ProtoField(tag = 2, type = UINT64, label = REQUIRED)
    public final Long uid;

    /**
     * countryCode is INT32, so a negative value would encode as a ten-byte varint.
     */
    @ProtoField(tag = 3, type = INT32, label = REQUIRED)
    public final Integer countryCode;

    /**
     * phoneNum is a string, unlike the uint64 mobile in BabaAccountPB, so any leading zeros
     * survive the round trip.
     */
    @ProtoField(tag = 4, type = STRING, label = REQUIRED)
    public final String phoneNum;

    /**
     * Assigns values directly, bypassing checkRequiredFields, so a request made here may have a
     * null uid, countryCode or phoneNum.
     */
    public DeleteAccountWithPhoneCheckRequest(MobRequestBase baseinfo, Long uid, Integer countryCode, String phoneNum) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.countryCode = countryCode;
        this.phoneNum = phoneNum;
    }

    private DeleteAccountWithPhoneCheckRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.countryCode, builder.phoneNum);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof DeleteAccountWithPhoneCheckRequest)) return false;
        DeleteAccountWithPhoneCheckRequest other = (DeleteAccountWithPhoneCheckRequest) o;
        return equals(baseinfo, other.baseinfo)
                && equals(uid, other.uid)
                && equals(countryCode, other.countryCode)
                && equals(phoneNum, other.phoneNum);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // The same cached fold by 37 as the other messages. Example: baseinfo null, uid 1,
            // countryCode 2 and phoneNum null give 0, then 1, then 39, then 39*37+0=1443.
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (countryCode != null ? countryCode.hashCode() : 0);
            result = result * 37 + (phoneNum != null ? phoneNum.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<DeleteAccountWithPhoneCheckRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public Integer countryCode;
        public String phoneNum;

        public Builder() {
        }

        /**
         * A null message yields an empty builder. Otherwise all four fields are taken over, so one
         * can be changed before rebuilding.
         */
        public Builder(DeleteAccountWithPhoneCheckRequest message) {
            super(message);
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.countryCode = message.countryCode;
            this.phoneNum = message.phoneNum;
        }

        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder countryCode(Integer countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public Builder phoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
            return this;
        }

        @Override
        public DeleteAccountWithPhoneCheckRequest build() {
            checkRequiredFields();
            return new DeleteAccountWithPhoneCheckRequest(this);
        }
    }
}
