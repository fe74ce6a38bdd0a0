/*
 * Immutable protobuf record for one banned member: a required uint64 uid plus optional nickname
 * and avatar strings. It is built through the Builder, whose build() checks only uid, so either
 * string may remain null. equals and hashCode cover all three fields, and the hash is cached after
 * its first computation.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class BanGroupMemberPB extends Message {

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_UID = 0L;
  /**
   * The constructor does not fill in these empty-string defaults, so an unset nickName or avatar
   * stays null in the built message.
   */
  public static final String DEFAULT_NICKNAME = "";
  public static final String DEFAULT_AVATAR = "";

  @ProtoField(tag = 1, type = UINT64, label = REQUIRED)
  public final Long uid;

  /**
   * This field has no label, so build() accepts it as null, and equals treats two null names as
   * equal.
   */
  @ProtoField(tag = 2, type = STRING)
  public final String nickName;

  @ProtoField(tag = 3, type = STRING)
  public final String avatar;

  public BanGroupMemberPB(Long uid, String nickName, String avatar) {
    this.uid = uid;
    this.nickName = nickName;
    this.avatar = avatar;
  }

  private BanGroupMemberPB(Builder builder) {
    this(builder.uid, builder.nickName, builder.avatar);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof BanGroupMemberPB)) return false;
    BanGroupMemberPB other = (BanGroupMemberPB) o;
    return equals(uid, other.uid)
        && equals(nickName, other.nickName)
        && equals(avatar, other.avatar);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = uid != null ? uid.hashCode() : 0;
      result = result * 37 + (nickName != null ? nickName.hashCode() : 0);
      // Null strings contribute 0. For example, uid 7 with both strings null gives 7, then
      // 7*37=259, then 259*37=9583.
      result = result * 37 + (avatar != null ? avatar.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<BanGroupMemberPB> {

    public Long uid;
    public String nickName;
    public String avatar;

    public Builder() {
    }

    /**
     * Copies each field from the message, and a null message yields an empty builder.
     */
    public Builder(BanGroupMemberPB message) {
      super(message);
      if (message == null) return;
      this.uid = message.uid;
      this.nickName = message.nickName;
      this.avatar = message.avatar;
    }

    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }

    public Builder nickName(String nickName) {
      this.nickName = nickName;
      return this;
    }

    public Builder avatar(String avatar) {
      this.avatar = avatar;
      return this;
    }

    @Override
    public BanGroupMemberPB build() {
      checkRequiredFields();
      return new BanGroupMemberPB(this);
    }
  }
}
