/*
 * Immutable Wire message that answers a group-creation request with a required result code, an
 * optional full group record and a repeated list of user ids. The Builder collects the values,
 * build() enforces that ret is set, and the private constructor copies them into final fields with
 * the list made unmodifiable. equals and the cached hashCode cover all three fields.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class CreateGroupResponse extends Message {

  private static final long serialVersionUID = 0L;
  public static final Integer DEFAULT_RET = 0;
  public static final List<Long> DEFAULT_BLOCKUID = Collections.emptyList();
  /**
   * Required result code. DEFAULT_RET of 0 is only the declared default and is never filled in
   * here, so an unset ret blocks build().
   */
  @ProtoField(label = REQUIRED, tag = 1, type = INT32) public final Integer ret;

  @ProtoField(tag = 2) public final GroupFullInfoPB groupFullInfo;

  /**
   * Repeated unsigned 64-bit ids held in signed Longs; a value above Long.MAX_VALUE shows up as
   * negative in Java.
   */
  @ProtoField(label = REPEATED, tag = 3, type = UINT64) public final List<Long> blockUid;

  public CreateGroupResponse(Integer ret, GroupFullInfoPB groupFullInfo, List<Long> blockUid) {
    this.ret = ret;
    this.groupFullInfo = groupFullInfo;
    this.blockUid = immutableCopyOf(blockUid);
  }

  private CreateGroupResponse(Builder builder) {
    this(builder.ret, builder.groupFullInfo, builder.blockUid);
    setBuilder(builder);
  }

  @Override public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof CreateGroupResponse)) return false;
    CreateGroupResponse other = (CreateGroupResponse) o;
    return equals(ret, other.ret)
        && equals(groupFullInfo, other.groupFullInfo)
        && equals(blockUid, other.blockUid);
  }

  @Override public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = ret != null ? ret.hashCode() : 0;
      result = result * 37 + (groupFullInfo != null ? groupFullInfo.hashCode() : 0);
      // A null list adds 1 instead of 0 to the running hash.
      result = result * 37 + (blockUid != null ? blockUid.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<CreateGroupResponse> {

    public Integer ret;

    public GroupFullInfoPB groupFullInfo;

    public List<Long> blockUid;

    public Builder() {
    }

    /**
     * Starts from an existing response; blockUid is copied, so changing the builder's list leaves
     * the original response untouched.
     */
    public Builder(CreateGroupResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
      this.groupFullInfo = message.groupFullInfo;
      this.blockUid = copyOf(message.blockUid);
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    public Builder groupFullInfo(GroupFullInfoPB groupFullInfo) {
      this.groupFullInfo = groupFullInfo;
      return this;
    }

    public Builder blockUid(List<Long> blockUid) {
      // Fails on a list with a null element before the message is built.
      this.blockUid = checkForNulls(blockUid);
      return this;
    }

    @Override public CreateGroupResponse build() {
      checkRequiredFields();
      return new CreateGroupResponse(this);
    }
  }
}
