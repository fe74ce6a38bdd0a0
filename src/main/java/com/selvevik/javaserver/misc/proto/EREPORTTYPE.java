/*
 * Report kinds as a protobuf enum; getValue gives each constant's wire number, 0 or 1.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.ProtoEnum;

public enum EREPORTTYPE implements ProtoEnum
{
	EREPORTTYPE_ILLEGALAVATAR(0), EREPORTTYPE_HARASS(1);

	private final int value;

	private EREPORTTYPE(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
