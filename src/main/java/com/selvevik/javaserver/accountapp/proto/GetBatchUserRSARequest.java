/*
 * Wire protobuf request for the RSA data of several users. It has an optional baseinfo (tag 1), a
 * required uint64 uid (tag 2) and a repeated uint64 list touids (tag 3). The constructor stores
 * touids through immutableCopyOf rather than keeping the caller's list directly. Builder gives
 * each copy its own ArrayList, and build() checks the required fields. equals and the cached
 * hashCode cover all three fields.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetBatchUserRSARequest extends Message
{
	private static final long serialVersionUID = 0L;
	@ProtoField(tag=1)
	public final MobRequestBase baseinfo;
	@ProtoField(tag=2, label=Message.Label.REQUIRED, type=Message.Datatype.UINT64)
	public final Long uid;
	@ProtoField(tag=3, label=Message.Label.REPEATED, type=Message.Datatype.UINT64)
	public final List<Long> touids;
	public static final Long DEFAULT_UID=Long.valueOf(0L);
	public static final List<Long> DEFAULT_TOUIDS = Collections.emptyList();

	public GetBatchUserRSARequest(MobRequestBase baseinfo, Long uid, List<Long> touids)
	{
		this.baseinfo=baseinfo;
		this.uid=uid;
		// Passes touids through Wire's immutableCopyOf instead of assigning the caller's list.
		this.touids=immutableCopyOf(touids);
	}

	GetBatchUserRSARequest(Builder builder)
	{
		this(builder.baseinfo, builder.uid, builder.touids);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other)
	{
		boolean equal=true;
		if(other!=this)
		{
		
			if(!(other instanceof GetBatchUserRSARequest))
				return false;

			GetBatchUserRSARequest obj=(GetBatchUserRSARequest)other;
			if(!(equals(this.baseinfo, obj.baseinfo))||!(equals(this.uid, obj.uid))||!(equals(this.touids, obj.touids)))
			{
				equal=false;
			}
		}
		return equal;
	}

	@Override
	public int hashCode()
	{
		int hashCode=this.hashCode;
		if(hashCode==0)
		{
			int result=(this.baseinfo!=null?this.baseinfo.hashCode():0)*37;
			result=(result+(this.uid!=null?this.uid.hashCode():0))*37;
			// Unlike the other fields, a null touids adds 1 rather than 0. For baseinfo hash 2,
			// uid hash 3 and null touids, the result is (2*37+3)*37+1 = 2850.
			hashCode=result+(this.touids!=null?this.touids.hashCode():1);
			this.hashCode=hashCode;
		}
		return hashCode;
	}

	public static final class Builder extends Message.Builder<GetBatchUserRSARequest>
	{
	  public MobRequestBase baseinfo;
	  public Long uid;
	  public List<Long> touids;

	  public Builder()
	  {
	  }

	  public Builder(GetBatchUserRSARequest message)
	  {
	    super(message);
	    if (message == null)
	      return;
	    this.baseinfo = message.baseinfo;
	    this.uid = message.uid;
	    // A fresh ArrayList lets edits made through the builder leave the message's list
	    // unchanged. A null list stays null.
	    this.touids = message.touids == null ? null : new ArrayList<>(message.touids);
	  }

	  @Override
	  public GetBatchUserRSARequest build()
	  {
	    checkRequiredFields();
	    return new GetBatchUserRSARequest(this);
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

	  public Builder touids(List<Long> touids)
	  {
	    // The list goes through checkForNulls before it is stored.
	    this.touids = checkForNulls(touids);
	    return this;
	  }
	}
}
