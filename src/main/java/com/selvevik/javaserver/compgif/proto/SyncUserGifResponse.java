/*
 * Immutable Wire protobuf reply for a GIF sync: a required int32 result code (tag 1) and a
 * repeated list of GifPB entries (tag 2). It is built either through the public constructor or
 * through the nested Builder, whose build() checks required fields before the private constructor
 * also takes over the builder's unknown fields.
 */
package com.selvevik.javaserver.compgif.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class SyncUserGifResponse extends Message {

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_RET = 0;
  public static final List<GifPB> DEFAULT_GIF = Collections.emptyList();

  @ProtoField(tag = 1, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
  public final Integer ret;

  @ProtoField(tag = 2, messageType = GifPB.class, label = Message.Label.REPEATED)
  public final List<GifPB> gif;

  public SyncUserGifResponse(Integer ret, List<GifPB> gif) {
    this.ret = ret;
    // The list is passed through Wire's immutableCopyOf rather than stored as given.
    this.gif = immutableCopyOf(gif);
  }

  private SyncUserGifResponse(Builder builder) {
    this(builder.ret, builder.gif);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SyncUserGifResponse)) return false;
    SyncUserGifResponse o = (SyncUserGifResponse) other;
    return equals(ret, o.ret)
        && equals(gif, o.gif);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, where 0 means not yet computed. A null
    // gif adds 1, and an empty list also hashes to 1 under the List contract, so ret=5 gives
    // 5*37+1 = 186 in both cases.
    int result = hashCode;
    if (result == 0) {
      result = ret != null ? ret.hashCode() : 0;
      result = result * 37 + (gif != null ? gif.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<SyncUserGifResponse> {

    public Integer ret;
    public List<GifPB> gif;

    public Builder() {
    }

    public Builder(SyncUserGifResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
      // copyOf gives the builder its own list, so edits made through the builder do not reach the
      // source message.
      this.gif = copyOf(message.gif);
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    public Builder gif(List<GifPB> gif) {
      // checkForNulls screens the list for null elements before it is stored.
      this.gif = checkForNulls(gif);
      return this;
    }

    @Override
    public SyncUserGifResponse build() {
      // Fails when ret is still unset, because tag 1 is REQUIRED; gif may be left empty.
      checkRequiredFields();
      return new SyncUserGifResponse(this);
    }
  }
}
