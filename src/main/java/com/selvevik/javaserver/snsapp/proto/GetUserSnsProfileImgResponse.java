/*
 * Holds the reply with a required int32 ret, a repeated list of url strings and an optional flag,
 * as a Wire message that cannot change once built. Callers fill a Builder, whose build() checks
 * required fields and then passes its values through the private constructor. equals and hashCode
 * compare and hash the three fields in the same order.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * The target's recent picture urls and whether they ever posted.
 */
public final class GetUserSnsProfileImgResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;
	public static final List<String> DEFAULT_URLS = Collections.emptyList();
	public static final Boolean DEFAULT_HASPOSTTOPIC = false;

	/**
	 * REQUIRED means build() rejects a builder whose ret is still null; the public constructor
	 * does no such check.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer ret;

	@ProtoField(label = Message.Label.REPEATED, type = Message.Datatype.STRING, tag = 2)
	public final List<String> urls;

	@ProtoField(type = Message.Datatype.BOOL, tag = 3)
	public final Boolean hasPostTopic;

	public GetUserSnsProfileImgResponse(Integer ret, List<String> urls, Boolean hasPostTopic) {
		this.ret = ret;
		// The list is stored through the library's immutableCopyOf, so the finished message's urls
		// cannot be edited through this field.
		this.urls = immutableCopyOf(urls);
		this.hasPostTopic = hasPostTopic;
	}

	private GetUserSnsProfileImgResponse(Builder builder) {
		this(builder.ret, builder.urls, builder.hasPostTopic);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetUserSnsProfileImgResponse))
			return false;
		GetUserSnsProfileImgResponse o = (GetUserSnsProfileImgResponse) other;
		return equals(ret, o.ret) && equals(urls, o.urls) && equals(hasPostTopic, o.hasPostTopic);
	}

	@Override
	public int hashCode() {
		// The hash is cached in the inherited hashCode field, with 0 meaning not yet computed; a
		// null list adds 1 and a null scalar adds 0. Example: ret 0, empty urls, hasPostTopic
		// false gives 0, then 0*37+1 = 1, then 1*37+1237 = 1274.
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			result = result * 37 + (urls != null ? urls.hashCode() : 1);
			result = result * 37 + (hasPostTopic != null ? hasPostTopic.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetUserSnsProfileImgResponse> {

		public Integer ret;
		public List<String> urls;
		public Boolean hasPostTopic;

		public Builder() {
		}

		public Builder(GetUserSnsProfileImgResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			// copyOf gives the builder a list of its own, so adding urls here leaves the source
			// message untouched.
			this.urls = copyOf(message.urls);
			this.hasPostTopic = message.hasPostTopic;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder urls(List<String> urls) {
			// checkForNulls rejects a list holding a null element before it is stored.
			this.urls = checkForNulls(urls);
			return this;
		}

		public Builder hasPostTopic(Boolean hasPostTopic) {
			this.hasPostTopic = hasPostTopic;
			return this;
		}

		@Override
		public GetUserSnsProfileImgResponse build() {
			// Throws when a REQUIRED field, here only ret, is still null, so no message is built
			// without ret.
			checkRequiredFields();
			return new GetUserSnsProfileImgResponse(this);
		}
	}
}
