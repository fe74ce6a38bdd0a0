/*
 * Immutable response to a contact-invite request, holding a required signed result code and an
 * optional unsigned count. The Builder collects both values, and build() refuses to create the
 * message while ret is null; equality and the cached hash both use the two fields.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class InviteContactFriendsResponse extends Message {

   private static final long serialVersionUID = 0L;
   public static final Integer DEFAULT_RET = Integer.valueOf(0);
   public static final Integer DEFAULT_INVITEDCOUNT = Integer.valueOf(0);
   @ProtoField(
      tag = 1,
      type = Message.Datatype.INT32,
      label = Message.Label.REQUIRED
   )
   public final Integer ret;
   /**
    * Optional UINT32 field kept in a signed Integer, so counts above Integer.MAX_VALUE would read
    * as negative in Java; it is null when absent.
    */
   @ProtoField(
      tag = 2,
      type = Message.Datatype.UINT32
   )
   public final Integer invitedcount;


   public InviteContactFriendsResponse(Integer ret, Integer invitedcount) {
      this.ret = ret;
      this.invitedcount = invitedcount;
   }

   InviteContactFriendsResponse(Builder builder) {
      this(builder.ret, builder.invitedcount);
      this.setBuilder(builder);
   }

   public boolean equals(Object other) {
      if(other == this) {
         return true;
      } else if(!(other instanceof InviteContactFriendsResponse)) {
         return false;
      } else {
         InviteContactFriendsResponse o = (InviteContactFriendsResponse)other;
         return equals(this.ret, o.ret) && equals(this.invitedcount, o.invitedcount);
      }
   }

   public int hashCode() {
      int result = this.hashCode;
      if(result == 0) {
         // Example: ret=0 and invitedcount=5 give 0*37+5=5; ret=1 with invitedcount null gives 37.
         result = this.ret != null?this.ret.hashCode():0;
         result = result * 37 + (this.invitedcount != null?this.invitedcount.hashCode():0);
         this.hashCode = result;
      }

      return result;
   }

   public static final class Builder extends Message.Builder<InviteContactFriendsResponse> {

       public Integer ret;
       public Integer invitedcount;

       public Builder() {
       }

       /**
        * Seeding from a message lets a caller change one value and rebuild; a null message leaves
        * both fields null.
        */
       public Builder(InviteContactFriendsResponse message) {
           super(message);
           if (message != null) {
               this.ret = message.ret;
               this.invitedcount = message.invitedcount;
           }

       }

       public Builder ret(Integer ret) {
           this.ret = ret;
           return this;
       }

       public Builder invitedcount(Integer invitedcount) {
           this.invitedcount = invitedcount;
           return this;
       }

       public InviteContactFriendsResponse build() {
           // Throws when ret is unset, since it is the only required field.
           checkRequiredFields();
           return new InviteContactFriendsResponse(this);
       }
   }
}
