/*
 * Immutable protocol-buffer message holding a user's RSA public key record: a uid, a version, an
 * expiry value and PEM-encoded key bytes, all four marked required. Callers either use the
 * four-argument constructor directly or fill the nested Builder and call build(), which checks
 * every required field before creating the message. Equality compares the four fields, and
 * hashCode caches its result in the hashCode field inherited from Message.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class UserRSAPB extends Message {

   private static final long serialVersionUID = 0L;
   /**
    * The constructors do not apply these DEFAULT_ constants, so a null argument stays null in the
    * message.
    */
   public static final Long DEFAULT_UID = Long.valueOf(0L);
   public static final Long DEFAULT_VERSION = Long.valueOf(0L);
   public static final Long DEFAULT_EXPIRED = Long.valueOf(0L);
   public static final ByteString DEFAULT_PUBKEYPEM;
   @ProtoField(
      tag = 1,
      type = Message.Datatype.UINT64,
      label = Message.Label.REQUIRED
   )
   public final Long uid;
   @ProtoField(
      tag = 2,
      type = Message.Datatype.UINT64,
      label = Message.Label.REQUIRED
   )
   public final Long version;
   @ProtoField(
      tag = 3,
      type = Message.Datatype.UINT64,
      label = Message.Label.REQUIRED
   )
   public final Long expired;
   /**
    * BYTES maps to okio ByteString, which is immutable, so a message and a builder made from it
    * can share one instance.
    */
   @ProtoField(
      tag = 4,
      type = Message.Datatype.BYTES,
      label = Message.Label.REQUIRED
   )
   public final ByteString pubkeypem;


   public UserRSAPB(Long uid, Long version, Long expired, ByteString pubkeypem) {
      this.uid = uid;
      this.version = version;
      this.expired = expired;
      this.pubkeypem = pubkeypem;
   }

   UserRSAPB(Builder builder) {
      this(builder.uid, builder.version, builder.expired, builder.pubkeypem);
      this.setBuilder(builder);
   }

   public boolean equals(Object other) {
      if(other == this) {
         return true;
      } else if(!(other instanceof UserRSAPB)) {
         return false;
      } else {
         UserRSAPB o = (UserRSAPB)other;
         return equals(this.uid, o.uid) && equals(this.version, o.version) && equals(this.expired, o.expired) && equals(this.pubkeypem, o.pubkeypem);
      }
   }

   public int hashCode() {
      // A cached 0 means not yet computed, so fields that really hash to 0 are recomputed on every
      // call. Example: uid=1 with the rest null gives 1, then 37, 1369 and 50653.
      int result = this.hashCode;
      if(result == 0) {
         result = this.uid != null?this.uid.hashCode():0;
         result = result * 37 + (this.version != null?this.version.hashCode():0);
         result = result * 37 + (this.expired != null?this.expired.hashCode():0);
         result = result * 37 + (this.pubkeypem != null?this.pubkeypem.hashCode():0);
         this.hashCode = result;
      }

      return result;
   }

   static {
      DEFAULT_PUBKEYPEM = ByteString.EMPTY;
   }

   public static final class Builder extends Message.Builder<UserRSAPB> {

    public Long uid;
    public Long version;
    public Long expired;
    public ByteString pubkeypem;


    public Builder() {}

    /**
     * Copies the four references so a caller can change one field and rebuild; a null message
     * leaves every field null.
     */
    public Builder(UserRSAPB message) {
       super(message);
       if(message != null) {
          this.uid = message.uid;
          this.version = message.version;
          this.expired = message.expired;
          this.pubkeypem = message.pubkeypem;
       }

    }

    public Builder uid(Long uid) {
       this.uid = uid;
       return this;
    }

    public Builder version(Long version) {
       this.version = version;
       return this;
    }

    public Builder expired(Long expired) {
       this.expired = expired;
       return this;
    }

    public Builder pubkeypem(ByteString pubkeypem) {
       this.pubkeypem = pubkeypem;
       return this;
    }

    /**
     * checkRequiredFields fails while any of the four required fields is still null, so a
     * half-filled builder never yields a message.
     */
    public UserRSAPB build() {
       this.checkRequiredFields();
       return new UserRSAPB(this);
    }
   }
}
