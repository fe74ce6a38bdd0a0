/*
 * Defines an immutable Wire protobuf message with a required integer result, optional room, vendor
 * and key strings, a repeated list of unsigned 64-bit ids and four optional integers. It carries a
 * subset of GroupVoipInviteNewResponse's fields, lacking gid, group info and blockUid, under
 * different tag numbers. Messages are built through the nested Builder, whose build() checks ret
 * before calling the private constructor, or through the unchecked public constructor. equals and
 * hashCode span all ten fields, and the hash is cached in the inherited field once computed.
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

public final class GroupVoipInviteResponse extends Message {

  private static final long serialVersionUID = 0L;

  /**
   * Defaults for the fields of the same name; unset fields stay null, so a reader applies these
   * itself.
   */
  public static final Integer DEFAULT_RET = 0;
  public static final String DEFAULT_ROOMID = "";
  public static final String DEFAULT_VENDORKEY = "";
  public static final List<Long> DEFAULT_NOTSUPPORTUID = Collections.emptyList();
  public static final String DEFAULT_AESKEY = "";
  public static final String DEFAULT_SIGNKEY = "";
  public static final Integer DEFAULT_WIDTH = 0;
  public static final Integer DEFAULT_HEIGHT = 0;
  public static final Integer DEFAULT_MAXBITES = 0;
  public static final Integer DEFAULT_VIDEOPROFILE = 0;

  /**
   * The only REQUIRED field; build() fails while ret is null.
   */
  @ProtoField(tag = 1, type = INT32, label = REQUIRED)
  public final Integer ret;

  @ProtoField(tag = 2, type = STRING)
  public final String roomid;

  @ProtoField(tag = 3, type = STRING)
  public final String vendorkey;

  /**
   * Repeated UINT64 stored in signed longs, so ids above Long.MAX_VALUE appear negative.
   */
  @ProtoField(tag = 4, type = UINT64, label = REPEATED)
  public final List<Long> notSupportUid;

  /**
   * Tags here run 5 to 10 for aeskey through videoprofile, while the same names use 8 to 13 in
   * GroupVoipInviteNewResponse; the two are not interchangeable on the wire.
   */
  @ProtoField(tag = 5, type = STRING)
  public final String aeskey;

  @ProtoField(tag = 6, type = STRING)
  public final String signkey;

  @ProtoField(tag = 7, type = INT32)
  public final Integer width;

  @ProtoField(tag = 8, type = INT32)
  public final Integer height;

  @ProtoField(tag = 9, type = INT32)
  public final Integer maxbites;

  @ProtoField(tag = 10, type = INT32)
  public final Integer videoprofile;

  /**
   * Only the list goes through immutableCopyOf; other values are stored as passed, and nothing is
   * checked, so a null ret is accepted on this path.
   */
  public GroupVoipInviteResponse(Integer ret, String roomid, String vendorkey, List<Long> notSupportUid, String aeskey, String signkey, Integer width, Integer height, Integer maxbites, Integer videoprofile) {
    this.ret = ret;
    this.roomid = roomid;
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
   * Builds through the field constructor, then registers the builder with the Message base through
   * setBuilder.
   */
  private GroupVoipInviteResponse(Builder builder) {
    this(builder.ret, builder.roomid, builder.vendorkey, builder.notSupportUid, builder.aeskey, builder.signkey, builder.width, builder.height, builder.maxbites, builder.videoprofile);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GroupVoipInviteResponse)) return false;
    GroupVoipInviteResponse o = (GroupVoipInviteResponse) other;
    // Field-by-field comparison with the inherited two-argument equals helper, ending at the first
    // mismatch.
    return equals(ret, o.ret)
        && equals(roomid, o.roomid)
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
    // A cached 0 means not computed yet, so a message whose hash is really 0 recomputes it on
    // every call.
    int result = hashCode;
    if (result == 0) {
      // Each step is hash * 37 plus the next field's hash, with null scalars adding 0 and a null
      // list adding 1, like an empty list. Example: ret=0, empty list, rest null gives 1 after
      // notSupportUid, then 37, 1369, 50653, 1874161, 69343957 after maxbites, and videoprofile's
      // multiply overflows int and wraps to -1729240887.
      int hashCode = ret != null ? ret.hashCode() : 0;
      hashCode = hashCode * 37 + (roomid != null ? roomid.hashCode() : 0);
      hashCode = hashCode * 37 + (vendorkey != null ? vendorkey.hashCode() : 0);
      hashCode = hashCode * 37 + (notSupportUid != null ? notSupportUid.hashCode() : 1);
      hashCode = hashCode * 37 + (aeskey != null ? aeskey.hashCode() : 0);
      hashCode = hashCode * 37 + (signkey != null ? signkey.hashCode() : 0);
      hashCode = hashCode * 37 + (width != null ? width.hashCode() : 0);
      hashCode = hashCode * 37 + (height != null ? height.hashCode() : 0);
      hashCode = hashCode * 37 + (maxbites != null ? maxbites.hashCode() : 0);
      hashCode = hashCode * 37 + (videoprofile != null ? videoprofile.hashCode() : 0);
      result = hashCode;
      // Concurrent callers may each store the value, but always the same number, since every input
      // is final.
      this.hashCode = result;
    }
    return result;
  }

  /**
   * Mutable staging area with public fields and chainable setters; ret must be set before build().
   */
  public static final class Builder extends Message.Builder<GroupVoipInviteResponse> {

    public Integer ret;
    public String roomid;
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
     * super(message) runs first; a null message leaves the builder empty, otherwise the list goes
     * through copyOf and other fields take the message's references.
     */
    public Builder(GroupVoipInviteResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
      this.roomid = message.roomid;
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

    public Builder roomid(String roomid) {
      this.roomid = roomid;
      return this;
    }

    public Builder vendorkey(String vendorkey) {
      this.vendorkey = vendorkey;
      return this;
    }

    /**
     * checkForNulls fails on a list containing a null element, catching it here rather than at
     * encoding.
     */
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
    public GroupVoipInviteResponse build() {
      // Throws while ret is still null, so the builder never yields a response without a result.
      checkRequiredFields();
      return new GroupVoipInviteResponse(this);
    }
  }
}
