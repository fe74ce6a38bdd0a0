/*
 * Protobuf enum of ten group tags whose wire numbers, 0 to 9, follow declaration order and are
 * returned by getValue() for Wire encoding.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.ProtoEnum;

public enum SocialGroupTag implements ProtoEnum {
	MakeFriends(0),
	MusicAndMovie(1),
	TRAVEL(2),
	FASHION(3),
	SPORTS(4),
	ElectronicGames(5),
	Business(6),
	Technology(7),
	Pets(8),
	Other(9);

	private final int value;

	private SocialGroupTag(int value) {
		this.value = value;
	}

	@Override
		public int getValue() {
			return value;
		}
}
