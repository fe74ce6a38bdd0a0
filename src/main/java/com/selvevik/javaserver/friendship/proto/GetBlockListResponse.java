/*
 * Immutable protobuf response pairing a required INT32 ret with a repeated list of unsigned 64-bit
 * values named phones. The constructor stores an unmodifiable copy of the list, so later changes
 * to the caller's or the builder's list do not reach the message. The Builder's phones setter
 * rejects null elements, and build() checks that ret is set.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetBlockListResponse extends Message {

  public static final Integer DEFAULT_RET = 0;
  /**
   * Shared empty list that serves as the proto default for phones.
   */
  public static final List<Long> DEFAULT_PHONES = Collections.emptyList();

  private static final long serialVersionUID = 0L;

  @ProtoField(tag = 1, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
  public final Integer ret;

  @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REPEATED)
  public final List<Long> phones;

  public GetBlockListResponse(Integer ret, List<Long> phones) {
    this.ret = ret;
    // immutableCopyOf detaches the stored list from the argument, which keeps the message
    // immutable.
    this.phones = immutableCopyOf(phones);
  }

  private GetBlockListResponse(Builder builder) {
    this(builder.ret, builder.phones);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GetBlockListResponse)) return false;
    GetBlockListResponse o = (GetBlockListResponse) other;
    return equals(ret, o.ret)
        && equals(phones, o.phones);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = ret != null ? ret.hashCode() : 0;
      // A null list adds 1, the same value an empty list hashes to, so the two hash alike.
      result = result * 37 + (phones != null ? phones.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<GetBlockListResponse> {

    public Integer ret;
    public List<Long> phones;

    public Builder() {
    }

    public Builder(GetBlockListResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
      // copyOf gives the builder its own list, so edits through the builder do not touch the
      // message's list.
      this.phones = copyOf(message.phones);
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    public Builder phones(List<Long> phones) {
      // checkForNulls throws on a null element, so the list cannot carry null entries into the
      // message.
      this.phones = checkForNulls(phones);
      return this;
    }

    @Override
    public GetBlockListResponse build() {
      checkRequiredFields();
      return new GetBlockListResponse(this);
    }
  }
}
