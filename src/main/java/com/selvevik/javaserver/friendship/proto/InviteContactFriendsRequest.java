/*
 * Immutable request message carrying optional request base info, a required uid and a repeated
 * list of phone numbers as unsigned 64-bit values. The constructor stores an immutable copy of the
 * phone list, and the Builder copies it back into a mutable ArrayList so it can be edited before
 * build() checks that uid is set.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zus.im.tcplogin.proto.MobRequestBase;

public final class InviteContactFriendsRequest extends Message {

   private static final long serialVersionUID = 0L;
   public static final Long DEFAULT_UID = Long.valueOf(0L);
   public static final List<Long> DEFAULT_PHONE = Collections.emptyList();
   @ProtoField(
      tag = 1
   )
   public final MobRequestBase baseinfo;
   @ProtoField(
      tag = 2,
      type = Message.Datatype.UINT64,
      label = Message.Label.REQUIRED
   )
   public final Long uid;
   /**
    * UINT64 values are held in a signed Long, so numbers above Long.MAX_VALUE read as negative in
    * Java.
    */
   @ProtoField(
      tag = 3,
      type = Message.Datatype.UINT64,
      label = Message.Label.REPEATED
   )
   public final List<Long> phone;


   public InviteContactFriendsRequest(MobRequestBase baseinfo, Long uid, List<Long> phone) {
      this.baseinfo = baseinfo;
      this.uid = uid;
      // Copying here means later changes to the caller's or the builder's list do not reach the
      // message.
      this.phone = immutableCopyOf(phone);
   }

   InviteContactFriendsRequest(Builder builder) {
      this(builder.baseinfo, builder.uid, builder.phone);
      this.setBuilder(builder);
   }

   public boolean equals(Object other) {
      if(other == this) {
         return true;
      } else if(!(other instanceof InviteContactFriendsRequest)) {
         return false;
      } else {
         InviteContactFriendsRequest o = (InviteContactFriendsRequest)other;
         return equals(this.baseinfo, o.baseinfo) && equals(this.uid, o.uid) && equals(this.phone, o.phone);
      }
   }

   public int hashCode() {
      int result = this.hashCode;
      if(result == 0) {
         result = this.baseinfo != null?this.baseinfo.hashCode():0;
         result = result * 37 + (this.uid != null?this.uid.hashCode():0);
         // A null list contributes 1, the same value List.hashCode gives an empty list, so the two
         // hash alike; scalars fall back to 0.
         result = result * 37 + (this.phone != null?this.phone.hashCode():1);
         this.hashCode = result;
      }

      return result;
   }

   public static final class Builder extends Message.Builder<InviteContactFriendsRequest> {

       public MobRequestBase baseinfo;
       public Long uid;
       public List<Long> phone;

       public Builder() {
       }

       public Builder(InviteContactFriendsRequest message) {
           super(message);
           if (message != null) {
               this.baseinfo = message.baseinfo;
               this.uid = message.uid;
               // A copy gives the builder its own mutable list, because the message's list is an
               // immutable copy.
               this.phone = message.phone == null ? null : new ArrayList<>(message.phone);
           }

       }

       public Builder baseinfo(MobRequestBase baseinfo) {
           this.baseinfo = baseinfo;
           return this;
       }

       public Builder uid(Long uid) {
           this.uid = uid;
           return this;
       }

       /**
        * checkForNulls rejects a list holding null elements; the list is kept by reference until
        * build() copies it.
        */
       public Builder phone(List<Long> phone) {
           this.phone = checkForNulls(phone);
           return this;
       }

       public InviteContactFriendsRequest build() {
           // Only uid is required here; baseinfo and phone may be left unset.
           checkRequiredFields();
           return new InviteContactFriendsRequest(this);
       }
   }
}
