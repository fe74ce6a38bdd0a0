/*
 * Protocol enum telling whether data is a topic (0) or a topic comment (1), sent through
 * getValue().
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.ProtoEnum;

public enum ESnsDatatype implements ProtoEnum {
	ESnsDatatype_Topic(0), ESnsDatatype_TopicComment(1);
	private final int value;

	private ESnsDatatype(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
