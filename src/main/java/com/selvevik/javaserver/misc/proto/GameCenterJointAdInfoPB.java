/*
 * Pairs a required GameCenterAdInfoPB with a repeated list of cover strings as a Wire protobuf
 * message. The Builder's cover_url setter checks the list for null elements, build() demands base,
 * and the constructor stores an immutable copy of the list so later changes to the caller's list
 * do not reach the message.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class GameCenterJointAdInfoPB extends Message {

	private static final long serialVersionUID = 0L;

	public static final List<String> DEFAULT_COVER_URL = Collections.emptyList();

	@ProtoField(tag = 1, label = REQUIRED)
	public final GameCenterAdInfoPB base;

	@ProtoField(tag = 2, type = STRING, label = REPEATED)
	public final List<String> cover_url;

	public GameCenterJointAdInfoPB(GameCenterAdInfoPB base, List<String> cover_url) {
		this.base = base;
		this.cover_url = immutableCopyOf(cover_url);
	}

	private GameCenterJointAdInfoPB(Builder builder) {
		this(builder.base, builder.cover_url);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof GameCenterJointAdInfoPB)) return false;
		GameCenterJointAdInfoPB other = (GameCenterJointAdInfoPB) o;
		return equals(base, other.base)
				&& equals(cover_url, other.cover_url);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = base != null ? base.hashCode() : 0;
			// A null list adds 1 rather than 0. With base null and an empty list, the result is
			// 0*37 + 1 = 1, because an empty List also hashes to 1.
			result = result * 37 + (cover_url != null ? cover_url.hashCode() : 1);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GameCenterJointAdInfoPB> {

		public GameCenterAdInfoPB base;

		public List<String> cover_url;

		public Builder() {
		}

		public Builder(GameCenterJointAdInfoPB message) {
			super(message);
			if (message == null) return;
			this.base = message.base;
			// copyOf gives the builder a separate list, so edits through the builder never try to
			// modify the message's immutable one.
			this.cover_url = copyOf(message.cover_url);
		}

		public Builder base(GameCenterAdInfoPB base) {
			this.base = base;
			return this;
		}

		public Builder cover_url(List<String> cover_url) {
			this.cover_url = checkForNulls(cover_url);
			return this;
		}

		@Override
		public GameCenterJointAdInfoPB build() {
			checkRequiredFields();
			return new GameCenterJointAdInfoPB(this);
		}
	}
}
