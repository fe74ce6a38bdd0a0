/*
 * Immutable Wire message for editing a group's details: optional base info, then required uid,
 * gid, name, avatar, a single tag, language code and description. Every field except baseinfo is
 * REQUIRED, so the Builder's build() succeeds only once all seven are set, and then the private
 * constructor copies them into final fields. Unlike the create request, tag holds one
 * SocialGroupTag rather than a list, and there is no category field. Equality and the cached hash
 * cover all eight fields.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class EditSocialGroupInfoRequest extends Message {

  public static final String DEFAULT_AVATAR = "";
  public static final String DEFAULT_DESCRIPTION = "";
  public static final String DEFAULT_LANGUAGECODE = "";
  public static final String DEFAULT_NAME = "";
  private static final long serialVersionUID = 0L;
  public static final Long DEFAULT_UID = 0L;
  public static final Long DEFAULT_GID = 0L;
  /**
   * Declared default for the single tag. The constructor never substitutes it, so a null tag stays
   * null and fails build().
   */
  public static final SocialGroupTag DEFAULT_TAG = SocialGroupTag.MakeFriends;
  @ProtoField(tag = 1) public final MobRequestBase baseinfo;

  @ProtoField(label = REQUIRED, tag = 2, type = UINT64) public final Long uid;

  @ProtoField(label = REQUIRED, tag = 3, type = UINT64) public final Long gid;

  /**
   * Required even for an edit, so a caller changing one property must still supply name and the
   * other fields, for example by starting from a Builder copied from an existing request.
   */
  @ProtoField(label = REQUIRED, tag = 4, type = STRING) public final String name;

  @ProtoField(label = REQUIRED, tag = 5, type = STRING) public final String avatar;

  /**
   * Tag number 7 follows 5; number 6 is unused in this message, so a field sent with tag 6 maps to
   * no field here.
   */
  @ProtoField(label = REQUIRED, tag = 7, type = ENUM) public final SocialGroupTag tag;

  @ProtoField(label = REQUIRED, tag = 8, type = STRING) public final String languagecode;

  @ProtoField(label = REQUIRED, tag = 9, type = STRING) public final String description;

  public EditSocialGroupInfoRequest(MobRequestBase baseinfo, Long uid, Long gid, String name, String avatar, SocialGroupTag tag, String languagecode, String description) {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.gid = gid;
    this.name = name;
    this.avatar = avatar;
    // The enum constant is stored as is; enum constants are immutable, so there is nothing to
    // copy.
    this.tag = tag;
    this.languagecode = languagecode;
    this.description = description;
  }

  private EditSocialGroupInfoRequest(Builder builder) {
    this(builder.baseinfo, builder.uid, builder.gid, builder.name, builder.avatar, builder.tag, builder.languagecode, builder.description);
    setBuilder(builder);
  }

  @Override public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof EditSocialGroupInfoRequest)) return false;
    EditSocialGroupInfoRequest other = (EditSocialGroupInfoRequest) o;
    return equals(baseinfo, other.baseinfo)
        && equals(uid, other.uid)
        && equals(gid, other.gid)
        && equals(name, other.name)
        && equals(avatar, other.avatar)
        && equals(tag, other.tag)
        && equals(languagecode, other.languagecode)
        && equals(description, other.description);
  }

  @Override public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = baseinfo != null ? baseinfo.hashCode() : 0;
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      result = result * 37 + (gid != null ? gid.hashCode() : 0);
      result = result * 37 + (name != null ? name.hashCode() : 0);
      result = result * 37 + (avatar != null ? avatar.hashCode() : 0);
      // Enum hashCode is identity-based, so this hash is stable within one JVM run but can differ
      // between runs, even for equal messages.
      result = result * 37 + (tag != null ? tag.hashCode() : 0);
      result = result * 37 + (languagecode != null ? languagecode.hashCode() : 0);
      result = result * 37 + (description != null ? description.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<EditSocialGroupInfoRequest> {

    public MobRequestBase baseinfo;

    public Long uid;

    public Long gid;

    public String name;

    public String avatar;

    public SocialGroupTag tag;

    public String languagecode;

    public String description;

    public Builder() {
    }

    /**
     * Copies every field from an existing request. A null source leaves all fields null, so
     * build() fails until the seven required ones are set.
     */
    public Builder(EditSocialGroupInfoRequest message) {
      super(message);
      if (message == null) return;
      this.baseinfo = message.baseinfo;
      this.uid = message.uid;
      this.gid = message.gid;
      this.name = message.name;
      this.avatar = message.avatar;
      this.tag = message.tag;
      this.languagecode = message.languagecode;
      this.description = message.description;
    }

    public Builder baseinfo(MobRequestBase baseinfo) {
      this.baseinfo = baseinfo;
      return this;
    }

    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }

    public Builder gid(Long gid) {
      this.gid = gid;
      return this;
    }

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder avatar(String avatar) {
      this.avatar = avatar;
      return this;
    }

    /**
     * A single value, so there is no null-element check like the one in the create request's list
     * setters.
     */
    public Builder tag(SocialGroupTag tag) {
      this.tag = tag;
      return this;
    }

    public Builder languagecode(String languagecode) {
      this.languagecode = languagecode;
      return this;
    }

    public Builder description(String description) {
      this.description = description;
      return this;
    }

    @Override public EditSocialGroupInfoRequest build() {
      // Throws if any of uid, gid, name, avatar, tag, languagecode or description is null.
      checkRequiredFields();
      return new EditSocialGroupInfoRequest(this);
    }
  }
}
