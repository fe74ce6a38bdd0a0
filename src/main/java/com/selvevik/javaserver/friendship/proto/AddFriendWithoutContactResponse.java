/*
 * Carries the reply to a friend request, which holds only a required result code at tag 1. The
 * nested Builder sets ret, build() enforces that it is present, and the private constructor stores
 * it and records the builder.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AddFriendWithoutContactResponse extends Message {

    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
    public final Integer ret;

    public static final Integer DEFAULT_RET = 0;

    private static final long serialVersionUID = 0L;

    public AddFriendWithoutContactResponse(Integer ret) {
		this.ret = ret;
	}

    private AddFriendWithoutContactResponse(Builder builder) {
	  this(builder.ret);
	  setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
		if (other == this) {
		  return true;
		}

		if (!(other instanceof AddFriendWithoutContactResponse)) {
		  return false;
		}

		AddFriendWithoutContactResponse o = (AddFriendWithoutContactResponse) other;
		return equals(ret, o.ret);
    }

    @Override
    public int hashCode() {
    	int result = hashCode;
	    if (result == 0) {
	      // With a single field, the hash is ret's own hashCode. Example: ret=0 hashes to 0, which
	      // is never cached, so each call recomputes it.
	      result = ret != null ? ret.hashCode() : 0;
	      hashCode = result;
	    }
	    return result;
    }

	public static final class Builder extends Message.Builder<AddFriendWithoutContactResponse> {

	    public Integer ret;

	    public Builder() {

	    }

	    public Builder(AddFriendWithoutContactResponse message) {
		  super(message);
		  if (message == null) {
		    return;
		  }
		  this.ret=message.ret;
	    }

	    public Builder ret(Integer ret) {
	        this.ret=ret;
	        return this;
	    }

	    @Override
	    public AddFriendWithoutContactResponse build() {
	      // This throws IllegalStateException when ret was never set on the builder.
	      checkRequiredFields();
	      return new AddFriendWithoutContactResponse(this);
	    }
 	}
}
