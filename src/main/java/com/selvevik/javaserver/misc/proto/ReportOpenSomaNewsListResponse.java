/*
 * Wire protobuf response with one required int32 ret. Builder collects ret, build() checks it, and
 * the private constructor delegates to the public one and passes the builder to the Message base.
 * equals compares ret null-safely, and hashCode caches its result.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ReportOpenSomaNewsListResponse extends Message {

  private static final long serialVersionUID = 0L;
  /**
   * This default is not applied by the constructors, so an unset ret stays null.
   */
  public static final Integer DEFAULT_RET = 0;

  @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
  public final Integer ret;

  public ReportOpenSomaNewsListResponse(Integer ret) {
    this.ret = ret;
  }

  private ReportOpenSomaNewsListResponse(Builder builder) {
    this(builder.ret);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ReportOpenSomaNewsListResponse)) return false;
    ReportOpenSomaNewsListResponse other = (ReportOpenSomaNewsListResponse) o;
    return equals(ret, other.ret);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // For example ret=3 hashes to 3. For ret=0 or null the result is 0, which counts as
      // uncached, so it is recomputed on each call.
      result = ret != null ? ret.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ReportOpenSomaNewsListResponse> {

    public Integer ret;

    public Builder() {
    }

    public Builder(ReportOpenSomaNewsListResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    @Override
    public ReportOpenSomaNewsListResponse build() {
      // A missing ret fails here instead of yielding a message.
      checkRequiredFields();
      return new ReportOpenSomaNewsListResponse(this);
    }
  }
}
