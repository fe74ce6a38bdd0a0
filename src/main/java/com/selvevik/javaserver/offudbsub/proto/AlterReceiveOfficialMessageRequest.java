/*
 * Holds a request that switches whether a user receives messages from one official account or
 * pauses them. It carries an optional request header, two required unsigned 64-bit ids and a
 * required boolean flag. A message is built either through the public constructor or through
 * Builder. Builder's build refuses to create a message unless all three required fields are set.
 * equals compares all four fields, and the hash is computed lazily and cached.
 */
package com.selvevik.javaserver.offudbsub.proto;

public final class AlterReceiveOfficialMessageRequest extends com.squareup.wire.Message {

  private static final long serialVersionUID = 0L;
  public static final Long DEFAULT_UID = 0L;
  public static final Long DEFAULT_OID = 0L;
  /**
   * This default is not applied automatically, so an unset receive_message stays null instead of
   * false.
   */
  public static final Boolean DEFAULT_RECEIVE_MESSAGE = false;

  @com.squareup.wire.ProtoField(tag = 1)
  public final zus.im.tcplogin.proto.MobRequestBase baseinfo;

  /**
   * 用户id
   */
  @com.squareup.wire.ProtoField(tag = 2, type = com.squareup.wire.Message.Datatype.UINT64, label = com.squareup.wire.Message.Label.REQUIRED)
  public final Long uid;

  /**
   * 公众号id
   */
  @com.squareup.wire.ProtoField(tag = 3, type = com.squareup.wire.Message.Datatype.UINT64, label = com.squareup.wire.Message.Label.REQUIRED)
  public final Long oid;

  /**
   * 接收/暂停
   */
  @com.squareup.wire.ProtoField(tag = 4, type = com.squareup.wire.Message.Datatype.BOOL, label = com.squareup.wire.Message.Label.REQUIRED)
  public final Boolean receive_message;

  public AlterReceiveOfficialMessageRequest(zus.im.tcplogin.proto.MobRequestBase baseinfo, Long uid, Long oid, Boolean receive_message) {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.oid = oid;
    this.receive_message = receive_message;
  }

  private AlterReceiveOfficialMessageRequest(Builder builder) {
    this(builder.baseinfo, builder.uid, builder.oid, builder.receive_message);
    // Keeps the builder's unknown fields on the new message.
    setBuilder(builder);
  }

  @Override public boolean equals(Object obj) {
    if (obj == this) return true;
    if (!(obj instanceof AlterReceiveOfficialMessageRequest)) return false;
    AlterReceiveOfficialMessageRequest o = (AlterReceiveOfficialMessageRequest) obj;
    return equals(baseinfo, o.baseinfo)
        && equals(uid, o.uid)
        && equals(oid, o.oid)
        && equals(receive_message, o.receive_message);
  }

  @Override public int hashCode() {
    int result = hashCode;
    // Example: baseinfo null, uid 1, oid 2, receive_message true gives 0, then 1, then 1*37+2=39,
    // then 39*37+1231=2674, because Boolean.TRUE hashes to 1231.
    if (result == 0) {
      result = baseinfo != null ? baseinfo.hashCode() : 0;
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      result = result * 37 + (oid != null ? oid.hashCode() : 0);
      result = result * 37 + (receive_message != null ? receive_message.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<AlterReceiveOfficialMessageRequest> {

    public zus.im.tcplogin.proto.MobRequestBase baseinfo;
    public Long uid;
    public Long oid;
    public Boolean receive_message;

    public Builder() {
    }

    public Builder(AlterReceiveOfficialMessageRequest message) {
      super(message);
      // A null source skips the copy, so the builder starts empty.
      if (message == null) return;
      this.baseinfo = message.baseinfo;
      this.uid = message.uid;
      this.oid = message.oid;
      this.receive_message = message.receive_message;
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

    /**
     * 公众号id
     */
    public Builder oid(Long oid) {
      this.oid = oid;
      return this;
    }

    /**
     * 接收/暂停
     */
    public Builder receive_message(Boolean receive_message) {
      // Passing null here unsets the flag, and build then fails.
      this.receive_message = receive_message;
      return this;
    }

    @Override
    public AlterReceiveOfficialMessageRequest build() {
      // Fails unless uid, oid and receive_message are all non-null. baseinfo may be left out.
      checkRequiredFields();
      return new AlterReceiveOfficialMessageRequest(this);
    }
  }
}
