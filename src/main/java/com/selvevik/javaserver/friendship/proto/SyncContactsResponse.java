/*
 * Immutable response to a contact sync, holding only a required signed result code; equality and
 * the cached hash depend on that single field.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SyncContactsResponse extends Message {

   private static final long serialVersionUID = 0L;
   public static final Integer DEFAULT_RET = Integer.valueOf(0);
   @ProtoField(
      tag = 1,
      type = Message.Datatype.INT32,
      label = Message.Label.REQUIRED
   )
   public final Integer ret;


   public SyncContactsResponse(Integer ret) {
      this.ret = ret;
   }

   private SyncContactsResponse(SyncContactsResponse$Builder builder) {
      this(builder.ret);
      this.setBuilder(builder);
   }

   public boolean equals(Object other) {
      // The same instance is equal at once; otherwise both must be this type with ret values that
      // the null-safe helper treats as equal.
      return other == this?true:(!(other instanceof SyncContactsResponse)?false:equals(this.ret, ((SyncContactsResponse)other).ret));
   }

   public int hashCode() {
      int result = this.hashCode;
      if(result == 0) {
         result = this.ret != null?this.ret.hashCode():0;
         this.hashCode = result;
      }

      return result;
   }
}
