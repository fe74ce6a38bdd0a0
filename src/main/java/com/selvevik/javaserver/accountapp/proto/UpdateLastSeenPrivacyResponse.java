/*
 * Wraps the int32 result code answering a last-seen privacy update, as a Wire message built
 * through its Builder, whose build refuses a null ret.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

	public final class UpdateLastSeenPrivacyResponse extends Message {
		private static final long serialVersionUID = 0L;
		public static final Integer DEFAULT_RET = 0;
		/**
		 * REQUIRED means the encoded message must carry ret; the Builder path enforces it, but the
		 * public constructor does not.
		 */
		@ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
		public final Integer ret;

		public UpdateLastSeenPrivacyResponse(Integer ret) {
			this.ret = ret;
		}

		/**
		 * Copies ret, then setBuilder keeps any unknown fields the builder collected.
		 */
		private UpdateLastSeenPrivacyResponse(Builder builder) {
			this(builder.ret);
			setBuilder(builder);
		}

		public boolean equals(Object obj) {
			if (obj == this)
				return true;
			if (!(obj instanceof UpdateLastSeenPrivacyResponse))
				return false;
			return equals(ret, ((UpdateLastSeenPrivacyResponse) obj).ret);
		}

		public int hashCode() {
			// The hash equals ret's own hash, for example ret=7 gives 7; a result of 0 is not
			// cached, so ret=0 is recomputed on every call.
			int result = hashCode;
			if (result == 0) {
				result = ret != null ? ret.hashCode() : 0;
				hashCode = result;
			}
			return result;
		}

		public static final class Builder extends
				com.squareup.wire.Message.Builder<UpdateLastSeenPrivacyResponse> {

			public Integer ret;

			public Builder() {

			}

			public Builder(UpdateLastSeenPrivacyResponse message) {
				super(message);
				if (message == null)
					return;
				this.ret = message.ret;
			}

			public Builder ret(Integer ret) {
				this.ret = ret;
				return this;
			}

			@Override
			public UpdateLastSeenPrivacyResponse build() {
				checkRequiredFields();
				return new UpdateLastSeenPrivacyResponse(this);
			}
		}
	}
