/*
 * Holds a request for the official accounts recommended to one user. It carries an optional
 * request header and a required unsigned 64-bit user id. A message comes from the public
 * constructor or from Builder. Builder's build enforces the required id before it constructs.
 * equals compares both fields, and hashCode computes its value once and keeps it when it is
 * nonzero.
 */
package com.selvevik.javaserver.offudbsub.proto;

public final class ListRecommendedOfficialRequest extends com.squareup.wire.Message {

  private static final long serialVersionUID = 0L;
  /**
   * This default is not applied by the constructors, so a uid that was never set stays null.
   */
  public static final Long DEFAULT_UID = 0L;

  @com.squareup.wire.ProtoField(tag = 1)
  public final zus.im.tcplogin.proto.MobRequestBase baseinfo;

  /**
   * 用户id
   */
  @com.squareup.wire.ProtoField(tag = 2, type = com.squareup.wire.Message.Datatype.UINT64, label = com.squareup.wire.Message.Label.REQUIRED)
  public final Long uid;

  public ListRecommendedOfficialRequest(zus.im.tcplogin.proto.MobRequestBase baseinfo, Long uid) {
    this.baseinfo = baseinfo;
    this.uid = uid;
  }

  private ListRecommendedOfficialRequest(Builder builder) {
    this(builder.baseinfo, builder.uid);
    // Copies the builder's unknown fields into the message.
    setBuilder(builder);
  }

  @Override public boolean equals(Object obj) {
    if (obj == this) return true;
    if (!(obj instanceof ListRecommendedOfficialRequest)) return false;
    ListRecommendedOfficialRequest o = (ListRecommendedOfficialRequest) obj;
    return equals(baseinfo, o.baseinfo)
        && equals(uid, o.uid);
  }

  @Override public int hashCode() {
    int result = hashCode;
    // Example: baseinfo null and uid 42 give 0, then 0*37+42=42, which is then cached.
    if (result == 0) {
      result = baseinfo != null ? baseinfo.hashCode() : 0;
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<ListRecommendedOfficialRequest> {

    public zus.im.tcplogin.proto.MobRequestBase baseinfo;
    public Long uid;

    public Builder() {
    }

    public Builder(ListRecommendedOfficialRequest message) {
      super(message);
      // A null message means there is nothing to copy, and both fields stay null.
      if (message == null) return;
      this.baseinfo = message.baseinfo;
      this.uid = message.uid;
    }

    public Builder baseinfo(zus.im.tcplogin.proto.MobRequestBase baseinfo) {
      this.baseinfo = baseinfo;
      return this;
    }

    /**
     * 用户id
     */
    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }

    @Override
    public ListRecommendedOfficialRequest build() {
      // Throws if uid is null. baseinfo is optional.
      checkRequiredFields();
      return new ListRecommendedOfficialRequest(this);
    }
  }
}
