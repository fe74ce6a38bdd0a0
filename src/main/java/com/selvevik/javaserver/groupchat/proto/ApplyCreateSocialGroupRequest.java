/*
 * Describes a request to create a social group as an immutable Wire protobuf message. It holds an
 * optional MobRequestBase header, a required uid, and seven optional descriptive fields that
 * include a SocialGroupTag enum. Builder collects these through chained setters or copies them
 * from an existing request. build() checks uid before passing every field to the nine-argument
 * constructor. equals and hashCode walk all nine fields in the same order, so they stay consistent
 * with each other.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class ApplyCreateSocialGroupRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = Long.valueOf(0);
	public static final Long DEFAULT_GID = Long.valueOf(0);
	public static final String DEFAULT_NAME = "";
	public static final String DEFAULT_AVATAR = "";
	public static final Integer DEFAULT_CATEGORY = Integer.valueOf(0);
	/**
	 * The default tag is MakeFriends, but the constructor does not apply it, so a request built
	 * without a tag carries null.
	 */
	public static final SocialGroupTag DEFAULT_TAG = SocialGroupTag.MakeFriends;
	public static final String DEFAULT_LANGUAGECODE = "";
	public static final String DEFAULT_DESCRIPTION = "";

	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	@ProtoField(tag = 2, label = Label.REQUIRED, type = Datatype.UINT64)
	public final Long uid;

	/**
	 * Unlike AddGroupUserRequest, gid is optional here, so a null gid still passes build().
	 */
	@ProtoField(tag = 3, type = Datatype.UINT64)
	public final Long gid;

	@ProtoField(tag = 4, type = Datatype.STRING)
	public final String name;

	@ProtoField(tag = 5, type = Datatype.STRING)
	public final String avatar;

	@ProtoField(tag = 6, type = Datatype.INT32)
	public final Integer category;

	/**
	 * As a protobuf enum, the tag is encoded by its numeric value rather than by its name.
	 */
	@ProtoField(tag = 7, type = Datatype.ENUM)
	public final SocialGroupTag tag;

	@ProtoField(tag = 8, type = Datatype.STRING)
	public final String languagecode;

	@ProtoField(tag = 9, type = Datatype.STRING)
	public final String description;

	/**
	 * Arguments are positional, and name, avatar, languagecode and description are all Strings, so
	 * swapping two of them still compiles.
	 */
	public ApplyCreateSocialGroupRequest(MobRequestBase baseinfo, Long uid, Long gid, String name,
			String avatar, Integer category, SocialGroupTag tag, String languagecode,
			String description) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.gid = gid;
		this.name = name;
		this.avatar = avatar;
		this.category = category;
		this.tag = tag;
		this.languagecode = languagecode;
		this.description = description;
	}

	private ApplyCreateSocialGroupRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.gid, builder.name, builder.avatar,
				builder.category, builder.tag, builder.languagecode, builder.description);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof ApplyCreateSocialGroupRequest))
			return false;
		ApplyCreateSocialGroupRequest o = (ApplyCreateSocialGroupRequest) other;
		// Fields are compared in declaration order, and the chain stops at the first mismatch.
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(gid, o.gid)
				&& equals(name, o.name) && equals(avatar, o.avatar) && equals(category, o.category)
				&& equals(tag, o.tag) && equals(languagecode, o.languagecode)
				&& equals(description, o.description);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (gid != null ? gid.hashCode() : 0);
			result = result * 37 + (name != null ? name.hashCode() : 0);
			result = result * 37 + (avatar != null ? avatar.hashCode() : 0);
			result = result * 37 + (category != null ? category.hashCode() : 0);
			result = result * 37 + (tag != null ? tag.hashCode() : 0);
			result = result * 37 + (languagecode != null ? languagecode.hashCode() : 0);
			// Int arithmetic wraps silently. With only uid 1 set, the chain reaches 2565726409 at
			// languagecode, which wraps to -1729240887, and description then gives 442596621.
			result = result * 37 + (description != null ? description.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<ApplyCreateSocialGroupRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Long gid;
		public String name;
		public String avatar;
		public Integer category;
		public SocialGroupTag tag;
		public String languagecode;
		public String description;

		public Builder() {
		}

		public Builder(ApplyCreateSocialGroupRequest message) {
			// super(message) runs first; a null message then leaves every field null, the same as
			// the no-arg constructor.
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.gid = message.gid;
			this.name = message.name;
			this.avatar = message.avatar;
			this.category = message.category;
			this.tag = message.tag;
			this.languagecode = message.languagecode;
			this.description = message.description;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder gid(Long gid) {
			this.gid = gid;
			return this;
		}

		public Builder name(String name) {
			this.name = name;
			return this;
		}

		public Builder avatar(String avatar) {
			this.avatar = avatar;
			return this;
		}

		public Builder category(Integer category) {
			this.category = category;
			return this;
		}

		public Builder tag(SocialGroupTag tag) {
			this.tag = tag;
			return this;
		}

		public Builder languagecode(String languagecode) {
			this.languagecode = languagecode;
			return this;
		}

		public Builder description(String description) {
			this.description = description;
			return this;
		}

		@Override
		public ApplyCreateSocialGroupRequest build() {
			// Only uid is marked required, so this check passes whenever uid is set, even if every
			// other field is null.
			checkRequiredFields();
			return new ApplyCreateSocialGroupRequest(this);
		}
	}
}
