/*
 * Wire protobuf message for the logout reply, carrying one required int32 ret (tag 1), with
 * DEFAULT_RET set to 0. Equality and the cached hash both depend only on ret.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class BabaAccountLogoutResponse extends Message
{
	private static final long serialVersionUID = 0L;
	@ProtoField(tag=1, label=Message.Label.REQUIRED, type=Message.Datatype.INT32)
	public final Integer ret;
	public static final Integer DEFAULT_RET=Integer.valueOf(0);

	public BabaAccountLogoutResponse(Integer ret)
	{
		this.ret=ret;
	}

	private BabaAccountLogoutResponse(BabaAccountLogoutResponse$Builder builder)
	{
		this(builder.ret);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other)
	{
		if(other==this)
			return true;
		if(!(other instanceof BabaAccountLogoutResponse))
			return false;
		return equals(this.ret, ((BabaAccountLogoutResponse)other).ret);
	}

	@Override
	public int hashCode()
	{
		int hashCode=this.hashCode;
		if (hashCode == 0)
		{
			// A null ret hashes to 0, which is also the "not computed" marker, so in that case the
			// hash is recomputed on every call.
			hashCode=this.ret != null ? ret.hashCode() : 0;
			this.hashCode=hashCode;
		}
		return hashCode;
	}
}
