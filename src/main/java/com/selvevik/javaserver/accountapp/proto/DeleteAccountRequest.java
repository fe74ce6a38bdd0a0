/*
 * Wire protobuf message for an account deletion request. It has an optional baseinfo (tag 1) and a
 * required uint64 uid (tag 2), with DEFAULT_UID set to 0. Builder collects the two fields, and
 * build() checks the required fields before constructing the message. equals compares both fields.
 * hashCode is cached in the inherited field.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class DeleteAccountRequest extends Message
{
	private static final long serialVersionUID = 0L;
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;
	@ProtoField(tag = 2, label = Message.Label.REQUIRED, type = Message.Datatype.UINT64)
	public final Long uid;
	public static final Long DEFAULT_UID=Long.valueOf(0L);

	public DeleteAccountRequest(MobRequestBase baseinfo, Long uid)
	{
		this.baseinfo=baseinfo;
		this.uid=uid;
	}

	DeleteAccountRequest(Builder builder)
	{
		this(builder.baseinfo, builder.uid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other)
	{
		boolean equal=true;
		// Only a different object goes through the type check and the field comparison.
		if(other!=this)
		{
			if(!(other instanceof DeleteAccountRequest))
				return false;
			DeleteAccountRequest obj=(DeleteAccountRequest)other;
			if(!(equals(this.baseinfo, obj.baseinfo))||!(equals(this.uid, obj.uid)))
				equal=false;
		}
		return equal;
	}

	@Override
	public int hashCode()
	{
		int hashCode = this.hashCode;
		if (hashCode == 0)
		{
			// The baseinfo hash times 37 is added to the uid hash, and a null field counts as 0.
			// For example, hashes 2 and 5 give 79. The local hashCode variable first holds the uid
			// part and then the sum.
			int result = (this.baseinfo != null ? this.baseinfo.hashCode() : 0) * 37;
			if (this.uid != null)
			{
				hashCode= this.uid.hashCode();
			}
			else
			{
				hashCode = 0;
			}
			hashCode = result + hashCode;
			this.hashCode = hashCode;
		}
		return hashCode;
	}

	public static final class Builder extends Message.Builder<DeleteAccountRequest>
	{
	  public MobRequestBase baseinfo;
	  public Long uid;

	  public Builder()
	  {
	  }

	  public Builder(DeleteAccountRequest message)
	  {
	    super(message);
	    // A null source leaves both builder fields null.
	    if (message == null)
	      return;
	    this.baseinfo = message.baseinfo;
	    this.uid = message.uid;
	  }

	  @Override
	  public DeleteAccountRequest build()
	  {
	    checkRequiredFields();
	    return new DeleteAccountRequest(this);
	  }

	  public Builder baseinfo(MobRequestBase baseinfo)
	  {
	    this.baseinfo = baseinfo;
	    return this;
	  }

	  public Builder uid(Long uid)
	  {
	    this.uid = uid;
	    return this;
	  }
	}
}
