/*
 * Carries a request that sets a user's name string, in a Wire message with an optional baseinfo
 * header and required uid and name fields. The Builder gathers values through chained setters, and
 * build checks uid and name before the private constructor copies them and takes over the unknown
 * fields. equals compares all three fields, and hashCode combines them with factor 37 and caches
 * the result.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

	public final class UpdateNameRequest extends Message {
		/**
		 * Proto default for name; the class never substitutes it, so an unset name is null, not
		 * empty.
		 */
		public static final String DEFAULT_NAME = "";
		private static final long serialVersionUID = 0L;
		public static final Long DEFAULT_UID = 0L;
		@ProtoField(tag = 1)
		public final MobRequestBase baseinfo;
		@ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.UINT64)
		public final Long uid;
		/**
		 * Only null counts as missing: an empty string "" passes build and is encoded as a
		 * present, zero-length field.
		 */
		@ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.STRING)
		public final String name;

		public UpdateNameRequest(MobRequestBase baseinfo, Long uid, String name) {
			this.baseinfo = baseinfo;
			this.uid = uid;
			this.name = name;
		}

		private UpdateNameRequest(Builder builder) {
			this(builder.baseinfo, builder.uid, builder.name);
			setBuilder(builder);
		}

		public boolean equals(Object obj) {
			if (obj == this)
				return true;
			if (!(obj instanceof UpdateNameRequest))
				return false;
			UpdateNameRequest o = (UpdateNameRequest) obj;
			return equals(baseinfo, o.baseinfo) && equals(uid, o.uid)
					&& equals(name, o.name);
		}

		public int hashCode() {
			int result = hashCode;
			if (result == 0) {
				// With baseinfo null, uid=7 and name null, the result is (0*37+7)*37+0 = 259.
				result = baseinfo != null ? baseinfo.hashCode() : 0;
				result = result * 37 + (uid != null ? uid.hashCode() : 0);
				result = result * 37 + (name != null ? name.hashCode() : 0);
				hashCode = result;
			}
			return result;
		}

		public static final class Builder extends
				com.squareup.wire.Message.Builder<UpdateNameRequest> {

			public MobRequestBase baseinfo;
			public Long uid;
			public String name;

			public Builder() {

			}

			/**
			 * Used to derive a changed copy: every field and the unknown fields come from the
			 * given message, and a null message leaves an empty builder.
			 */
			public Builder(UpdateNameRequest message) {
				super(message);
				if (message == null)
					return;
				this.baseinfo = message.baseinfo;
				this.uid = message.uid;
				this.name = message.name;
			}

			public Builder baseinfo(MobRequestBase baseinfo) {
				this.baseinfo = baseinfo;
				return this;
			}

			public Builder uid(Long uid) {
				this.uid = uid;
				return this;
			}

			public Builder name(String name) {
				this.name = name;
				return this;
			}

			/**
			 * Throws IllegalStateException if uid or name is still null.
			 */
			@Override
			public UpdateNameRequest build() {
				checkRequiredFields();
				return new UpdateNameRequest(this);
			}
		}
	}
