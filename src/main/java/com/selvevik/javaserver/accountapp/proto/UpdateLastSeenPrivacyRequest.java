/*
 * Carries a request that sets a user's last-seen privacy type as an int32 code, in a Wire message
 * with an optional baseinfo header and required uid and lastseenPrivacyType fields. Values go
 * through the Builder's chained setters, and build checks that both required fields are set before
 * the private constructor copies them and takes over the unknown fields. equals compares all three
 * fields, and hashCode folds them with 37 and caches the result.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

	public final class UpdateLastSeenPrivacyRequest extends Message {
		private static final long serialVersionUID = 0L;
		public static final Long DEFAULT_UID = 0L;
		/**
		 * Proto defaults; nothing in the class applies them, so unset fields remain null.
		 */
		public static final Integer DEFAULT_LASTSEENPRIVACYTYPE = 0;
		@ProtoField(tag = 1)
		public final MobRequestBase baseinfo;
		@ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.UINT64)
		public final Long uid;
		/**
		 * The code defines no set of allowed values: any int, including negative ones, passes
		 * build as long as it is not null.
		 */
		@ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.INT32)
		public final Integer lastseenPrivacyType;

		public UpdateLastSeenPrivacyRequest(MobRequestBase baseinfo, Long uid,
				Integer lastseenPrivacyType) {
			this.baseinfo = baseinfo;
			this.uid = uid;
			this.lastseenPrivacyType = lastseenPrivacyType;
		}

		/**
		 * setBuilder runs after the field copy so that the builder's unknown fields travel with
		 * the finished message.
		 */
		private UpdateLastSeenPrivacyRequest(Builder builder) {
			this(builder.baseinfo, builder.uid, builder.lastseenPrivacyType);
			setBuilder(builder);
		}

		public boolean equals(Object obj) {
			if (obj == this)
				return true;
			if (!(obj instanceof UpdateLastSeenPrivacyRequest))
				return false;
			UpdateLastSeenPrivacyRequest o = (UpdateLastSeenPrivacyRequest) obj;
			return equals(baseinfo, o.baseinfo) && equals(uid, o.uid)
					&& equals(lastseenPrivacyType, o.lastseenPrivacyType);
		}

		public int hashCode() {
			int result = hashCode;
			if (result == 0) {
				// With baseinfo null, uid=2 and type=1, the result is (0*37+2)*37+1 = 75, and that
				// value is stored in hashCode for later calls.
				result = baseinfo != null ? baseinfo.hashCode() : 0;
				result = result * 37 + (uid != null ? uid.hashCode() : 0);
				result = result
						* 37
						+ (lastseenPrivacyType != null ? lastseenPrivacyType
								.hashCode() : 0);
				hashCode = result;
			}
			return result;
		}

		public static final class Builder extends
				com.squareup.wire.Message.Builder<UpdateLastSeenPrivacyRequest> {

			public MobRequestBase baseinfo;
			public Long uid;
			public Integer lastseenPrivacyType;

			public Builder() {

			}

			/**
			 * Starts from an existing message for a modified copy; super(message) brings its
			 * unknown fields, and null gives an empty builder.
			 */
			public Builder(UpdateLastSeenPrivacyRequest message) {
				super(message);
				if (message == null)
					return;
				this.baseinfo = message.baseinfo;
				this.uid = message.uid;
				this.lastseenPrivacyType = message.lastseenPrivacyType;
			}

			public Builder baseinfo(MobRequestBase baseinfo) {
				this.baseinfo = baseinfo;
				return this;
			}

			public Builder uid(Long uid) {
				this.uid = uid;
				return this;
			}

			public Builder lastseenPrivacyType(Integer lastseenPrivacyType) {
				this.lastseenPrivacyType = lastseenPrivacyType;
				return this;
			}

			/**
			 * Throws IllegalStateException while uid or lastseenPrivacyType is null.
			 */
			@Override
			public UpdateLastSeenPrivacyRequest build() {
				checkRequiredFields();
				return new UpdateLastSeenPrivacyRequest(this);
			}
		}
	}
