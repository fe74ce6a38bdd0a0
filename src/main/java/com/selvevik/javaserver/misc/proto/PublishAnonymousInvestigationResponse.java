/*
 * Answers a publish request with a required return code and an optional link, as an immutable Wire
 * protobuf message. The Builder sets these values and build insists on ret. The private
 * constructor then passes both to the public one and attaches the builder's unknown fields. equals
 * and the cached hash compare both fields.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class PublishAnonymousInvestigationResponse extends Message {

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_RET = 0;
  /**
   * An unset link stays null in the message; this empty string is the value a caller can use in
   * its place.
   */
  public static final String DEFAULT_LINK = "";

  /**
   * 返回码
   */
  @ProtoField(tag = 1, type = INT32, label = REQUIRED)
  public final Integer ret;

  /**
   * 链接
   */
  @ProtoField(tag = 2, type = STRING)
  public final String link;

  public PublishAnonymousInvestigationResponse(Integer ret, String link) {
    this.ret = ret;
    this.link = link;
  }

  private PublishAnonymousInvestigationResponse(Builder builder) {
    this(builder.ret, builder.link);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof PublishAnonymousInvestigationResponse)) return false;
    PublishAnonymousInvestigationResponse other = (PublishAnonymousInvestigationResponse) o;
    return equals(ret, other.ret)
        && equals(link, other.link);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Example: ret 0 and a null link give 0, then 0*37+0=0, which is stored as 0 and so is
      // recomputed on every call.
      result = ret != null ? ret.hashCode() : 0;
      result = result * 37 + (link != null ? link.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<PublishAnonymousInvestigationResponse> {

    public Integer ret;
    public String link;

    public Builder() {
    }

    public Builder(PublishAnonymousInvestigationResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
      this.link = message.link;
    }

    /**
     * 返回码
     */
    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    /**
     * 链接
     */
    public Builder link(String link) {
      this.link = link;
      return this;
    }

    @Override
    public PublishAnonymousInvestigationResponse build() {
      // Throws while ret is null; link may be left out.
      checkRequiredFields();
      return new PublishAnonymousInvestigationResponse(this);
    }
  }
}
