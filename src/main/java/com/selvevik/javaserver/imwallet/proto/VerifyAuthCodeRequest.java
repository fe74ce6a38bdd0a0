/*
 * Immutable Wire message with four fields: an optional nested MobRequestBase at tag 1, a required
 * uint64 uid at tag 2, a required string auth_code at tag 3 and an optional int32 usage at tag 4.
 * Fields are filled through the Builder. build() checks uid and auth_code, then hands the builder
 * to the private constructor, which copies all four fields. Equality and the cached hash compare
 * the nested baseinfo through its own equals and hashCode.
 */
package com.selvevik.javaserver.imwallet.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class VerifyAuthCodeRequest extends Message {

  private static final long serialVersionUID = 0L;

  /**
   * These defaults are never applied by the constructors, so absent fields stay null.
   */
  public static final Long DEFAULT_UID = 0L;
  public static final String DEFAULT_AUTH_CODE = "";
  public static final Integer DEFAULT_USAGE = 0;

  /**
   * 基本请求参数
   */
  @ProtoField(tag = 1)
  public final MobRequestBase baseinfo;

  /**
   * Declared uint64 on the wire but held in a signed Long, so values above Long.MAX_VALUE read as
   * negative here.
   */
  @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
  public final Long uid;

  @ProtoField(tag = 3, type = Datatype.STRING, label = Label.REQUIRED)
  public final String auth_code;

  /**
   * 用途
   */
  @ProtoField(tag = 4, type = Datatype.INT32)
  public final Integer usage;

  public VerifyAuthCodeRequest(MobRequestBase baseinfo, Long uid, String auth_code, Integer usage) {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.auth_code = auth_code;
    this.usage = usage;
  }

  private VerifyAuthCodeRequest(Builder builder) {
    this(builder.baseinfo, builder.uid, builder.auth_code, builder.usage);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof VerifyAuthCodeRequest)) return false;
    VerifyAuthCodeRequest other = (VerifyAuthCodeRequest) o;
    return equals(baseinfo, other.baseinfo)
        && equals(uid, other.uid)
        && equals(auth_code, other.auth_code)
        && equals(usage, other.usage);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // For example, baseinfo null, uid 5, auth_code null and usage null fold to 0, then 5, then
      // 185, then 6845, which is cached for later calls.
      result = baseinfo != null ? baseinfo.hashCode() : 0;
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      result = result * 37 + (auth_code != null ? auth_code.hashCode() : 0);
      result = result * 37 + (usage != null ? usage.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<VerifyAuthCodeRequest> {

    public MobRequestBase baseinfo;
    public Long uid;
    public String auth_code;
    public Integer usage;

    public Builder() {
    }

    /**
     * A null message leaves all four builder fields null. Otherwise the builder gets the same
     * references, including the nested baseinfo.
     */
    public Builder(VerifyAuthCodeRequest message) {
      super(message);
      if (message == null) return;
      this.baseinfo = message.baseinfo;
      this.uid = message.uid;
      this.auth_code = message.auth_code;
      this.usage = message.usage;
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

    public Builder auth_code(String auth_code) {
      this.auth_code = auth_code;
      return this;
    }

    /**
     * 用途
     */
    public Builder usage(Integer usage) {
      this.usage = usage;
      return this;
    }

    @Override
    public VerifyAuthCodeRequest build() {
      // This throws IllegalStateException when uid or auth_code is null. baseinfo and usage are
      // not labelled REQUIRED, so they may be missing.
      checkRequiredFields();
      return new VerifyAuthCodeRequest(this);
    }
  }
}
