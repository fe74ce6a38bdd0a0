/*
 * Immutable request that syncs a user's contacts: optional base info, a required uid, an optional
 * country code, a list of ContactPB entries, a list of removed-contact values as unsigned 64-bit
 * numbers and a required increment flag. The constructor stores immutable copies of both lists,
 * while the Builder keeps mutable ArrayList copies so entries can be edited before build(), which
 * checks that uid and increment are set. equals and hashCode cover all six fields, with the hash
 * cached after first use.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zus.im.tcplogin.proto.MobRequestBase;

public final class SyncContactsRequest extends Message {

   private static final long serialVersionUID = 0L;
   public static final Long DEFAULT_UID = Long.valueOf(0L);
   public static final Integer DEFAULT_COUNTRYCODE = Integer.valueOf(0);
   public static final List<ContactPB> DEFAULT_CONTACTS = Collections.emptyList();
   public static final List<Long> DEFAULT_REMOVEDCONTACTS = Collections.emptyList();
   /**
    * These defaults are reference values only; a message built without countrycode holds null, not
    * 0.
    */
   public static final Boolean DEFAULT_INCREMENT = Boolean.valueOf(false);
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
   @ProtoField(
      tag = 3,
      type = Message.Datatype.UINT32
   )
   public final Integer countrycode;
   /**
    * Each element is itself a ContactPB message, encoded as an embedded message rather than a
    * scalar.
    */
   @ProtoField(
      tag = 4,
      messageType = ContactPB.class,
      label = Message.Label.REPEATED
   )
   public final List<ContactPB> contacts;
   @ProtoField(
      tag = 5,
      type = Message.Datatype.UINT64,
      label = Message.Label.REPEATED
   )
   public final List<Long> removedcontacts;
   /**
    * Required even though it is a Boolean: build() fails if it is left null rather than treating
    * it as false.
    */
   @ProtoField(
      tag = 6,
      type = Message.Datatype.BOOL,
      label = Message.Label.REQUIRED
   )
   public final Boolean increment;


   public SyncContactsRequest(MobRequestBase baseinfo, Long uid, Integer countrycode, List<ContactPB> contacts, List<Long> removedcontacts, Boolean increment) {
      this.baseinfo = baseinfo;
      this.uid = uid;
      this.countrycode = countrycode;
      // Both lists are copied independently, so the message shares neither of them with the
      // builder or the caller.
      this.contacts = immutableCopyOf(contacts);
      this.removedcontacts = immutableCopyOf(removedcontacts);
      this.increment = increment;
   }

   SyncContactsRequest(Builder builder) {
      this(builder.baseinfo, builder.uid, builder.countrycode, builder.contacts, builder.removedcontacts, builder.increment);
      this.setBuilder(builder);
   }

   public boolean equals(Object other) {
      if(other == this) {
         return true;
      } else if(!(other instanceof SyncContactsRequest)) {
         return false;
      } else {
         SyncContactsRequest o = (SyncContactsRequest)other;
         return equals(this.baseinfo, o.baseinfo) && equals(this.uid, o.uid) && equals(this.countrycode, o.countrycode) && equals(this.contacts, o.contacts) && equals(this.removedcontacts, o.removedcontacts) && equals(this.increment, o.increment);
      }
   }

   public int hashCode() {
      int result = this.hashCode;
      if(result == 0) {
         // Lists fall back to 1 when null, matching an empty list's hash, while scalars fall back
         // to 0. Example: all fields null gives 0, 0, 0, 1, 38, then 1406.
         result = this.baseinfo != null?this.baseinfo.hashCode():0;
         result = result * 37 + (this.uid != null?this.uid.hashCode():0);
         result = result * 37 + (this.countrycode != null?this.countrycode.hashCode():0);
         result = result * 37 + (this.contacts != null?this.contacts.hashCode():1);
         result = result * 37 + (this.removedcontacts != null?this.removedcontacts.hashCode():1);
         result = result * 37 + (this.increment != null?this.increment.hashCode():0);
         this.hashCode = result;
      }

      return result;
   }

   public static final class Builder extends Message.Builder<SyncContactsRequest> {

       public MobRequestBase baseinfo;
       public Long uid;
       public Integer countrycode;
       public List<ContactPB> contacts;
       public List<Long> removedcontacts;
       public Boolean increment;

       public Builder() {
       }

       public Builder(SyncContactsRequest message) {
           super(message);
           if (message != null) {
               this.baseinfo = message.baseinfo;
               this.uid = message.uid;
               this.countrycode = message.countrycode;
               // Each list gets its own ArrayList, since the message's lists are immutable copies
               // and editing them in place would throw.
               this.contacts = message.contacts == null ? null : new ArrayList<>(message.contacts);
               this.removedcontacts = message.removedcontacts == null ? null : new ArrayList<>(message.removedcontacts);
               this.increment = message.increment;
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

       public Builder countrycode(Integer countrycode) {
           this.countrycode = countrycode;
           return this;
       }

       /**
        * checkForNulls rejects a list holding null elements; the list itself is stored by
        * reference until build() copies it.
        */
       public Builder contacts(List<ContactPB> contacts) {
           this.contacts = checkForNulls(contacts);
           return this;
       }

       public Builder removedcontacts(List<Long> removedcontacts) {
           this.removedcontacts = checkForNulls(removedcontacts);
           return this;
       }

       public Builder increment(Boolean increment) {
           this.increment = increment;
           return this;
       }

       /**
        * uid and increment are the required fields; baseinfo, countrycode and both lists may stay
        * unset.
        */
       public SyncContactsRequest build() {
           checkRequiredFields();
           return new SyncContactsRequest(this);
       }
   }
}
