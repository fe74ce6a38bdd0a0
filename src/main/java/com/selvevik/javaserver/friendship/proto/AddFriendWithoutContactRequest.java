/*
 * Carries a request in which one user asks to befriend another. It has optional request base info
 * at tag 1, required unsigned 64-bit uid and friendUid at tags 2 and 3, and an optional
 * description string at tag 4. The nested Builder gathers the values, build() checks the two ids,
 * and the private constructor stores all four fields and records the builder. equals and the
 * cached hashCode cover all four fields.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class AddFriendWithoutContactRequest extends Message {

  /**
   * DEFAULT_DESC is never applied by the constructors, so an unset desc stays null.
   */
  public static final String DEFAULT_DESC = "";

    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * uid and friendUid are the only REQUIRED fields, and build() checks just these two.
     */
    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.UINT64)
    public final Long uid;

    @ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.UINT64)
    public final Long friendUid;

    @ProtoField(tag = 4, type = Datatype.STRING)
    public final String desc;

    public static final Long DEFAULT_UID = 0L;
    public static final Long DEFAULT_FRIENDUID = 0L;

    private static final long serialVersionUID = 0L;

    public AddFriendWithoutContactRequest(MobRequestBase baseinfo, Long uid, Long friendUid, String desc) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.friendUid = friendUid;
		this.desc = desc;
	}

    private AddFriendWithoutContactRequest(Builder builder) {
	  this(builder.baseinfo, builder.uid, builder.friendUid, builder.desc);
	  setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
		if (other == this) {
		  return true;
		}

		if (!(other instanceof AddFriendWithoutContactRequest)) {
		  return false;
		}

		AddFriendWithoutContactRequest o = (AddFriendWithoutContactRequest) other;
		return equals(baseinfo, o.baseinfo)
            && equals(uid, o.uid)
            && equals(friendUid, o.friendUid)
            && equals(desc, o.desc);
    }

    @Override
    public int hashCode() {
    	int result = hashCode;
	    if (result == 0) {
	      result = baseinfo != null ? baseinfo.hashCode() : 0;
	      result = result * 37 + (uid != null ? uid.hashCode() : 0);
	      result = result * 37 + (friendUid != null ? friendUid.hashCode() : 0);
	      // desc is folded in last with the same multiply-by-37 step. A null desc adds 0, so null
	      // fields shift the total only through the multiplication.
	      result = result * 37 + (desc != null ? desc.hashCode() : 0);
	      hashCode = result;
	    }
	    return result;
    }

	public static final class Builder extends Message.Builder<AddFriendWithoutContactRequest> {

	    public MobRequestBase baseinfo;
		public Long uid;
		public Long friendUid;
		public String desc;

	    public Builder() {

	    }

	    public Builder(AddFriendWithoutContactRequest message) {
		  super(message);
		  if (message == null) {
		    return;
		  }
		  this.baseinfo=message.baseinfo;
		  this.uid=message.uid;
		  this.friendUid=message.friendUid;
		  this.desc=message.desc;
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

	    public Builder desc(String desc) {
	        this.desc=desc;
	        return this;
	    }

	    @Override
	    public AddFriendWithoutContactRequest build() {
	      // This throws IllegalStateException naming uid or friendUid if either is unset. A
	      // missing desc or baseinfo is allowed.
	      checkRequiredFields();
	      return new AddFriendWithoutContactRequest(this);
	    }
 	}
}
