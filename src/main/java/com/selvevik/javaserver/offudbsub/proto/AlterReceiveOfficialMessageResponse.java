/*
 * Holds the reply to a receive-or-pause change: a required int32 status code and an optional text
 * message, with no payload. It is built directly or through Builder, whose build checks only that
 * ret is present. Equality compares both fields, and the hash is computed lazily and then cached.
 */
package com.selvevik.javaserver.offudbsub.proto;

public final class AlterReceiveOfficialMessageResponse extends com.squareup.wire.Message {

  private static final long serialVersionUID = 0L;
  /**
   * Neither constructor applies these defaults, so absent fields stay null.
   */
  public static final Integer DEFAULT_RET = 0;
  public static final String DEFAULT_MSG = "";

  @com.squareup.wire.ProtoField(tag = 1, type = com.squareup.wire.Message.Datatype.INT32, label = com.squareup.wire.Message.Label.REQUIRED)
  public final Integer ret;

  @com.squareup.wire.ProtoField(tag = 2, type = com.squareup.wire.Message.Datatype.STRING)
  public final String msg;

  public AlterReceiveOfficialMessageResponse(Integer ret, String msg) {
    this.ret = ret;
    this.msg = msg;
  }

  private AlterReceiveOfficialMessageResponse(Builder builder) {
    this(builder.ret, builder.msg);
    // Moves the builder's unknown fields onto the message.
    setBuilder(builder);
  }

  @Override public boolean equals(Object obj) {
    if (obj == this) return true;
    if (!(obj instanceof AlterReceiveOfficialMessageResponse)) return false;
    AlterReceiveOfficialMessageResponse o = (AlterReceiveOfficialMessageResponse) obj;
    return equals(ret, o.ret)
        && equals(msg, o.msg);
  }

  @Override public int hashCode() {
    int result = hashCode;
    // Example: ret 1 and msg null give 1, then 1*37+0=37. A zero result is never cached and is
    // computed again on each call.
    if (result == 0) {
      result = ret != null ? ret.hashCode() : 0;
      result = result * 37 + (msg != null ? msg.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<AlterReceiveOfficialMessageResponse> {

    public Integer ret;
    public String msg;

    public Builder() {
    }

    public Builder(AlterReceiveOfficialMessageResponse message) {
      super(message);
      // With a null source nothing is copied, and ret and msg stay null.
      if (message == null) return;
      this.ret = message.ret;
      this.msg = message.msg;
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    public Builder msg(String msg) {
      this.msg = msg;
      return this;
    }

    @Override
    public AlterReceiveOfficialMessageResponse build() {
      // Throws when ret is null. A null msg is allowed.
      checkRequiredFields();
      return new AlterReceiveOfficialMessageResponse(this);
    }
  }
}
