/*
 * Immutable Wire protobuf request to add one GIF for a user: optional base request info (tag 1), a
 * required uint64 uid (tag 2) and a required GifPB (tag 3). The nested Builder collects the
 * fields, and build() rejects a missing uid or gif before the private constructor copies them;
 * baseinfo may stay null.
 */
package com.selvevik.javaserver.compgif.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class UserAddGifRequest extends Message {

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_UID = 0L;

  @ProtoField(tag = 1)
  public final MobRequestBase baseinfo;

  /**
   * UINT64 is held in a signed Long, so wire values above Long.MAX_VALUE read back as negative
   * numbers.
   */
  @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
  public final Long uid;

  @ProtoField(tag = 3, label = Message.Label.REQUIRED)
  public final GifPB gif;

  public UserAddGifRequest(MobRequestBase baseinfo, Long uid, GifPB gif) {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.gif = gif;
  }

  private UserAddGifRequest(Builder builder) {
    this(builder.baseinfo, builder.uid, builder.gif);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof UserAddGifRequest)) return false;
    UserAddGifRequest o = (UserAddGifRequest) other;
    return equals(baseinfo, o.baseinfo)
        && equals(uid, o.uid)
        && equals(gif, o.gif);
  }

  @Override
  public int hashCode() {
    // Each field is folded in as result*37 + fieldHash, with null counting as 0. If every field is
    // null the result is 0, which is never cached, so the hash is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = baseinfo != null ? baseinfo.hashCode() : 0;
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      result = result * 37 + (gif != null ? gif.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<UserAddGifRequest> {

    public MobRequestBase baseinfo;
    public Long uid;
    public GifPB gif;

    public Builder() {
    }

    /**
     * A null message yields an empty builder instead of throwing.
     */
    public Builder(UserAddGifRequest message) {
      super(message);
      if (message == null) return;
      this.baseinfo = message.baseinfo;
      this.uid = message.uid;
      this.gif = message.gif;
    }

    public Builder baseinfo(MobRequestBase baseinfo) {
      this.baseinfo = baseinfo;
      return this;
    }

    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }

    public Builder gif(GifPB gif) {
      this.gif = gif;
      return this;
    }

    @Override
    public UserAddGifRequest build() {
      // Throws when uid or gif is null; baseinfo has no label, so it is optional and not checked.
      checkRequiredFields();
      return new UserAddGifRequest(this);
    }
  }
}
