/*
 * Protocol enum for an add or remove action, sent as 0 or 1 through getValue().
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.ProtoEnum;

public enum EActionType implements ProtoEnum {
	EActionType_Add(0), EActionType_Remove(1);
	private final int value;

	private EActionType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
