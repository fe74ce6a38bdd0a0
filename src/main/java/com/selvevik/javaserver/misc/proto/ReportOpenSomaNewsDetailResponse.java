/*
 * Wire protobuf response with a single required int32 ret. Builder collects ret, and build()
 * checks that it is present before the private constructor delegates to the public one. equals
 * compares ret null-safely, and hashCode caches ret's hash in the inherited field.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ReportOpenSomaNewsDetailResponse extends Message {

  private static final long serialVersionUID = 0L;
  /**
   * This default is never applied by the constructors, so an unset ret stays null.
   */
  public static final Integer DEFAULT_RET = 0;

  @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
  public final Integer ret;

  public ReportOpenSomaNewsDetailResponse(Integer ret) {
    this.ret = ret;
  }

  private ReportOpenSomaNewsDetailResponse(Builder builder) {
    this(builder.ret);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ReportOpenSomaNewsDetailResponse)) return false;
    ReportOpenSomaNewsDetailResponse other = (ReportOpenSomaNewsDetailResponse) o;
    return equals(ret, other.ret);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // The hash is ret's Integer hash; for example ret=5 gives 5. For ret=0 or null the hash is
      // 0, which the check above treats as uncached, so it is recomputed on each call.
      result = ret != null ? ret.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ReportOpenSomaNewsDetailResponse> {

    public Integer ret;

    public Builder() {
    }

    public Builder(ReportOpenSomaNewsDetailResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    @Override
    public ReportOpenSomaNewsDetailResponse build() {
      // A builder whose ret was never set fails here rather than producing a message.
      checkRequiredFields();
      return new ReportOpenSomaNewsDetailResponse(this);
    }
  }
}
