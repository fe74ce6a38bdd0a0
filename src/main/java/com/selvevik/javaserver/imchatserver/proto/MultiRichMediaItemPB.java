/*
 * Wire protobuf message grouping one required IMChatRichMediaItemPB in tag 1 with a repeated list
 * of further items in tag 2. Builder collects both, and build() rejects a missing first item. The
 * constructor stores an unmodifiable copy of the list, so later changes to the caller's list do
 * not reach the message.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class MultiRichMediaItemPB extends Message {
  
  private static final long serialVersionUID = 0L;
  
  public static final List<IMChatRichMediaItemPB> DEFAULT_OTHERS = Collections.emptyList();
  
  @ProtoField(tag = 1, label = REQUIRED)
  public final IMChatRichMediaItemPB first;
  
  @ProtoField(tag = 2, label = REPEATED, messageType = IMChatRichMediaItemPB.class)
  public final List<IMChatRichMediaItemPB> others;
  
  public MultiRichMediaItemPB(IMChatRichMediaItemPB first, List<IMChatRichMediaItemPB> others) {
    this.first = first;
    // immutableCopyOf turns a null list into an empty one, so others is empty rather than null
    // when no items are given.
    this.others = immutableCopyOf(others);
  }
  
  private MultiRichMediaItemPB(Builder builder) {
    this(builder.first, builder.others);
    setBuilder(builder);
  }
  
  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MultiRichMediaItemPB)) return false;
    MultiRichMediaItemPB o = (MultiRichMediaItemPB) other;
    return equals(first, o.first)
        && equals(others, o.others);
  }
  
  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = first != null ? first.hashCode() : 0;
      // Example: first null and others empty give 0*37+1 = 1, because an empty List hashes to 1.
      result = result * 37 + (others != null ? others.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }
  
  public static final class Builder extends Message.Builder<MultiRichMediaItemPB> {
    
    public IMChatRichMediaItemPB first;
    
    public List<IMChatRichMediaItemPB> others;
    
    public Builder() {
      super();
    }
    
    public Builder(MultiRichMediaItemPB message) {
      super(message);
      if (message == null) return;
      this.first = message.first;
      // copyOf gives the builder its own mutable list, so editing it cannot alter the source
      // message's list.
      this.others = copyOf(message.others);
    }
    
    public Builder first(IMChatRichMediaItemPB first) {
      this.first = first;
      return this;
    }
    
    public Builder others(List<IMChatRichMediaItemPB> others) {
      // checkForNulls throws if the list holds a null element.
      this.others = checkForNulls(others);
      return this;
    }
    
    @Override
    public MultiRichMediaItemPB build() {
      // Throws if first is null; others may be absent.
      checkRequiredFields();
      return new MultiRichMediaItemPB(this);
    }
  }
  
}
