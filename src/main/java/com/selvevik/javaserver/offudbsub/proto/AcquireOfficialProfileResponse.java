/*
 * Holds the reply to a profile fetch: a required int32 status code, an optional profile message
 * and an optional text message. It is built either directly or through Builder, whose build checks
 * that ret is set. equals compares all three fields. hashCode combines them with a multiplier of
 * 37 and keeps the result once it is nonzero.
 */
package com.selvevik.javaserver.offudbsub.proto;

public final class AcquireOfficialProfileResponse extends com.squareup.wire.Message {

  private static final long serialVersionUID = 0L;
  /**
   * These defaults are constants only; neither constructor applies them, so fields that are not
   * set stay null.
   */
  public static final Integer DEFAULT_RET = 0;
  public static final String DEFAULT_MSG = "";

  @com.squareup.wire.ProtoField(tag = 1, type = com.squareup.wire.Message.Datatype.INT32, label = com.squareup.wire.Message.Label.REQUIRED)
  public final Integer ret;

  @com.squareup.wire.ProtoField(tag = 2)
  public final OfficialProfilePB profile;

  @com.squareup.wire.ProtoField(tag = 3, type = com.squareup.wire.Message.Datatype.STRING)
  public final String msg;

  public AcquireOfficialProfileResponse(Integer ret, OfficialProfilePB profile, String msg) {
    this.ret = ret;
    this.profile = profile;
    this.msg = msg;
  }

  private AcquireOfficialProfileResponse(Builder builder) {
    this(builder.ret, builder.profile, builder.msg);
    // Brings the builder's unknown fields onto the finished reply.
    setBuilder(builder);
  }

  @Override public boolean equals(Object obj) {
    if (obj == this) return true;
    if (!(obj instanceof AcquireOfficialProfileResponse)) return false;
    AcquireOfficialProfileResponse o = (AcquireOfficialProfileResponse) obj;
    return equals(ret, o.ret)
        && equals(profile, o.profile)
        && equals(msg, o.msg);
  }

  @Override public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Example: ret 0, profile null and msg null give 0 at every step. The kept value stays zero
      // and the hash is recomputed on each call.
      result = ret != null ? ret.hashCode() : 0;
      result = result * 37 + (profile != null ? profile.hashCode() : 0);
      result = result * 37 + (msg != null ? msg.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<AcquireOfficialProfileResponse> {

    public Integer ret;
    public OfficialProfilePB profile;
    public String msg;

    public Builder() {
    }

    public Builder(AcquireOfficialProfileResponse message) {
      super(message);
      // Copying from null returns early and leaves all three fields unset.
      if (message == null) return;
      this.ret = message.ret;
      this.profile = message.profile;
      this.msg = message.msg;
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    public Builder profile(OfficialProfilePB profile) {
      this.profile = profile;
      return this;
    }

    public Builder msg(String msg) {
      this.msg = msg;
      return this;
    }

    @Override
    public AcquireOfficialProfileResponse build() {
      // Only ret is required, so a reply with a null profile and a null msg still builds.
      checkRequiredFields();
      return new AcquireOfficialProfileResponse(this);
    }
  }
}
