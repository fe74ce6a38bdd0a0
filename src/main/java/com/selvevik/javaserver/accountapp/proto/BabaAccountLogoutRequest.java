/*
 * Wire protobuf message for a logout request. It has an optional baseinfo (tag 1), a required
 * uint64 uid (tag 2), and optional int32 device_type and app_type. Instances come from the public
 * constructor or from Builder.build(), which first checks the required fields. equals compares all
 * four fields. hashCode caches its result in the inherited hashCode field, where 0 means not yet
 * computed. The DEFAULT_ constants hold zero values for uid, device_type and app_type.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class BabaAccountLogoutRequest extends Message
{
	private static final long serialVersionUID = 0L;
	@ProtoField(tag=1)
	public final MobRequestBase baseinfo;
	@ProtoField(tag=2, label=Message.Label.REQUIRED, type=Message.Datatype.UINT64)
	public final Long uid;
	@ProtoField(tag=3, type=Message.Datatype.INT32)
	public final Integer device_type;
	@ProtoField(tag=4, type=Message.Datatype.INT32)
	public final Integer app_type;
	public static final Long DEFAULT_UID=0L;
	public static final Integer DEFAULT_DEVICE_TYPE=Integer.valueOf(0);

	public static final Integer DEFAULT_APP_TYPE=Integer.valueOf(0);

	public BabaAccountLogoutRequest(MobRequestBase baseinfo, Long uid, Integer device_type, Integer app_type)
	{
		this.baseinfo=baseinfo;
		this.uid=uid;
		this.device_type=device_type;
		this.app_type=app_type;
	}

	BabaAccountLogoutRequest(Builder builder)
	{
		this(builder.baseinfo, builder.uid, builder.device_type, builder.app_type);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object o)
	{
		boolean isEquals=true;
		// Identity returns true straight away. Otherwise a foreign type returns false, and any one
		// of the four fields differing clears isEquals.
		if(o!=this)
		{
			if(!(o instanceof BabaAccountLogoutRequest))
				return false;
			BabaAccountLogoutRequest other=(BabaAccountLogoutRequest)o;
			if(!(equals(this.baseinfo, other.baseinfo))||!(equals(this.uid, other.uid))||!(equals(this.device_type, other.device_type))||!(equals(this.app_type, other.app_type)))
			{
				isEquals=false;
			}
		}
		return isEquals;
	}

	@Override
	public int hashCode()
	{
		// A 0 cache means not yet computed, so a message whose real hash is 0 recomputes on every
		// call.
		int result = hashCode;
		if (result == 0)
		{
			// Folds the fields in order with a multiplier of 37, and null fields count as 0. For
			// baseinfo hash 2, uid hash 3 and null types, the result is ((2*37+3)*37+0)*37+0.
			result = (this.baseinfo != null ? this.baseinfo.hashCode() : 0) * 37;
			result = (result + (this.uid != null ? this.uid.hashCode() : 0)) * 37;
			result = (result + (this.device_type != null ? this.device_type.hashCode() : 0)) * 37;
			result = result + (this.app_type != null ? this.app_type.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<BabaAccountLogoutRequest>
	{
	  public Integer app_type;
	  public MobRequestBase baseinfo;
	  public Integer device_type;
	  public Long uid;

	  public Builder()
	  {
	  }

	  public Builder(BabaAccountLogoutRequest message)
	  {
	    super(message);
	    // A null source leaves every builder field null.
	    if (message == null)
	      return;
	    this.baseinfo = message.baseinfo;
	    this.uid = message.uid;
	    this.device_type = message.device_type;
	    this.app_type = message.app_type;
	  }

	  @Override
	  public BabaAccountLogoutRequest build()
	  {
	    // Checks the REQUIRED fields, such as uid, before the message is created.
	    checkRequiredFields();
	    return new BabaAccountLogoutRequest(this);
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

	  public Builder device_type(Integer device_type)
	  {
	    this.device_type = device_type;
	    return this;
	  }

	  public Builder app_type(Integer app_type)
	  {
	    this.app_type = app_type;
	    return this;
	  }
	}
}
