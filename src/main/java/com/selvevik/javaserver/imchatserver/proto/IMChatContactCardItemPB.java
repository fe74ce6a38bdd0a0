/*
 * Wraps a single required string under tag 2 in an immutable Wire protobuf message. Its Builder's
 * build() refuses to run while that string is null.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class IMChatContactCardItemPB extends Message {

  public static final String DEFAULT_CONTACTJSON = "";
  private static final long serialVersionUID = 0L;
  /**
   * Tag 2 is the only field, and this message leaves tag 1 unused. The number must stay 2 so that
   * existing encoded data still decodes.
   */
  @ProtoField(tag = 2, type = Datatype.STRING, label = Label.REQUIRED)
  public final String contactJson;

  public IMChatContactCardItemPB(String contactJson) {
    this.contactJson = contactJson;
  }

  private IMChatContactCardItemPB(Builder builder) {
    this(builder.contactJson);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) return true;
    if (!(obj instanceof IMChatContactCardItemPB)) return false;
    IMChatContactCardItemPB o = (IMChatContactCardItemPB) obj;
    return equals(contactJson, o.contactJson);
  }

  /**
   * A null field hashes to 0, which reads as not yet computed, so that hash is recomputed on every
   * call instead of being cached.
   */
  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = contactJson != null ? contactJson.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<IMChatContactCardItemPB> {

    public String contactJson;

    public Builder() {
    }

    public Builder(IMChatContactCardItemPB message) {
      super(message);
      if (message == null) return;
      this.contactJson = message.contactJson;
    }

    public Builder contactJson(String contactJson) {
      this.contactJson = contactJson;
      return this;
    }

    @Override
    public IMChatContactCardItemPB build() {
      // Throws IllegalStateException when contactJson is still null.
      checkRequiredFields();
      return new IMChatContactCardItemPB(this);
    }
  }
}
