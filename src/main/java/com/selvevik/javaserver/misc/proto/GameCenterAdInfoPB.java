/*
 * Describes one game advert as a Wire protobuf message: its id, summary text, logo, title and
 * download link, plus an optional player count, open value and preview link. A Builder collects
 * the values, and build() insists on the five REQUIRED fields at tags 1 to 5 before the private
 * constructor freezes them into an immutable object. GameCenterJointAdInfoPB embeds it as its
 * required base, so this class's equals and hashCode feed into that class's equality and hash.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class GameCenterAdInfoPB extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * Fallbacks for unset fields that this class never applies itself, so absent optional fields
	 * stay null in the message.
	 */
	public static final Long DEFAULT_AD_ID = 0L;
	public static final String DEFAULT_APP_ABSTRACT = "";
	public static final String DEFAULT_APP_LOGO_URL = "";
	public static final String DEFAULT_APP_TITLE = "";
	public static final String DEFAULT_APP_DOWNLOAD_URL = "";
	public static final Long DEFAULT_APP_PLAYERS = 0L;
	public static final String DEFAULT_APP_OPEN = "";
	public static final String DEFAULT_PREVIEW_URL = "";

	@ProtoField(tag = 1, type = INT64, label = REQUIRED)
	public final Long ad_id;

	@ProtoField(tag = 2, type = STRING, label = REQUIRED)
	public final String app_abstract;

	@ProtoField(tag = 3, type = STRING, label = REQUIRED)
	public final String app_logo_url;

	@ProtoField(tag = 4, type = STRING, label = REQUIRED)
	public final String app_title;

	@ProtoField(tag = 5, type = STRING, label = REQUIRED)
	public final String app_download_url;

	/**
	 * Tags 6 to 8 are optional, so app_players, app_open and preview_url may each be null even in
	 * a message from build().
	 */
	@ProtoField(tag = 6, type = INT64)
	public final Long app_players;

	@ProtoField(tag = 7, type = STRING)
	public final String app_open;

	@ProtoField(tag = 8, type = STRING)
	public final String preview_url;

	/**
	 * Assigns the arguments as given without the required-field check that only Builder.build()
	 * performs.
	 */
	public GameCenterAdInfoPB(Long ad_id, String app_abstract, String app_logo_url, String app_title, String app_download_url, Long app_players, String app_open, String preview_url) {
		this.ad_id = ad_id;
		this.app_abstract = app_abstract;
		this.app_logo_url = app_logo_url;
		this.app_title = app_title;
		this.app_download_url = app_download_url;
		this.app_players = app_players;
		this.app_open = app_open;
		this.preview_url = preview_url;
	}

	/**
	 * Five String arguments sit next to each other here. A swapped pair, such as title and
	 * abstract, compiles fine but puts each value in the wrong field, so the order must match the
	 * public constructor.
	 */
	private GameCenterAdInfoPB(Builder builder) {
		this(builder.ad_id, builder.app_abstract, builder.app_logo_url, builder.app_title, builder.app_download_url, builder.app_players, builder.app_open, builder.preview_url);
		setBuilder(builder);
	}

	/**
	 * Compares all eight fields with the base class's null-safe helper, stopping at the first
	 * difference, and rejects null or other types through instanceof.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof GameCenterAdInfoPB)) return false;
		GameCenterAdInfoPB other = (GameCenterAdInfoPB) o;
		return equals(ad_id, other.ad_id)
				&& equals(app_abstract, other.app_abstract)
				&& equals(app_logo_url, other.app_logo_url)
				&& equals(app_title, other.app_title)
				&& equals(app_download_url, other.app_download_url)
				&& equals(app_players, other.app_players)
				&& equals(app_open, other.app_open)
				&& equals(preview_url, other.preview_url);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Every null field contributes 0, and 0*37 stays 0. So if only preview_url is set, the
			// result is just that String's hash; if every field is null, the result is 0 and is
			// never cached.
			result = ad_id != null ? ad_id.hashCode() : 0;
			result = result * 37 + (app_abstract != null ? app_abstract.hashCode() : 0);
			result = result * 37 + (app_logo_url != null ? app_logo_url.hashCode() : 0);
			result = result * 37 + (app_title != null ? app_title.hashCode() : 0);
			result = result * 37 + (app_download_url != null ? app_download_url.hashCode() : 0);
			result = result * 37 + (app_players != null ? app_players.hashCode() : 0);
			result = result * 37 + (app_open != null ? app_open.hashCode() : 0);
			result = result * 37 + (preview_url != null ? preview_url.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GameCenterAdInfoPB> {

		public Long ad_id;

		public String app_abstract;

		public String app_logo_url;

		public String app_title;

		public String app_download_url;

		public Long app_players;

		public String app_open;

		public String preview_url;

		public Builder() {
		}

		/**
		 * A null message yields an empty builder. Otherwise all eight values are copied so the
		 * caller can change some and build a new advert.
		 */
		public Builder(GameCenterAdInfoPB message) {
			super(message);
			if (message == null) return;
			this.ad_id = message.ad_id;
			this.app_abstract = message.app_abstract;
			this.app_logo_url = message.app_logo_url;
			this.app_title = message.app_title;
			this.app_download_url = message.app_download_url;
			this.app_players = message.app_players;
			this.app_open = message.app_open;
			this.preview_url = message.preview_url;
		}

		public Builder ad_id(Long ad_id) {
			this.ad_id = ad_id;
			return this;
		}

		public Builder app_abstract(String app_abstract) {
			this.app_abstract = app_abstract;
			return this;
		}

		public Builder app_logo_url(String app_logo_url) {
			this.app_logo_url = app_logo_url;
			return this;
		}

		public Builder app_title(String app_title) {
			this.app_title = app_title;
			return this;
		}

		public Builder app_download_url(String app_download_url) {
			this.app_download_url = app_download_url;
			return this;
		}

		public Builder app_players(Long app_players) {
			this.app_players = app_players;
			return this;
		}

		public Builder app_open(String app_open) {
			this.app_open = app_open;
			return this;
		}

		public Builder preview_url(String preview_url) {
			this.preview_url = preview_url;
			return this;
		}

		@Override
		public GameCenterAdInfoPB build() {
			// Throws IllegalStateException if any of ad_id, app_abstract, app_logo_url, app_title
			// or app_download_url is null.
			checkRequiredFields();
			return new GameCenterAdInfoPB(this);
		}
	}
}
