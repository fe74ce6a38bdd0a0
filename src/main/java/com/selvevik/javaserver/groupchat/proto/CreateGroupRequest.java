/*
 * Immutable Wire protobuf message that carries a request to create a group: a required uid plus
 * optional base info, friend ids, name, avatar, category, repeated tags, language code and
 * description. Callers fill the nested Builder, and its build() checks the required fields before
 * the private constructor copies the builder's values into final fields. The public constructor
 * can also be called directly, with no required-field check. Equality and hashing cover all nine
 * fields, and the hash is cached after its first computation.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import zus.im.tcplogin.proto.MobRequestBase;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class CreateGroupRequest extends Message {

  public static final String DEFAULT_AVATAR = "";
  public static final String DEFAULT_DESCRIPTION = "";
  public static final String DEFAULT_LANGUAGECODE = "";
  public static final String DEFAULT_NAME = "";
  private static final long serialVersionUID = 0L;
  public static final Long DEFAULT_UID = 0L;
  /**
   * The constructor never assigns these empty-list defaults, so an unset list field stays exactly
   * as it was passed in.
   */
  public static final List<Long> DEFAULT_FRIEND = Collections.emptyList();
  public static final Integer DEFAULT_CATEGORY = 0;
  public static final List<SocialGroupTag> DEFAULT_TAG = Collections.emptyList();
  @ProtoField(tag = 1) public final MobRequestBase baseinfo;

  /**
   * This is the only field marked REQUIRED, so build() fails while uid is null. UINT64 means the
   * wire treats the value as unsigned even though Java holds it in a signed Long.
   */
  @ProtoField(label = REQUIRED, tag = 2, type = UINT64) public final Long uid;

  @ProtoField(label = REPEATED, tag = 3, type = UINT64) public final List<Long> friend;

  @ProtoField(tag = 4, type = STRING) public final String name;

  @ProtoField(tag = 5, type = STRING) public final String avatar;

  @ProtoField(tag = 6, type = INT32) public final Integer category;

  /**
   * Repeated enum field; each element is written as its SocialGroupTag number.
   */
  @ProtoField(enumType = SocialGroupTag.class, label = REPEATED, tag = 7, type = ENUM)
  public final List<SocialGroupTag> tag;

  @ProtoField(tag = 8, type = STRING) public final String languagecode;

  @ProtoField(tag = 9, type = STRING) public final String description;

  public CreateGroupRequest(MobRequestBase baseinfo, Long uid, List<Long> friend, String name, String avatar, Integer category, List<SocialGroupTag> tag, String languagecode, String description) {
    this.baseinfo = baseinfo;
    this.uid = uid;
    // Lists are stored as unmodifiable copies, so later changes to the caller's or the builder's
    // list do not reach this message.
    this.friend = immutableCopyOf(friend);
    this.name = name;
    this.avatar = avatar;
    this.category = category;
    this.tag = immutableCopyOf(tag);
    this.languagecode = languagecode;
    this.description = description;
  }

  private CreateGroupRequest(Builder builder) {
    this(builder.baseinfo, builder.uid, builder.friend, builder.name, builder.avatar, builder.category, builder.tag, builder.languagecode, builder.description);
    // Runs only after every field is set, handing the builder to the base class so any builder
    // state the library keeps goes with the built message.
    setBuilder(builder);
  }

  @Override public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof CreateGroupRequest)) return false;
    CreateGroupRequest other = (CreateGroupRequest) o;
    // Each field is compared with the base class's null-tolerant helper, so two messages with the
    // same fields left null compare equal.
    return equals(baseinfo, other.baseinfo)
        && equals(uid, other.uid)
        && equals(friend, other.friend)
        && equals(name, other.name)
        && equals(avatar, other.avatar)
        && equals(category, other.category)
        && equals(tag, other.tag)
        && equals(languagecode, other.languagecode)
        && equals(description, other.description);
  }

  @Override public int hashCode() {
    // The base class field hashCode acts as a cache where 0 means not yet computed, so a message
    // whose hash really is 0 recomputes it on every call.
    int result = hashCode;
    if (result == 0) {
      result = baseinfo != null ? baseinfo.hashCode() : 0;
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      // A null list adds 1 rather than 0. Each step multiplies the running result by 37; for
      // example, a prior result of 2 and a list hash of 5 give 2*37+5 = 79.
      result = result * 37 + (friend != null ? friend.hashCode() : 1);
      result = result * 37 + (name != null ? name.hashCode() : 0);
      result = result * 37 + (avatar != null ? avatar.hashCode() : 0);
      result = result * 37 + (category != null ? category.hashCode() : 0);
      result = result * 37 + (tag != null ? tag.hashCode() : 1);
      result = result * 37 + (languagecode != null ? languagecode.hashCode() : 0);
      result = result * 37 + (description != null ? description.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<CreateGroupRequest> {

    public MobRequestBase baseinfo;

    public Long uid;

    public List<Long> friend;

    public String name;

    public String avatar;

    public Integer category;

    public List<SocialGroupTag> tag;

    public String languagecode;

    public String description;

    public Builder() {
    }

    /**
     * Copy constructor: super(message) runs before the null check, then each field is copied. The
     * lists go through copyOf, so editing the builder's lists leaves the source message unchanged.
     */
    public Builder(CreateGroupRequest message) {
      super(message);
      if (message == null) return;
      this.baseinfo = message.baseinfo;
      this.uid = message.uid;
      this.friend = copyOf(message.friend);
      this.name = message.name;
      this.avatar = message.avatar;
      this.category = message.category;
      this.tag = copyOf(message.tag);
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

    public Builder friend(List<Long> friend) {
      // Rejects a list that holds null elements when it is set, so the failure shows up at the
      // caller rather than during encoding.
      this.friend = checkForNulls(friend);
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

    public Builder category(Integer category) {
      this.category = category;
      return this;
    }

    public Builder tag(List<SocialGroupTag> tag) {
      this.tag = checkForNulls(tag);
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

    @Override public CreateGroupRequest build() {
      // Throws if uid is still null; every other field may stay null.
      checkRequiredFields();
      return new CreateGroupRequest(this);
    }
  }
}
