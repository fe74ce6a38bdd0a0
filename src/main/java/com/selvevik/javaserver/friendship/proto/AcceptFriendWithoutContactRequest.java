/*
 * Carries a request in which one user accepts another user as a friend. It has optional request
 * base info at tag 1 and two required unsigned 64-bit ids, uid and friendUid. The nested Builder
 * gathers the values, build() checks both ids, and the private constructor stores them and records
 * the builder. equals and the cached hashCode cover all three fields.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class AcceptFriendWithoutContactRequest extends Message {

    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * Both uid and friendUid are REQUIRED, so a Builder missing either one cannot build. The
     * public constructor skips this check.
     */
    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.UINT64)
    public final Long uid;

    @ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.UINT64)
    public final Long friendUid;

    public static final Long DEFAULT_UID = 0L;
    public static final Long DEFAULT_FRIENDUID = 0L;

    private static final long serialVersionUID = 0L;

    public AcceptFriendWithoutContactRequest(MobRequestBase baseinfo, Long uid, Long friendUid) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.friendUid = friendUid;
	}

    private AcceptFriendWithoutContactRequest(Builder builder) {
	  this(builder.baseinfo, builder.uid, builder.friendUid);
	  setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
		if (other == this) {
		  return true;
		}
		if (!(other instanceof AcceptFriendWithoutContactRequest)) {
		  return false;
		}
		AcceptFriendWithoutContactRequest o = (AcceptFriendWithoutContactRequest) other;
		return equals(baseinfo, o.baseinfo)
            && equals(uid, o.uid)
            && equals(friendUid, o.friendUid);
    }

    @Override
    public int hashCode() {
    	int result = hashCode;
	    if (result == 0) {
	      result = baseinfo != null ? baseinfo.hashCode() : 0;
	      // Example: null baseinfo, uid=1 and friendUid=2 gives 0, then 0*37+1=1, then 1*37+2=39.
	      // This assumes Long.hashCode of a small non-negative value is the value itself.
	      result = result * 37 + (uid != null ? uid.hashCode() : 0);
	      result = result * 37 + (friendUid != null ? friendUid.hashCode() : 0);
	      hashCode = result;
	    }
	    return result;
    }

	public static final class Builder extends Message.Builder<AcceptFriendWithoutContactRequest> {

	    public MobRequestBase baseinfo;
	    public Long uid;
	    public Long friendUid;

	    public Builder() {
	    }

	    public Builder(AcceptFriendWithoutContactRequest message) {
		  super(message);
		  if (message == null) {
		    return;
		  }
		  this.baseinfo=message.baseinfo;
		  this.uid=message.uid;
		  this.friendUid=message.friendUid;
	    }

	    public Builder baseinfo(MobRequestBase baseinfo) {
	        this.baseinfo=baseinfo;
	        return this;
	    }

	    public Builder uid(Long uid) {
	        this.uid=uid;
	        return this;
	    }

	    public Builder friendUid(Long friendUid) {
	        this.friendUid=friendUid;
	        return this;
	    }

	    @Override
	    public AcceptFriendWithoutContactRequest build() {
	      // This throws IllegalStateException if uid or friendUid is null.
	      checkRequiredFields();
	      return new AcceptFriendWithoutContactRequest(this);
	    }
 	}
}
