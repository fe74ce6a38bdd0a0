/*
 * Wire protobuf response with one required int32 ret. Builder collects ret, build() checks it, and
 * the private constructor delegates to the public one. equals compares ret null-safely, and
 * hashCode caches the result in the inherited field.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ReportUserActionResponse extends Message {

  private static final long serialVersionUID = 0L;
  /**
   * This default is never applied by the constructors, so an unset ret stays null.
   */
  public static final Integer DEFAULT_RET = 0;

  @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
  public final Integer ret;

  public ReportUserActionResponse(Integer ret) {
    this.ret = ret;
  }

  private ReportUserActionResponse(Builder builder) {
    this(builder.ret);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ReportUserActionResponse)) return false;
    ReportUserActionResponse other = (ReportUserActionResponse) o;
    return equals(ret, other.ret);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // For example ret=2 hashes to 2. For ret=0 or null the result is 0, which counts as uncached
      // and is recomputed on each call.
      result = ret != null ? ret.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ReportUserActionResponse> {

    public Integer ret;

    public Builder() {
    }

    public Builder(ReportUserActionResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    @Override
    public ReportUserActionResponse build() {
      // A builder with ret unset fails here.
      checkRequiredFields();
      return new ReportUserActionResponse(this);
    }
  }
}
