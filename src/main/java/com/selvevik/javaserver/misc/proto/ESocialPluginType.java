/*
 * Protobuf enum of eight social plugin types numbered 0 through 7 in declaration order; getValue
 * returns the number used when encoding.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.ProtoEnum;

public enum ESocialPluginType implements ProtoEnum
{
	ESocialPluginType_Moments(0), ESocialPluginType_Social_Groups(1), ESocialPluginType_Game_Center(2), ESocialPluginType_SOMA_News(3), ESocialPluginType_Prince_Broadcast(4), ESocialPluginType_Lucky_Draw(5), ESocialPluginType_Gold(6), ESocialPluginType_Playground(7);

	private final int value;

	private ESocialPluginType(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
