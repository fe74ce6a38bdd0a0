/*
 * Holds the profile reply with a required ret and eight optional fields, three of them repeated,
 * as an immutable Wire message. Values travel from Builder setters into build(), which checks ret
 * and then copies them through the private constructor into final fields, making the three lists
 * immutable on the way. equals walks all nine fields in tag order, and hashCode mixes them in the
 * same order and caches the result.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import com.selvevik.javaserver.accountapp.proto.BabaAccountPB;

import java.util.Collections;
import java.util.List;

/**
 * The target's recent topics and comments, account profile, recent picture urls, cover, whether
 * they ever posted, and the stranger state as in GetUserRecentSnsResponse.
 */
public final class GetUserSnsProfileResponse extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * The constructor never applies these defaults; an unset field stays null, and these constants
	 * are the values a reader can fall back on.
	 */
	public static final Integer DEFAULT_RET = 0;
	public static final List<SnsTopicPB> DEFAULT_TOPICS = Collections.emptyList();
	public static final List<SnsTopicCommentPB> DEFAULT_COMMENTS = Collections.emptyList();
	public static final Boolean DEFAULT_ISSTRANGER = false;
	public static final Integer DEFAULT_STRANGERLIMIT = 0;
	public static final List<String> DEFAULT_URLS = Collections.emptyList();
	public static final Boolean DEFAULT_HASPOSTTOPIC = false;
	public static final String DEFAULT_COVERURL = "";

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer ret;

	@ProtoField(label = Message.Label.REPEATED, messageType = SnsTopicPB.class, tag = 2)
	public final List<SnsTopicPB> topics;

	@ProtoField(label = Message.Label.REPEATED, messageType = SnsTopicCommentPB.class, tag = 3)
	public final List<SnsTopicCommentPB> comments;

	@ProtoField(type = Message.Datatype.BOOL, tag = 4)
	public final Boolean isstranger;

	@ProtoField(type = Message.Datatype.INT32, tag = 5)
	public final Integer strangerlimit;

	/**
	 * profile is a nested message from the account package; equals and hashCode delegate to its
	 * own implementations.
	 */
	@ProtoField(tag = 6)
	public final BabaAccountPB profile;

	@ProtoField(label = Message.Label.REPEATED, type = Message.Datatype.STRING, tag = 7)
	public final List<String> urls;

	@ProtoField(type = Message.Datatype.BOOL, tag = 8)
	public final Boolean hasPostTopic;

	@ProtoField(type = Message.Datatype.STRING, tag = 9)
	public final String coverurl;

	public GetUserSnsProfileResponse(Integer ret, List<SnsTopicPB> topics,
			List<SnsTopicCommentPB> comments, Boolean isstranger, Integer strangerlimit,
			BabaAccountPB profile, List<String> urls, Boolean hasPostTopic, String coverurl) {
		this.ret = ret;
		// Each repeated field goes through immutableCopyOf, so the finished message's lists cannot
		// be edited.
		this.topics = immutableCopyOf(topics);
		this.comments = immutableCopyOf(comments);
		this.isstranger = isstranger;
		this.strangerlimit = strangerlimit;
		this.profile = profile;
		this.urls = immutableCopyOf(urls);
		this.hasPostTopic = hasPostTopic;
		this.coverurl = coverurl;
	}

	private GetUserSnsProfileResponse(Builder builder) {
		// Arguments go by position, so isstranger and hasPostTopic, both Boolean, could be swapped
		// without a compile error; keep this call in tag order.
		this(builder.ret, builder.topics, builder.comments, builder.isstranger,
				builder.strangerlimit, builder.profile, builder.urls, builder.hasPostTopic,
				builder.coverurl);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetUserSnsProfileResponse))
			return false;
		GetUserSnsProfileResponse o = (GetUserSnsProfileResponse) other;
		// The inherited equals helper compares each pair null-safely, and && stops at the first
		// field that differs.
		return equals(ret, o.ret) && equals(topics, o.topics) && equals(comments, o.comments)
				&& equals(isstranger, o.isstranger) && equals(strangerlimit, o.strangerlimit)
				&& equals(profile, o.profile) && equals(urls, o.urls)
				&& equals(hasPostTopic, o.hasPostTopic) && equals(coverurl, o.coverurl);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Lists that are null add 1 and other null fields add 0, and int arithmetic wraps
			// silently. Example: ret 0 with every other field null runs 0, 1, 38, 1406, 52022,
			// 1924814, 71218119, then wraps to -1659896893 and ends at -1286642897.
			result = ret != null ? ret.hashCode() : 0;
			result = result * 37 + (topics != null ? topics.hashCode() : 1);
			result = result * 37 + (comments != null ? comments.hashCode() : 1);
			result = result * 37 + (isstranger != null ? isstranger.hashCode() : 0);
			result = result * 37 + (strangerlimit != null ? strangerlimit.hashCode() : 0);
			result = result * 37 + (profile != null ? profile.hashCode() : 0);
			result = result * 37 + (urls != null ? urls.hashCode() : 1);
			result = result * 37 + (hasPostTopic != null ? hasPostTopic.hashCode() : 0);
			result = result * 37 + (coverurl != null ? coverurl.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetUserSnsProfileResponse> {

		public Integer ret;
		public List<SnsTopicPB> topics;
		public List<SnsTopicCommentPB> comments;
		public Boolean isstranger;
		public Integer strangerlimit;
		public BabaAccountPB profile;
		public List<String> urls;
		public Boolean hasPostTopic;
		public String coverurl;

		public Builder() {
		}

		public Builder(GetUserSnsProfileResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			// copyOf gives the builder its own lists, so edits through the builder do not touch
			// the source message.
			this.topics = copyOf(message.topics);
			this.comments = copyOf(message.comments);
			this.isstranger = message.isstranger;
			this.strangerlimit = message.strangerlimit;
			this.profile = message.profile;
			this.urls = copyOf(message.urls);
			this.hasPostTopic = message.hasPostTopic;
			this.coverurl = message.coverurl;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder topics(List<SnsTopicPB> topics) {
			// checkForNulls rejects a list with a null element; comments and urls go through the
			// same check.
			this.topics = checkForNulls(topics);
			return this;
		}

		public Builder comments(List<SnsTopicCommentPB> comments) {
			this.comments = checkForNulls(comments);
			return this;
		}

		public Builder isstranger(Boolean isstranger) {
			this.isstranger = isstranger;
			return this;
		}

		public Builder strangerlimit(Integer strangerlimit) {
			this.strangerlimit = strangerlimit;
			return this;
		}

		public Builder profile(BabaAccountPB profile) {
			this.profile = profile;
			return this;
		}

		public Builder urls(List<String> urls) {
			this.urls = checkForNulls(urls);
			return this;
		}

		public Builder hasPostTopic(Boolean hasPostTopic) {
			this.hasPostTopic = hasPostTopic;
			return this;
		}

		public Builder coverurl(String coverurl) {
			this.coverurl = coverurl;
			return this;
		}

		@Override
		public GetUserSnsProfileResponse build() {
			// Only ret is REQUIRED here, so every other field may be left null.
			checkRequiredFields();
			return new GetUserSnsProfileResponse(this);
		}
	}
}
