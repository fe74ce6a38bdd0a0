/*
 * Holds the reply listing a user's subscribed official accounts: a required int32 status code and
 * a repeated list of profile messages. The message keeps a read-only copy of the list. Builder
 * holds its own copy and refuses lists with null entries. build checks that ret is set, and equals
 * and hashCode cover both fields, with the hash cached once it is nonzero.
 */
package com.selvevik.javaserver.offudbsub.proto;

import java.util.List;

public final class ListSubOfficialResponse extends com.squareup.wire.Message {

  private static final long serialVersionUID = 0L;
  public static final Integer DEFAULT_RET = 0;
  public static final List<OfficialProfilePB> DEFAULT_PROFILES = java.util.Collections.emptyList();

  @com.squareup.wire.ProtoField(tag = 1, type = com.squareup.wire.Message.Datatype.INT32, label = com.squareup.wire.Message.Label.REQUIRED)
  public final Integer ret;

  /**
   * 已订阅的公众号列表
   */
  @com.squareup.wire.ProtoField(tag = 2, messageType = OfficialProfilePB.class, label = com.squareup.wire.Message.Label.REPEATED)
  public final List<OfficialProfilePB> profiles;

  public ListSubOfficialResponse(Integer ret, List<OfficialProfilePB> profiles) {
    this.ret = ret;
    // The read-only copy keeps the message unchanged if the list passed in is modified later.
    this.profiles = immutableCopyOf(profiles);
  }

  private ListSubOfficialResponse(Builder builder) {
    this(builder.ret, builder.profiles);
    setBuilder(builder);
  }

  @Override public boolean equals(Object obj) {
    if (obj == this) return true;
    if (!(obj instanceof ListSubOfficialResponse)) return false;
    ListSubOfficialResponse o = (ListSubOfficialResponse) obj;
    return equals(ret, o.ret)
        && equals(profiles, o.profiles);
  }

  @Override public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = ret != null ? ret.hashCode() : 0;
      // A null list counts as 1. Example: ret 2 with one profile whose hash is h gives
      // 2*37+(31+h)=105+h, following the List hash rule.
      result = result * 37 + (profiles != null ? profiles.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<ListSubOfficialResponse> {

    public Integer ret;
    public List<OfficialProfilePB> profiles;

    public Builder() {
    }

    public Builder(ListSubOfficialResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
      // The builder works on a separate copy, leaving the original message's list untouched.
      this.profiles = copyOf(message.profiles);
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    /**
     * 已订阅的公众号列表
     */
    public Builder profiles(List<OfficialProfilePB> profiles) {
      // Rejects a list that contains null. The final copy is taken at build time.
      this.profiles = checkForNulls(profiles);
      return this;
    }

    @Override
    public ListSubOfficialResponse build() {
      // Only ret is required, so an empty subscription list is a valid reply.
      checkRequiredFields();
      return new ListSubOfficialResponse(this);
    }
  }
}
