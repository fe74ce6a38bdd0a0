/*
 * Immutable Wire protobuf request to delete one GIF, identified by a string id, for a user:
 * optional base request info (tag 1), a required uint64 uid (tag 2) and a required gif_id (tag 3).
 * Builder gathers the fields, and build() checks that uid and gif_id are present before the
 * private constructor copies them and takes the builder's unknown fields.
 */
package com.selvevik.javaserver.compgif.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class UserDelGifRequest extends Message {

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_UID = 0L;
  public static final String DEFAULT_GIF_ID = "";

  @ProtoField(tag = 1)
  public final MobRequestBase baseinfo;

  @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
  public final Long uid;

  /**
   * Compared with equals, so two requests match only on identical id strings, not on ids that look
   * alike.
   */
  @ProtoField(tag = 3, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
  public final String gif_id;

  public UserDelGifRequest(MobRequestBase baseinfo, Long uid, String gif_id) {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.gif_id = gif_id;
  }

  private UserDelGifRequest(Builder builder) {
    this(builder.baseinfo, builder.uid, builder.gif_id);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof UserDelGifRequest)) return false;
    UserDelGifRequest o = (UserDelGifRequest) other;
    // Wire's static equals helper treats two nulls as equal, so an unset baseinfo on both sides
    // still matches.
    return equals(baseinfo, o.baseinfo)
        && equals(uid, o.uid)
        && equals(gif_id, o.gif_id);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Same 37-multiplier fold as the other messages; for example, with baseinfo null and uid 7,
      // the value after the uid step is 0*37+7 = 7.
      result = baseinfo != null ? baseinfo.hashCode() : 0;
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      result = result * 37 + (gif_id != null ? gif_id.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<UserDelGifRequest> {

    public MobRequestBase baseinfo;
    public Long uid;
    public String gif_id;

    public Builder() {
    }

    public Builder(UserDelGifRequest message) {
      super(message);
      if (message == null) return;
      this.baseinfo = message.baseinfo;
      this.uid = message.uid;
      this.gif_id = message.gif_id;
    }

    public Builder baseinfo(MobRequestBase baseinfo) {
      this.baseinfo = baseinfo;
      return this;
    }

    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }

    public Builder gif_id(String gif_id) {
      this.gif_id = gif_id;
      return this;
    }

    @Override
    public UserDelGifRequest build() {
      // Throws when uid or gif_id is null; baseinfo may be absent.
      checkRequiredFields();
      return new UserDelGifRequest(this);
    }
  }
}
