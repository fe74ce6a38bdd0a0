/*
 * Immutable Wire message with three fields: an optional nested MobRequestBase at tag 1, a required
 * uint64 uid at tag 2 and a required string pay_pwd at tag 3. The Builder collects the fields.
 * build() checks the required pair, then passes the builder to the private constructor, which
 * copies all three fields. Equality and the cached hash cover every field.
 */
package com.selvevik.javaserver.imwallet.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * 验证支付密码
 */
public final class VerifyPayPwdRequest extends Message {

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_UID = 0L;
  public static final String DEFAULT_PAY_PWD = "";

  /**
   * 基本请求参数
   */
  @ProtoField(tag = 1)
  public final MobRequestBase baseinfo;

  /**
   * A uint64 on the wire stored in a signed Long, so values past Long.MAX_VALUE read as negative.
   */
  @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
  public final Long uid;

  @ProtoField(tag = 3, type = Datatype.STRING, label = Label.REQUIRED)
  public final String pay_pwd;

  public VerifyPayPwdRequest(MobRequestBase baseinfo, Long uid, String pay_pwd) {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.pay_pwd = pay_pwd;
  }

  private VerifyPayPwdRequest(Builder builder) {
    this(builder.baseinfo, builder.uid, builder.pay_pwd);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof VerifyPayPwdRequest)) return false;
    VerifyPayPwdRequest other = (VerifyPayPwdRequest) o;
    return equals(baseinfo, other.baseinfo)
        && equals(uid, other.uid)
        && equals(pay_pwd, other.pay_pwd);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // For example, baseinfo null, uid 2 and pay_pwd null fold to 0, then 2, then 74, which is
      // stored in the inherited cache.
      result = baseinfo != null ? baseinfo.hashCode() : 0;
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      result = result * 37 + (pay_pwd != null ? pay_pwd.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<VerifyPayPwdRequest> {

    public MobRequestBase baseinfo;
    public Long uid;
    public String pay_pwd;

    public Builder() {
    }

    /**
     * The builder takes the message's references as they are. A null message leaves all three
     * fields null.
     */
    public Builder(VerifyPayPwdRequest message) {
      super(message);
      if (message == null) return;
      this.baseinfo = message.baseinfo;
      this.uid = message.uid;
      this.pay_pwd = message.pay_pwd;
    }

    /**
     * 基本请求参数
     */
    public Builder baseinfo(MobRequestBase baseinfo) {
      this.baseinfo = baseinfo;
      return this;
    }

    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }

    public Builder pay_pwd(String pay_pwd) {
      this.pay_pwd = pay_pwd;
      return this;
    }

    @Override
    public VerifyPayPwdRequest build() {
      // This throws IllegalStateException if uid or pay_pwd is null, while baseinfo may be absent.
      checkRequiredFields();
      return new VerifyPayPwdRequest(this);
    }
  }
}
