/*
 * Immutable Wire protobuf response with one required INT32 ret (tag 1) and four optional fields:
 * the strings open_id, token and domain (tags 2, 3 and 5) and a UINT64 expired (tag 4). The
 * Builder gathers values through chained setters. build() checks that ret is set, then the private
 * constructor copies all five fields and hands the builder to setBuilder. equals compares all five
 * fields, and hashCode caches a combination of them.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ThirdPartyLoginResponse extends Message {

  public static final Integer DEFAULT_RET = 0;
  /**
   * These empty-string and zero defaults are declared for reference only; the constructors leave
   * unset fields null rather than substituting them.
   */
  public static final String  DEFAULT_OPEN_ID = "";
  public static final String  DEFAULT_TOKEN = "";
  public static final Long    DEFAULT_EXPIRED = 0L;
  public static final String  DEFAULT_DOMAIN = "";

  private static final long serialVersionUID = 0L;

  @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
  public final Integer ret;

  @ProtoField(tag = 2, type = Datatype.STRING)
  public final String  open_id;

  @ProtoField(tag = 3, type = Datatype.STRING)
  public final String  token;

  @ProtoField(tag = 4, type = Datatype.UINT64)
  public final Long    expired;

  @ProtoField(tag = 5, type = Datatype.STRING)
  public final String  domain;

  /**
   * This public constructor stores its arguments directly and performs no required-field check, so
   * ret may be null here; only Builder.build() enforces it.
   */
  public ThirdPartyLoginResponse(Integer ret, String open_id, String token, Long expired,
      String domain) {
    this.ret = ret;
    this.open_id = open_id;
    this.token = token;
    this.expired = expired;
    this.domain = domain;
  }

  private ThirdPartyLoginResponse(Builder builder) {
    this(builder.ret, builder.open_id, builder.token, builder.expired, builder.domain);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this)
      return true;

    if (!(other instanceof ThirdPartyLoginResponse))
      return false;

    final ThirdPartyLoginResponse o = (ThirdPartyLoginResponse) other;
    return equals(ret, o.ret) && equals(open_id, o.open_id) && equals(token, o.token)
        && equals(expired, o.expired) && equals(domain, o.domain);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Each field folds in as hash*37 plus its own hash, with null adding 0. With only ret=2 set,
      // the result is 2*37^4=3748322. Because 0 marks an uncached value, a message whose hash
      // works out to 0 is recomputed on every call.
      int hash = (ret != null) ? ret.hashCode() : 0;
      hash = hash * 37 + (open_id != null ? open_id.hashCode() : 0);
      hash = hash * 37 + (token != null ? token.hashCode() : 0);
      hash = hash * 37 + (expired != null ? expired.hashCode() : 0);
      hash = hash * 37 + (domain != null ? domain.hashCode() : 0);
      hashCode = hash;
    }
    return hashCode;
  }

  public static final class Builder extends Message.Builder<ThirdPartyLoginResponse> {
    public Integer ret;
    public String  open_id;
    public String  token;
    public Long    expired;
    public String  domain;

    public Builder() {
      super();
    }

    public Builder(ThirdPartyLoginResponse message) {
      super(message);
      if (message == null)
        return;
      this.ret = message.ret;
      this.open_id = message.open_id;
      this.token = message.token;
      this.expired = message.expired;
      this.domain = message.domain;
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    public Builder open_id(String open_id) {
      this.open_id = open_id;
      return this;
    }

    public Builder token(String token) {
      this.token = token;
      return this;
    }

    public Builder expired(Long expired) {
      this.expired = expired;
      return this;
    }

    public Builder domain(String domain) {
      this.domain = domain;
      return this;
    }

    @Override
    public ThirdPartyLoginResponse build() {
      checkRequiredFields();
      return new ThirdPartyLoginResponse(this);
    }
  }
}
