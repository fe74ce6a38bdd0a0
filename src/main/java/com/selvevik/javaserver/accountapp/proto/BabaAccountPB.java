/*
 * A Wire protobuf message describing one user account: the required uid plus thirteen optional
 * fields covering name, avatar, what's-up status, phone, region, VIP state, verification and a
 * cheater flag. Messages are immutable. The nested Builder gathers values field by field, and
 * build() checks that uid is set before calling the private constructor. equals compares all
 * fourteen fields null-safely, and hashCode folds them in declaration order and caches the result.
 * Builder(BabaAccountPB) copies an existing message so a caller can change a few fields and build
 * a new one.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * Tags 1 through 14 fix each field's position in the encoding. Renumbering a field would make old
 * and new encodings disagree about which value is which.
 */
public final class BabaAccountPB extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Defaults for each field, for readers that want a value when a field is absent. The
     * constructors never apply them, so an unset field stays null rather than taking these values.
     */
    public static final Long DEFAULT_UID = 0L;
    public static final String DEFAULT_NAME = "";
    public static final String DEFAULT_AVATAR = "";
    public static final Integer DEFAULT_WHATSUPTYPE = 0;
    public static final String DEFAULT_CUSTOMWHATSUPCONTENT = "";
    public static final Integer DEFAULT_SYSWHATSUPNUM = 0;
    public static final Integer DEFAULT_COUNTRYCODE = 0;
    /**
     * mobile and vipExpireDate are uint64 on the wire but held in a signed Long, so a stored value
     * above Long.MAX_VALUE shows up negative in Java.
     */
    public static final Long DEFAULT_MOBILE = 0L;
    public static final String DEFAULT_REGIONCODEALPHABET = "";
    // 是否vip用户
    public static final Boolean DEFAULT_ISVIP = false;
    // vip过期时间
    public static final Long DEFAULT_VIPEXPIREDATE = 0L;
    // 加v类型
    public static final Integer DEFAULT_ADDVTYPE = 0;
    // 账号认证状态
    public static final Integer DEFAULT_VERIFYSTATUS = 0;
    // 是否作弊用户
    public static final Boolean DEFAULT_CHEATER = false;

    /**
     * 用户账号uid
     */
    @ProtoField(tag = 1, type = UINT64, label = REQUIRED)
    public final Long uid;

    /**
     * 用户账号nick name
     */
    @ProtoField(tag = 2, type = STRING)
    public final String name;

    /**
     * 用户头像
     */
    @ProtoField(tag = 3, type = STRING)
    public final String avatar;

    /**
     * whats up 类型
     */
    @ProtoField(tag = 4, type = INT32)
    public final Integer whatsUpType;

    /**
     * 用户自定义whats up 内容
     */
    @ProtoField(tag = 5, type = STRING)
    public final String customWhatsUpContent;

    /**
     * 系统whats up类型编号
     */
    @ProtoField(tag = 6, type = INT32)
    public final Integer sysWhatsUpNum;

    /**
     * 手机号国家编码
     */
    @ProtoField(tag = 7, type = INT32)
    public final Integer countryCode;

    /**
     * 用户手机号
     */
    @ProtoField(tag = 8, type = UINT64)
    public final Long mobile;

    /**
     * 用户所在国家的字母缩写
     */
    @ProtoField(tag = 9, type = STRING)
    public final String regionCodeAlphabet;

    /**
     * 是否vip用户
     */
    @ProtoField(tag = 10, type = BOOL)
    public final Boolean isVip;

    /**
     * vip过期时间
     */
    @ProtoField(tag = 11, type = UINT64)
    public final Long vipExpireDate;

    /**
     * 加v类型
     */
    @ProtoField(tag = 12, type = INT32)
    public final Integer addVType;

    /**
     * 账号认证状态
     */
    @ProtoField(tag = 13, type = INT32)
    public final Integer verifyStatus;

    /**
     * 是否作弊用户
     */
    @ProtoField(tag = 14, type = BOOL)
    public final Boolean cheater;

    /**
     * Stores all fourteen values as passed, in tag order. It skips the REQUIRED check, so a
     * message made here can carry a null uid, which build() would reject.
     */
    public BabaAccountPB(Long uid, String name, String avatar, Integer whatsUpType, String customWhatsUpContent, Integer sysWhatsUpNum, Integer countryCode, Long mobile, String regionCodeAlphabet, Boolean isVip, Long vipExpireDate, Integer addVType, Integer verifyStatus, Boolean cheater) {
        this.uid = uid;
        this.name = name;
        this.avatar = avatar;
        this.whatsUpType = whatsUpType;
        this.customWhatsUpContent = customWhatsUpContent;
        this.sysWhatsUpNum = sysWhatsUpNum;
        this.countryCode = countryCode;
        this.mobile = mobile;
        this.regionCodeAlphabet = regionCodeAlphabet;
        this.isVip = isVip;
        this.vipExpireDate = vipExpireDate;
        this.addVType = addVType;
        this.verifyStatus = verifyStatus;
        this.cheater = cheater;
    }

    /**
     * Used only by build(). It copies the builder's fields through the public constructor, then
     * setBuilder brings over the builder's unknown fields.
     */
    private BabaAccountPB(Builder builder) {
        this(builder.uid, builder.name, builder.avatar, builder.whatsUpType, builder.customWhatsUpContent, builder.sysWhatsUpNum, builder.countryCode, builder.mobile, builder.regionCodeAlphabet, builder.isVip, builder.vipExpireDate, builder.addVType, builder.verifyStatus, builder.cheater);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof BabaAccountPB)) return false;
        BabaAccountPB other = (BabaAccountPB) o;
        // Compares every field with Message's null-safe equals, so two nulls match and a null
        // never matches a set value. Any added field must be appended both here and in hashCode to
        // keep the two consistent.
        return equals(uid, other.uid)
                && equals(name, other.name)
                && equals(avatar, other.avatar)
                && equals(whatsUpType, other.whatsUpType)
                && equals(customWhatsUpContent, other.customWhatsUpContent)
                && equals(sysWhatsUpNum, other.sysWhatsUpNum)
                && equals(countryCode, other.countryCode)
                && equals(mobile, other.mobile)
                && equals(regionCodeAlphabet, other.regionCodeAlphabet)
                && equals(isVip, other.isVip)
                && equals(vipExpireDate, other.vipExpireDate)
                && equals(addVType, other.addVType)
                && equals(verifyStatus, other.verifyStatus)
                && equals(cheater, other.cheater);
    }

    @Override
    public int hashCode() {
        // Caches the hash in the inherited field, with 0 meaning not yet computed. Each step
        // multiplies by 37 and adds the next field's hash, with null counting as 0, in tag order,
        // and int overflow simply wraps. Example: uid 1 with all else null gives 1 at the first
        // step, followed by thirteen multiplications by 37. A message whose fold lands on 0, such
        // as uid 0 with every other field null, is rehashed on each call.
        int result = hashCode;
        if (result == 0) {
            result = uid != null ? uid.hashCode() : 0;
            result = result * 37 + (name != null ? name.hashCode() : 0);
            result = result * 37 + (avatar != null ? avatar.hashCode() : 0);
            result = result * 37 + (whatsUpType != null ? whatsUpType.hashCode() : 0);
            result = result * 37 + (customWhatsUpContent != null ? customWhatsUpContent.hashCode() : 0);
            result = result * 37 + (sysWhatsUpNum != null ? sysWhatsUpNum.hashCode() : 0);
            result = result * 37 + (countryCode != null ? countryCode.hashCode() : 0);
            result = result * 37 + (mobile != null ? mobile.hashCode() : 0);
            result = result * 37 + (regionCodeAlphabet != null ? regionCodeAlphabet.hashCode() : 0);
            result = result * 37 + (isVip != null ? isVip.hashCode() : 0);
            result = result * 37 + (vipExpireDate != null ? vipExpireDate.hashCode() : 0);
            result = result * 37 + (addVType != null ? addVType.hashCode() : 0);
            result = result * 37 + (verifyStatus != null ? verifyStatus.hashCode() : 0);
            result = result * 37 + (cheater != null ? cheater.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * A mutable collector of field values that holds no locks. Its public fields may also be set
     * directly instead of through the setter methods.
     */
    public static final class Builder extends Message.Builder<BabaAccountPB> {

        public Long uid;
        public String name;
        public String avatar;
        public Integer whatsUpType;
        public String customWhatsUpContent;
        public Integer sysWhatsUpNum;
        public Integer countryCode;
        public Long mobile;
        public String regionCodeAlphabet;
        public Boolean isVip;
        public Long vipExpireDate;
        public Integer addVType;
        public Integer verifyStatus;
        public Boolean cheater;

        public Builder() {
        }

        /**
         * Starts from an existing message: super(message) takes its unknown fields, and a null
         * message leaves every field null instead of failing.
         */
        public Builder(BabaAccountPB message) {
            super(message);
            if (message == null) return;
            this.uid = message.uid;
            this.name = message.name;
            this.avatar = message.avatar;
            this.whatsUpType = message.whatsUpType;
            this.customWhatsUpContent = message.customWhatsUpContent;
            this.sysWhatsUpNum = message.sysWhatsUpNum;
            this.countryCode = message.countryCode;
            this.mobile = message.mobile;
            this.regionCodeAlphabet = message.regionCodeAlphabet;
            this.isVip = message.isVip;
            this.vipExpireDate = message.vipExpireDate;
            this.addVType = message.addVType;
            this.verifyStatus = message.verifyStatus;
            this.cheater = message.cheater;
        }

        /**
         * Each setter stores its argument, including null, and returns this so calls can be
         * chained.
         */
        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder avatar(String avatar) {
            this.avatar = avatar;
            return this;
        }

        public Builder whatsUpType(Integer whatsUpType) {
            this.whatsUpType = whatsUpType;
            return this;
        }

        public Builder customWhatsUpContent(String customWhatsUpContent) {
            this.customWhatsUpContent = customWhatsUpContent;
            return this;
        }

        public Builder sysWhatsUpNum(Integer sysWhatsUpNum) {
            this.sysWhatsUpNum = sysWhatsUpNum;
            return this;
        }

        public Builder countryCode(Integer countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public Builder mobile(Long mobile) {
            this.mobile = mobile;
            return this;
        }

        public Builder regionCodeAlphabet(String regionCodeAlphabet) {
            this.regionCodeAlphabet = regionCodeAlphabet;
            return this;
        }

        /**
         * isVip and cheater take a boxed Boolean, so null means not set, which is distinct from
         * false.
         */
        public Builder isVip(Boolean isVip) {
            this.isVip = isVip;
            return this;
        }

        public Builder vipExpireDate(Long vipExpireDate) {
            this.vipExpireDate = vipExpireDate;
            return this;
        }

        public Builder addVType(Integer addVType) {
            this.addVType = addVType;
            return this;
        }

        public Builder verifyStatus(Integer verifyStatus) {
            this.verifyStatus = verifyStatus;
            return this;
        }

        public Builder cheater(Boolean cheater) {
            this.cheater = cheater;
            return this;
        }

        @Override
        public BabaAccountPB build() {
            // Rejects the build when a REQUIRED field, here only uid, is still null. Optional
            // fields may stay null.
            checkRequiredFields();
            return new BabaAccountPB(this);
        }
    }
}
