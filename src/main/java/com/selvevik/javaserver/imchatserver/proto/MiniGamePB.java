/*
 * Wire protobuf message with ten optional fields: an unsigned 64-bit id in tag 1 and nine strings
 * in tags 2 to 10. Values pass from Builder setters into the private constructor, which hands them
 * to the public ten-argument constructor in tag order and then gives the builder to the Message
 * base. No field is required, so build() makes no required-field check and any mix of null fields
 * is accepted. equals compares all ten fields null-safely, and hashCode folds them in the same
 * order and caches the result.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 聊天小游戏
 */
public final class MiniGamePB extends Message {
  
  private static final long serialVersionUID = 0L;
  
  /**
   * The DEFAULT_ constants are fallbacks for readers; fields left unset stay null rather than
   * taking these values.
   */
  public static final Long DEFAULT_APP_ID = 0L;
  
  public static final String DEFAULT_NAME = "";
  
  public static final String DEFAULT_LOGO_URL = "";
  
  public static final String DEFAULT_IMAGE_URL = "";
  
  public static final String DEFAULT_DESCRIPTION = "";
  
  public static final String DEFAULT_GAME_ID = "";
  
  public static final String DEFAULT_GAME_URL = "";
  
  public static final String DEFAULT_SCORE_URL = "";
  
  public static final String DEFAULT_RANK_URL = "";
  
  public static final String DEFAULT_MD5_SALT = "";
  
  /**
   * Unsigned 64-bit on the wire but signed in Java, so values over Long.MAX_VALUE read as
   * negative.
   */
  @ProtoField(tag = 1, type = Datatype.UINT64)
  public final Long app_id;
  
  @ProtoField(tag = 2, type = Datatype.STRING)
  public final String name;
  
  @ProtoField(tag = 3, type = Datatype.STRING)
  public final String logo_url;
  
  @ProtoField(tag = 4, type = Datatype.STRING)
  public final String image_url;
  
  @ProtoField(tag = 5, type = Datatype.STRING)
  public final String description;
  
  @ProtoField(tag = 6, type = Datatype.STRING)
  public final String game_id;
  
  @ProtoField(tag = 7, type = Datatype.STRING)
  public final String game_url;
  
  @ProtoField(tag = 8, type = Datatype.STRING)
  public final String score_url;
  
  @ProtoField(tag = 9, type = Datatype.STRING)
  public final String rank_url;
  
  @ProtoField(tag = 10, type = Datatype.STRING)
  public final String md5_salt;
  
  /**
   * Argument order matches tag order. Nine arguments share the String type, so swapping two of
   * them still compiles but puts values in the wrong fields.
   */
  public MiniGamePB(Long app_id, String name, String logo_url, String image_url, String description, String game_id, String game_url, String score_url, String rank_url, String md5_salt) {
    this.app_id = app_id;
    this.name = name;
    this.logo_url = logo_url;
    this.image_url = image_url;
    this.description = description;
    this.game_id = game_id;
    this.game_url = game_url;
    this.score_url = score_url;
    this.rank_url = rank_url;
    this.md5_salt = md5_salt;
  }
  
  private MiniGamePB(Builder builder) {
    // Passes builder values straight through, so nulls stay nulls.
    this(builder.app_id, builder.name, builder.logo_url, builder.image_url, builder.description, builder.game_id, builder.game_url, builder.score_url, builder.rank_url, builder.md5_salt);
    setBuilder(builder);
  }
  
  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MiniGamePB)) return false;
    MiniGamePB o = (MiniGamePB) other;
    // The static Message.equals helper treats two nulls as equal, so a field that is null on both
    // sides does not break equality.
    return equals(app_id, o.app_id)
        && equals(name, o.name)
        && equals(logo_url, o.logo_url)
        && equals(image_url, o.image_url)
        && equals(description, o.description)
        && equals(game_id, o.game_id)
        && equals(game_url, o.game_url)
        && equals(score_url, o.score_url)
        && equals(rank_url, o.rank_url)
        && equals(md5_salt, o.md5_salt);
  }
  
  @Override
  public int hashCode() {
    // Each step multiplies by 37 and adds the next field's hash, with nulls adding 0. Example: if
    // only md5_salt is set to "a", the result stays 0 through the first nine fields, then adds 97
    // for a final answer of 97.
    int result = hashCode;
    if (result == 0) {
      result = app_id != null ? app_id.hashCode() : 0;
      result = result * 37 + (name != null ? name.hashCode() : 0);
      result = result * 37 + (logo_url != null ? logo_url.hashCode() : 0);
      result = result * 37 + (image_url != null ? image_url.hashCode() : 0);
      result = result * 37 + (description != null ? description.hashCode() : 0);
      result = result * 37 + (game_id != null ? game_id.hashCode() : 0);
      result = result * 37 + (game_url != null ? game_url.hashCode() : 0);
      result = result * 37 + (score_url != null ? score_url.hashCode() : 0);
      result = result * 37 + (rank_url != null ? rank_url.hashCode() : 0);
      result = result * 37 + (md5_salt != null ? md5_salt.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }
  
  /**
   * Public mutable fields mirror the message, and the setters return this so calls can be chained
   * before build().
   */
  public static final class Builder extends Message.Builder<MiniGamePB> {
    
    public Long app_id;
    
    public String name;
    
    public String logo_url;
    
    public String image_url;
    
    public String description;
    
    public String game_id;
    
    public String game_url;
    
    public String score_url;
    
    public String rank_url;
    
    public String md5_salt;
    
    public Builder() {
      super();
    }
    
    public Builder(MiniGamePB message) {
      // A null message gives a builder with every field null.
      super(message);
      if (message == null) return;
      this.app_id = message.app_id;
      this.name = message.name;
      this.logo_url = message.logo_url;
      this.image_url = message.image_url;
      this.description = message.description;
      this.game_id = message.game_id;
      this.game_url = message.game_url;
      this.score_url = message.score_url;
      this.rank_url = message.rank_url;
      this.md5_salt = message.md5_salt;
    }
    
    public Builder app_id(Long app_id) {
      this.app_id = app_id;
      return this;
    }
    
    public Builder name(String name) {
      this.name = name;
      return this;
    }
    
    public Builder logo_url(String logo_url) {
      this.logo_url = logo_url;
      return this;
    }
    
    public Builder image_url(String image_url) {
      this.image_url = image_url;
      return this;
    }
    
    public Builder description(String description) {
      this.description = description;
      return this;
    }
    
    public Builder game_id(String game_id) {
      this.game_id = game_id;
      return this;
    }
    
    public Builder game_url(String game_url) {
      this.game_url = game_url;
      return this;
    }
    
    public Builder score_url(String score_url) {
      this.score_url = score_url;
      return this;
    }
    
    public Builder rank_url(String rank_url) {
      this.rank_url = rank_url;
      return this;
    }
    
    public Builder md5_salt(String md5_salt) {
      this.md5_salt = md5_salt;
      return this;
    }
    
    @Override
    public MiniGamePB build() {
      // There is no checkRequiredFields call here, unlike messages with REQUIRED fields, so unset
      // values do not stop the build.
      return new MiniGamePB(this);
    }
  }
  
}
