/*
 * Holds the single int32 result code for a name update, as a Wire message that is built through
 * its Builder, whose build rejects an unset ret.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

	public final class UpdateNameResponse extends Message {
		private static final long serialVersionUID = 0L;
		public static final Integer DEFAULT_RET = 0;
		/**
		 * Required for encoding; the public constructor accepts null, and only Builder.build
		 * checks it.
		 */
		@ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
		public final Integer ret;

		public UpdateNameResponse(Integer ret) {
			this.ret = ret;
		}

		private UpdateNameResponse(Builder builder) {
			this(builder.ret);
			setBuilder(builder);
		}

		public boolean equals(Object obj) {
			if (obj == this)
				return true;
			if (!(obj instanceof UpdateNameResponse))
				return false;
			return equals(ret, ((UpdateNameResponse) obj).ret);
		}

		public int hashCode() {
			int result = hashCode;
			if (result == 0) {
				result = ret != null ? ret.hashCode() : 0;
				hashCode = result;
			}
			return result;
		}

		public static final class Builder extends
				com.squareup.wire.Message.Builder<UpdateNameResponse> {

			public Integer ret;

			public Builder() {

			}

			/**
			 * A null message leaves ret null, so build throws until ret is set.
			 */
			public Builder(UpdateNameResponse message) {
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
			public UpdateNameResponse build() {
				checkRequiredFields();
				return new UpdateNameResponse(this);
			}
		}
	}
