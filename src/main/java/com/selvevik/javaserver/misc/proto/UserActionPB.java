/*
 * Immutable Wire protobuf message with three required fields: a UINT64 time_point (tag 1) and the
 * INT32 values func_id and func_count (tags 2 and 3). Builder.build() refuses to create the
 * message until all three are non-null. The private constructor then copies them and passes the
 * builder to setBuilder. equals and hashCode compare and combine the same three fields.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UserActionPB extends Message {

  public static final Long    DEFAULT_TIME_POINT = 0L;
  public static final Integer DEFAULT_FUNC_ID = 0;
  public static final Integer DEFAULT_FUNC_COUNT = 0;

  private static final long serialVersionUID = 0L;

  @ProtoField(tag = 1, type = Datatype.UINT64, label = Label.REQUIRED)
  public final Long    time_point;

  @ProtoField(tag = 2, type = Datatype.INT32, label = Label.REQUIRED)
  public final Integer func_id;

  @ProtoField(tag = 3, type = Datatype.INT32, label = Label.REQUIRED)
  public final Integer func_count;

  public UserActionPB(Long time_point, Integer func_id, Integer func_count) {
    this.time_point = time_point;
    this.func_id = func_id;
    this.func_count = func_count;
  }

  private UserActionPB(Builder builder) {
    this(builder.time_point, builder.func_id, builder.func_count);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this)
      return true;

    if (!(other instanceof UserActionPB))
      return false;

    final UserActionPB o = (UserActionPB) other;
    return equals(time_point, o.time_point) && equals(func_id, o.func_id)
        && equals(func_count, o.func_count);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // With time_point=1, func_id=2 and func_count=3, the hash is (1*37+2)*37+3=1446. A Long
      // contributes its high and low halves XORed, so small non-negative values hash to
      // themselves.
      int hash = (time_point != null ? time_point.hashCode() : 0);
      hash = hash * 37 + (func_id != null ? func_id.hashCode() : 0);
      hash = hash * 37 + (func_count != null ? func_count.hashCode() : 0);
      hashCode = hash;
    }
    return hashCode;
  }

  public static final class Builder extends Message.Builder<UserActionPB> {
    public Long    time_point;
    public Integer func_id;
    public Integer func_count;

    public Builder() {
      super();
    }

    /**
     * Copies every field from an existing message so a caller can change one value and build a new
     * instance. A null message leaves an empty builder whose build() fails the required check.
     */
    public Builder(UserActionPB message) {
      super(message);
      if (message == null)
        return;
      this.time_point = message.time_point;
      this.func_id = message.func_id;
      this.func_count = message.func_count;
    }

    public Builder time_point(Long time_point) {
      this.time_point = time_point;
      return this;
    }

    public Builder func_id(Integer func_id) {
      this.func_id = func_id;
      return this;
    }

    public Builder func_count(Integer func_count) {
      this.func_count = func_count;
      return this;
    }

    @Override
    public UserActionPB build() {
      checkRequiredFields();
      return new UserActionPB(this);
    }
  }
}
