/*
 * Carries the reply to a QR-code revocation as an immutable Wire protobuf message, with a required
 * int32 result in tag 1 and an optional replacement code string in tag 2. A message can come from
 * the public constructor, which checks nothing, or from Builder.build(). build() first verifies
 * the required fields, then passes the builder's values through the private constructor, and
 * setBuilder keeps any unknown fields the builder holds.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class RevokeQRCodeResponse extends Message {

  private static final long serialVersionUID = 0L;

  /**
   * Neither constructor applies these defaults, so an unset field stays null and readers must
   * substitute these values themselves.
   */
  public static final Integer DEFAULT_RET = 0;
  public static final String DEFAULT_NEW_QR_CODE = "";

  @ProtoField(tag = 1, type = INT32, label = REQUIRED)
  public final Integer ret;

  @ProtoField(tag = 2, type = STRING)
  public final String new_qr_code;

  public RevokeQRCodeResponse(Integer ret, String new_qr_code) {
    this.ret = ret;
    this.new_qr_code = new_qr_code;
  }

  private RevokeQRCodeResponse(Builder builder) {
    this(builder.ret, builder.new_qr_code);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RevokeQRCodeResponse)) return false;
    RevokeQRCodeResponse o = (RevokeQRCodeResponse) other;
    return equals(ret, o.ret)
        && equals(new_qr_code, o.new_qr_code);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, but a result of 0 is never stored and so
    // is recomputed on each call. Example: ret 1 and new_qr_code "a" give 1*37 + 97 = 134.
    int result = hashCode;
    if (result == 0) {
      result = ret != null ? ret.hashCode() : 0;
      result = result * 37 + (new_qr_code != null ? new_qr_code.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<RevokeQRCodeResponse> {

    public Integer ret;
    public String new_qr_code;

    public Builder() {
    }

    public Builder(RevokeQRCodeResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
      this.new_qr_code = message.new_qr_code;
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    public Builder new_qr_code(String new_qr_code) {
      this.new_qr_code = new_qr_code;
      return this;
    }

    @Override
    public RevokeQRCodeResponse build() {
      checkRequiredFields();
      return new RevokeQRCodeResponse(this);
    }
  }
}
