/*
 * Holds a request for the official accounts that one user has subscribed to. It has an optional
 * request header and a required unsigned 64-bit user id. Messages are made by the public
 * constructor or by Builder. Builder's build verifies the required id first. equals checks both
 * fields, and the hash is calculated on first use and stored if nonzero.
 */
package com.selvevik.javaserver.offudbsub.proto;

public final class ListSubOfficialRequest extends com.squareup.wire.Message {

  private static final long serialVersionUID = 0L;
  /**
   * The constructors never fill in this default; an unset uid is left null.
   */
  public static final Long DEFAULT_UID = 0L;

  @com.squareup.wire.ProtoField(tag = 1)
  public final zus.im.tcplogin.proto.MobRequestBase baseinfo;

  /**
   * 用户id
   */
  @com.squareup.wire.ProtoField(tag = 2, type = com.squareup.wire.Message.Datatype.UINT64, label = com.squareup.wire.Message.Label.REQUIRED)
  public final Long uid;

  public ListSubOfficialRequest(zus.im.tcplogin.proto.MobRequestBase baseinfo, Long uid) {
    this.baseinfo = baseinfo;
    this.uid = uid;
  }

  private ListSubOfficialRequest(Builder builder) {
    this(builder.baseinfo, builder.uid);
    // Transfers the builder's unknown fields to the message.
    setBuilder(builder);
  }

  @Override public boolean equals(Object obj) {
    if (obj == this) return true;
    if (!(obj instanceof ListSubOfficialRequest)) return false;
    ListSubOfficialRequest o = (ListSubOfficialRequest) obj;
    return equals(baseinfo, o.baseinfo)
        && equals(uid, o.uid);
  }

  @Override public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Example: baseinfo null and uid 9 give 0, then 0*37+9=9. uid 0 with baseinfo null hashes to
      // 0 and is recomputed on every call.
      result = baseinfo != null ? baseinfo.hashCode() : 0;
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<ListSubOfficialRequest> {

    public zus.im.tcplogin.proto.MobRequestBase baseinfo;
    public Long uid;

    public Builder() {
    }

    public Builder(ListSubOfficialRequest message) {
      super(message);
      // A null message returns before any field is copied.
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
    public ListSubOfficialRequest build() {
      // Throws when uid is missing. baseinfo may be null.
      checkRequiredFields();
      return new ListSubOfficialRequest(this);
    }
  }
}
