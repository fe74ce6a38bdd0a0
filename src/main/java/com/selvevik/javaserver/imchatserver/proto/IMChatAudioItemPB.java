/*
 * Holds seven optional fields as an immutable Wire protobuf message, each bound to its @ProtoField
 * tag and wire type. A Builder collects values through chained setters or copies them from an
 * existing message. build() passes every value to the constructor with no required-field check,
 * because no field is REQUIRED. equals and hashCode cover the same seven fields, and the hash is
 * cached in the inherited hashCode field.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class IMChatAudioItemPB extends Message {

  /**
   * Defaults for callers that handle unset fields. The constructors never apply them, so an unset
   * field stays null.
   */
  public static final Long DEFAULT_FILESIZE = 0L;
  public static final String DEFAULT_FILEURL = "";
  public static final Integer DEFAULT_PLAYDURATION = 0;
  public static final Integer DEFAULT_AUDIOTYPE = 0;
  public static final String DEFAULT_VOICE_MAIL_ID = "";
  public static final String DEFAULT_CRYPTFILEURL = "";
  public static final String DEFAULT_FILEAES256KEY = "";
  private static final long serialVersionUID = 0L;
  /**
   * UINT64 arrives as a signed Long, so a value above Long.MAX_VALUE reads back negative.
   */
  @ProtoField(tag = 1, type = Datatype.UINT64)
  public final Long filesize;
  @ProtoField(tag = 2, type = Datatype.STRING)
  public final String fileurl;
  @ProtoField(tag = 3, type = Datatype.INT32)
  public final Integer playduration;
  @ProtoField(tag = 4, type = Datatype.INT32)
  public final Integer audiotype;
  @ProtoField(tag = 5, type = Datatype.STRING)
  public final String voice_mail_id;
  @ProtoField(tag = 6, type = Datatype.STRING)
  public final String cryptfileurl;
  /**
   * Tag 10, not 7, because this message does not use tags 7 to 9. The number must stay 10, since
   * encoded data names the field by tag rather than by position.
   */
  @ProtoField(tag = 10, type = Datatype.STRING)
  public final String fileaes256key;

  public IMChatAudioItemPB(Long filesize, String fileurl, Integer playduration, Integer audiotype, String voice_mail_id, String cryptfileurl, String fileaes256key) {
    this.filesize = filesize;
    this.fileurl = fileurl;
    this.playduration = playduration;
    this.audiotype = audiotype;
    this.voice_mail_id = voice_mail_id;
    this.cryptfileurl = cryptfileurl;
    this.fileaes256key = fileaes256key;
  }

  /**
   * setBuilder copies the builder's unknown fields into the new message.
   */
  private IMChatAudioItemPB(Builder builder) {
    this(builder.filesize, builder.fileurl, builder.playduration, builder.audiotype, builder.voice_mail_id, builder.cryptfileurl, builder.fileaes256key);
    setBuilder(builder);
  }

  /**
   * Two nulls count as equal, and unknown fields are left out of the comparison.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == this) return true;
    if (!(obj instanceof IMChatAudioItemPB)) return false;
    IMChatAudioItemPB o = (IMChatAudioItemPB) obj;
    return equals(filesize, o.filesize)
            && equals(fileurl, o.fileurl)
            && equals(playduration, o.playduration)
            && equals(audiotype, o.audiotype)
            && equals(voice_mail_id, o.voice_mail_id)
            && equals(cryptfileurl, o.cryptfileurl)
            && equals(fileaes256key, o.fileaes256key);
  }

  /**
   * Zero means not yet computed. With only audiotype = 1 set, the first three steps stay 0 and
   * audiotype makes the value 1. The last three steps multiply by 37 each time, giving 37, 1369
   * and 50653, which is then cached.
   */
  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = filesize != null ? filesize.hashCode() : 0;
      result = result * 37 + (fileurl != null ? fileurl.hashCode() : 0);
      result = result * 37 + (playduration != null ? playduration.hashCode() : 0);
      result = result * 37 + (audiotype != null ? audiotype.hashCode() : 0);
      result = result * 37 + (voice_mail_id != null ? voice_mail_id.hashCode() : 0);
      result = result * 37 + (cryptfileurl != null ? cryptfileurl.hashCode() : 0);
      result = result * 37 + (fileaes256key != null ? fileaes256key.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<IMChatAudioItemPB> {

    public Long filesize;
    public String fileurl;
    public Integer playduration;
    public Integer audiotype;
    public String voice_mail_id;
    public String cryptfileurl;
    public String fileaes256key;

    public Builder() {
    }

    /**
     * A null message gives an empty builder. Otherwise every field is copied by reference.
     */
    public Builder(IMChatAudioItemPB message) {
      super(message);
      if (message == null) return;
      this.filesize = message.filesize;
      this.fileurl = message.fileurl;
      this.playduration = message.playduration;
      this.audiotype = message.audiotype;
      this.voice_mail_id = message.voice_mail_id;
      this.cryptfileurl = message.cryptfileurl;
      this.fileaes256key = message.fileaes256key;
    }

    public Builder filesize(Long filesize) {
      this.filesize = filesize;
      return this;
    }

    public Builder fileurl(String fileurl) {
      this.fileurl = fileurl;
      return this;
    }

    public Builder playduration(Integer playduration) {
      this.playduration = playduration;
      return this;
    }

    public Builder audiotype(Integer audiotype) {
      this.audiotype = audiotype;
      return this;
    }

    public Builder voice_mail_id(String voice_mail_id) {
      this.voice_mail_id = voice_mail_id;
      return this;
    }

    public Builder cryptfileurl(String cryptfileurl) {
      this.cryptfileurl = cryptfileurl;
      return this;
    }

    public Builder fileaes256key(String fileaes256key) {
      this.fileaes256key = fileaes256key;
      return this;
    }

    @Override
    public IMChatAudioItemPB build() {
      // With no REQUIRED field, an empty builder still builds a message, one whose fields are all
      // null.
      return new IMChatAudioItemPB(this);
    }
  }
}
