/*
 * Reply carrying a required int32 ret, a repeated list of SocialPluginPB entries and an optional
 * game_center_banner string. A Builder collects the values, and build() checks the required ret
 * before the private constructor stores the plugin list through immutableCopyOf. The cached
 * hashCode mixes all three fields.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetSocialPluginResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = Integer.valueOf(0);
	public static final List<SocialPluginPB> DEFAULT_PLUGIN = Collections
			.emptyList();
	/**
	 * The constructor does not substitute this default, so an unset banner stays null and compares
	 * unequal to a set one in equals.
	 */
	public static final String DEFAULT_GAME_CENTER_BANNER = "";

	@ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
	public final Integer ret;

	@ProtoField(label = Label.REPEATED, tag = 2, messageType = SocialPluginPB.class)
	public final List<SocialPluginPB> plugin;

	@ProtoField(tag = 3, type = Datatype.STRING)
	public final String game_center_banner;

	public GetSocialPluginResponse(Integer ret, List<SocialPluginPB> plugin,
			String game_center_banner) {
		this.ret = ret;
		this.plugin = immutableCopyOf(plugin);
		this.game_center_banner = game_center_banner;
	}

	private GetSocialPluginResponse(Builder builder) {
		this(builder.ret, builder.plugin, builder.game_center_banner);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof GetSocialPluginResponse)) {
			return false;
		}
		GetSocialPluginResponse other = (GetSocialPluginResponse) obj;
		return equals(ret, other.ret) && equals(plugin, other.plugin)
				&& equals(game_center_banner, other.game_center_banner);
	}

	@Override
	public int hashCode() {
		// A null plugin list adds 1, while a null ret or banner adds 0. Example: ret 2, an empty
		// plugin list (hash 1) and no banner give 2, then 2*37+1=75, then 75*37+0=2775.
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			result = result * 37 + (plugin != null ? plugin.hashCode() : 1);
			result = result
					* 37
					+ (game_center_banner != null ? game_center_banner
							.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends
			Message.Builder<GetSocialPluginResponse> {

		public Integer ret;

		public List<SocialPluginPB> plugin;

		public String game_center_banner;

		public Builder() {
		}

		/**
		 * The plugin list is passed through copyOf, while the scalar values are assigned directly;
		 * a null message leaves every field null.
		 */
		public Builder(GetSocialPluginResponse message) {
			super(message);
			if (message == null) {
				return;
			}
			this.ret = message.ret;
			this.plugin = copyOf(message.plugin);
			this.game_center_banner = message.game_center_banner;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		/**
		 * checkForNulls from the Wire builder inspects the list for null elements before it is
		 * stored.
		 */
		public Builder plugin(List<SocialPluginPB> plugin) {
			this.plugin = checkForNulls(plugin);
			return this;
		}

		public Builder game_center_banner(String game_center_banner) {
			this.game_center_banner = game_center_banner;
			return this;
		}

		@Override
		public GetSocialPluginResponse build() {
			checkRequiredFields();
			return new GetSocialPluginResponse(this);
		}
	}
}
