/*
 * Defines an immutable Wire protobuf message pairing a required integer result with optional
 * group, room, key and video fields and two repeated lists of unsigned 64-bit ids. Instances come
 * from the public all-fields constructor or from the nested Builder, whose build() checks required
 * fields before handing itself to the private constructor. Each @ProtoField tag fixes where a
 * field sits on the wire, so tags must stay in step with any peer that encodes or decodes this
 * message. equals and hashCode cover all thirteen fields, and the hash is stored in the inherited
 * hashCode field after its first computation.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class GroupVoipInviteNewResponse extends Message {

  private static final long serialVersionUID = 0L;

  /**
   * Defaults for the fields of the same name; an unset field holds null rather than these values,
   * so a reader substitutes them itself.
   */
  public static final Integer DEFAULT_RET = 0;
  public static final Long DEFAULT_GID = 0L;
  public static final String DEFAULT_ROOMID = "";
  public static final List<Long> DEFAULT_BLOCKUID = Collections.emptyList();
  public static final String DEFAULT_VENDORKEY = "";
  public static final List<Long> DEFAULT_NOTSUPPORTUID = Collections.emptyList();
  public static final String DEFAULT_AESKEY = "";
  public static final String DEFAULT_SIGNKEY = "";
  public static final Integer DEFAULT_WIDTH = 0;
  public static final Integer DEFAULT_HEIGHT = 0;
  public static final Integer DEFAULT_MAXBITES = 0;
  public static final Integer DEFAULT_VIDEOPROFILE = 0;

  /**
   * The only REQUIRED field, so build() fails while ret is null; every other field may be left
   * unset.
   */
  @ProtoField(tag = 1, type = INT32, label = REQUIRED)
  public final Integer ret;

  @ProtoField(tag = 2, type = UINT64)
  public final Long gid;

  @ProtoField(tag = 3, type = STRING)
  public final String roomid;

  /**
   * With no type given, Wire treats this as an embedded GroupFullInfoPB message encoded under tag
   * 4.
   */
  @ProtoField(tag = 4)
  public final GroupFullInfoPB groupFullInfo;

  /**
   * Repeated UINT64 held in signed Java longs, so ids above Long.MAX_VALUE show up here as
   * negative numbers.
   */
  @ProtoField(tag = 5, type = UINT64, label = REPEATED)
  public final List<Long> blockUid;

  @ProtoField(tag = 6, type = STRING)
  public final String vendorkey;

  @ProtoField(tag = 7, type = UINT64, label = REPEATED)
  public final List<Long> notSupportUid;

  /**
   * Tags 8 to 13 for aeskey through videoprofile differ from tags 5 to 10 for the same names in
   * GroupVoipInviteResponse, so the two messages cannot be read as each other.
   */
  @ProtoField(tag = 8, type = STRING)
  public final String aeskey;

  @ProtoField(tag = 9, type = STRING)
  public final String signkey;

  @ProtoField(tag = 10, type = INT32)
  public final Integer width;

  @ProtoField(tag = 11, type = INT32)
  public final Integer height;

  @ProtoField(tag = 12, type = INT32)
  public final Integer maxbites;

  @ProtoField(tag = 13, type = INT32)
  public final Integer videoprofile;

  /**
   * Both lists go through the Message helper immutableCopyOf while every other value is stored as
   * given; nothing is checked here, so this path accepts a null ret that build() would refuse.
   */
  public GroupVoipInviteNewResponse(Integer ret, Long gid, String roomid, GroupFullInfoPB groupFullInfo, List<Long> blockUid, String vendorkey, List<Long> notSupportUid, String aeskey, String signkey, Integer width, Integer height, Integer maxbites, Integer videoprofile) {
    this.ret = ret;
    this.gid = gid;
    this.roomid = roomid;
    this.groupFullInfo = groupFullInfo;
    this.blockUid = immutableCopyOf(blockUid);
    this.vendorkey = vendorkey;
    this.notSupportUid = immutableCopyOf(notSupportUid);
    this.aeskey = aeskey;
    this.signkey = signkey;
    this.width = width;
    this.height = height;
    this.maxbites = maxbites;
    this.videoprofile = videoprofile;
  }

  /**
   * Runs the field constructor first, then registers the builder with the Message base through
   * setBuilder.
   */
  private GroupVoipInviteNewResponse(Builder builder) {
    this(builder.ret, builder.gid, builder.roomid, builder.groupFullInfo, builder.blockUid, builder.vendorkey, builder.notSupportUid, builder.aeskey, builder.signkey, builder.width, builder.height, builder.maxbites, builder.videoprofile);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GroupVoipInviteNewResponse)) return false;
    GroupVoipInviteNewResponse o = (GroupVoipInviteNewResponse) other;
    // Compares field by field with the inherited two-argument equals helper and stops at the first
    // mismatch.
    return equals(ret, o.ret)
        && equals(gid, o.gid)
        && equals(roomid, o.roomid)
        && equals(groupFullInfo, o.groupFullInfo)
        && equals(blockUid, o.blockUid)
        && equals(vendorkey, o.vendorkey)
        && equals(notSupportUid, o.notSupportUid)
        && equals(aeskey, o.aeskey)
        && equals(signkey, o.signkey)
        && equals(width, o.width)
        && equals(height, o.height)
        && equals(maxbites, o.maxbites)
        && equals(videoprofile, o.videoprofile);
  }

  @Override
  public int hashCode() {
    // A cached 0 means not yet computed; a message whose hash truly is 0 is recomputed on every
    // call.
    int result = hashCode;
    if (result == 0) {
      // Each step multiplies by 37 and adds the next field's hash, wrapping silently on int
      // overflow; null scalars add 0 and null lists add 1, the same as List.hashCode of an empty
      // list. Example: ret=0, both lists empty and the rest null gives 1 after blockUid, 1370
      // after notSupportUid, 69394610 after signkey, then wraps negative at height.
      int hashCode = ret != null ? ret.hashCode() : 0;
      hashCode = hashCode * 37 + (gid != null ? gid.hashCode() : 0);
      hashCode = hashCode * 37 + (roomid != null ? roomid.hashCode() : 0);
      hashCode = hashCode * 37 + (groupFullInfo != null ? groupFullInfo.hashCode() : 0);
      hashCode = hashCode * 37 + (blockUid != null ? blockUid.hashCode() : 1);
      hashCode = hashCode * 37 + (vendorkey != null ? vendorkey.hashCode() : 0);
      hashCode = hashCode * 37 + (notSupportUid != null ? notSupportUid.hashCode() : 1);
      hashCode = hashCode * 37 + (aeskey != null ? aeskey.hashCode() : 0);
      hashCode = hashCode * 37 + (signkey != null ? signkey.hashCode() : 0);
      hashCode = hashCode * 37 + (width != null ? width.hashCode() : 0);
      hashCode = hashCode * 37 + (height != null ? height.hashCode() : 0);
      hashCode = hashCode * 37 + (maxbites != null ? maxbites.hashCode() : 0);
      hashCode = hashCode * 37 + (videoprofile != null ? videoprofile.hashCode() : 0);
      result = hashCode;
      // Concurrent callers may each compute and store the value, but they store the same number
      // because every input field is final.
      this.hashCode = result;
    }
    return result;
  }

  /**
   * Mutable staging area with public fields and chainable setters; ret must be set before build().
   */
  public static final class Builder extends Message.Builder<GroupVoipInviteNewResponse> {

    public Integer ret;
    public Long gid;
    public String roomid;
    public GroupFullInfoPB groupFullInfo;
    public List<Long> blockUid;
    public String vendorkey;
    public List<Long> notSupportUid;
    public String aeskey;
    public String signkey;
    public Integer width;
    public Integer height;
    public Integer maxbites;
    public Integer videoprofile;

    public Builder() {
    }

    /**
     * super(message) runs before the null check, so a null message leaves the builder empty; lists
     * pass through copyOf while the other fields take the message's references directly.
     */
    public Builder(GroupVoipInviteNewResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
      this.gid = message.gid;
      this.roomid = message.roomid;
      this.groupFullInfo = message.groupFullInfo;
      this.blockUid = copyOf(message.blockUid);
      this.vendorkey = message.vendorkey;
      this.notSupportUid = copyOf(message.notSupportUid);
      this.aeskey = message.aeskey;
      this.signkey = message.signkey;
      this.width = message.width;
      this.height = message.height;
      this.maxbites = message.maxbites;
      this.videoprofile = message.videoprofile;
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    public Builder gid(Long gid) {
      this.gid = gid;
      return this;
    }

    public Builder roomid(String roomid) {
      this.roomid = roomid;
      return this;
    }

    public Builder groupFullInfo(GroupFullInfoPB groupFullInfo) {
      this.groupFullInfo = groupFullInfo;
      return this;
    }

    /**
     * checkForNulls fails on a list holding a null element, so a bad id is caught at this setter
     * rather than during encoding.
     */
    public Builder blockUid(List<Long> blockUid) {
      this.blockUid = checkForNulls(blockUid);
      return this;
    }

    public Builder vendorkey(String vendorkey) {
      this.vendorkey = vendorkey;
      return this;
    }

    public Builder notSupportUid(List<Long> notSupportUid) {
      this.notSupportUid = checkForNulls(notSupportUid);
      return this;
    }

    public Builder aeskey(String aeskey) {
      this.aeskey = aeskey;
      return this;
    }

    public Builder signkey(String signkey) {
      this.signkey = signkey;
      return this;
    }

    public Builder width(Integer width) {
      this.width = width;
      return this;
    }

    public Builder height(Integer height) {
      this.height = height;
      return this;
    }

    public Builder maxbites(Integer maxbites) {
      this.maxbites = maxbites;
      return this;
    }

    public Builder videoprofile(Integer videoprofile) {
      this.videoprofile = videoprofile;
      return this;
    }

    @Override
    public GroupVoipInviteNewResponse build() {
      // Throws while ret, the only REQUIRED field, is null, so the builder never yields a message
      // without a result.
      checkRequiredFields();
      return new GroupVoipInviteNewResponse(this);
    }
  }
}
