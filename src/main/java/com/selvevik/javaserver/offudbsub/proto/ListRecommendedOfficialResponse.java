/*
 * Holds the reply listing recommended official accounts: a required int32 status code and a
 * repeated list of profile messages. The constructor keeps a read-only copy of the list, so later
 * changes to the caller's or builder's list do not reach the message. Builder gives each instance
 * its own list and rejects lists with null elements. Equality and hashing use ret and the list
 * contents.
 */
package com.selvevik.javaserver.offudbsub.proto;

import java.util.List;

public final class ListRecommendedOfficialResponse extends com.squareup.wire.Message {

  private static final long serialVersionUID = 0L;
  public static final Integer DEFAULT_RET = 0;
  public static final List<OfficialProfilePB> DEFAULT_PROFILES = java.util.Collections.emptyList();

  @com.squareup.wire.ProtoField(tag = 1, type = com.squareup.wire.Message.Datatype.INT32, label = com.squareup.wire.Message.Label.REQUIRED)
  public final Integer ret;

  /**
   * 推荐的公众号列表
   */
  @com.squareup.wire.ProtoField(tag = 2, messageType = OfficialProfilePB.class, label = com.squareup.wire.Message.Label.REPEATED)
  public final List<OfficialProfilePB> profiles;

  public ListRecommendedOfficialResponse(Integer ret, List<OfficialProfilePB> profiles) {
    this.ret = ret;
    // Because the message stores a copy, changes made later to the list that was passed in leave
    // this message unchanged.
    this.profiles = immutableCopyOf(profiles);
  }

  private ListRecommendedOfficialResponse(Builder builder) {
    this(builder.ret, builder.profiles);
    setBuilder(builder);
  }

  @Override public boolean equals(Object obj) {
    if (obj == this) return true;
    if (!(obj instanceof ListRecommendedOfficialResponse)) return false;
    ListRecommendedOfficialResponse o = (ListRecommendedOfficialResponse) obj;
    return equals(ret, o.ret)
        && equals(profiles, o.profiles);
  }

  @Override public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = ret != null ? ret.hashCode() : 0;
      // A null list adds 1 rather than 0. Example: ret 0 with an empty list gives 0*37+1=1,
      // because an empty List hashes to 1.
      result = result * 37 + (profiles != null ? profiles.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<ListRecommendedOfficialResponse> {

    public Integer ret;
    public List<OfficialProfilePB> profiles;

    public Builder() {
    }

    public Builder(ListRecommendedOfficialResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
      // The builder gets its own copy of the list, so editing it cannot touch the source message.
      this.profiles = copyOf(message.profiles);
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    /**
     * 推荐的公众号列表
     */
    public Builder profiles(List<OfficialProfilePB> profiles) {
      // An exception is thrown if any element is null. The list is copied only when build runs the
      // constructor.
      this.profiles = checkForNulls(profiles);
      return this;
    }

    @Override
    public ListRecommendedOfficialResponse build() {
      // Only ret is checked here. profiles may be empty.
      checkRequiredFields();
      return new ListRecommendedOfficialResponse(this);
    }
  }
}
