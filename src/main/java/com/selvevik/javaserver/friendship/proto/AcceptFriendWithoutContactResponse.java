/*
 * Carries the reply to a friend acceptance: a required result code and an optional account message
 * for the friend. The nested Builder collects both values, build() checks that ret is set, and the
 * private constructor stores them and records the builder. equals compares both fields, and
 * hashCode caches the combined value.
 */
package com.selvevik.javaserver.friendship.proto;

import com.selvevik.javaserver.accountapp.proto.BabaAccountPB;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AcceptFriendWithoutContactResponse extends Message {

    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
    public final Integer ret;

    /**
     * friendAccount is optional and is not checked by build(), so callers must expect null here.
     */
    @ProtoField(tag = 2)
    public final BabaAccountPB friendAccount;

    public static final Integer DEFAULT_RET = 0;

    private static final long serialVersionUID = 0L;

    public AcceptFriendWithoutContactResponse(Integer ret, BabaAccountPB friendAccount) {
		this.ret = ret;
		this.friendAccount = friendAccount;
	}

    private AcceptFriendWithoutContactResponse(Builder builder) {
	  this(builder.ret, builder.friendAccount);
	  setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
		if (other == this) {
		  return true;
		}
		if (!(other instanceof AcceptFriendWithoutContactResponse)) {
		  return false;
		}
		AcceptFriendWithoutContactResponse o = (AcceptFriendWithoutContactResponse) other;
		return equals(ret, o.ret)
            && equals(friendAccount, o.friendAccount);
    }

    @Override
    public int hashCode() {
    	int result = hashCode;
	    if (result == 0) {
	      result = ret != null ? ret.hashCode() : 0;
	      // A null friendAccount adds 0. Example: ret=0 with no account gives 0, which is never
	      // cached and so is recomputed on each call.
	      result = result * 37 + (friendAccount != null ? friendAccount.hashCode() : 0);
	      hashCode = result;
	    }
	    return result;
    }

	public static final class Builder extends Message.Builder<AcceptFriendWithoutContactResponse> {

	    public Integer ret;
	    public BabaAccountPB friendAccount;

	    public Builder() {
	    }

	    public Builder(AcceptFriendWithoutContactResponse message) {
		  super(message);
		  if (message == null) {
		    return;
		  }
		  this.ret=message.ret;
		  this.friendAccount=message.friendAccount;
	    }

	    public Builder ret(Integer ret) {
	        this.ret=ret;
	        return this;
	    }

	    public Builder friendAccount(BabaAccountPB friendAccount) {
	        this.friendAccount=friendAccount;
	        return this;
	    }

	    @Override
	    public AcceptFriendWithoutContactResponse build() {
	      // Only ret is REQUIRED, so this throws IllegalStateException just when ret is null.
	      checkRequiredFields();
	      return new AcceptFriendWithoutContactResponse(this);
	    }
 	}
}
