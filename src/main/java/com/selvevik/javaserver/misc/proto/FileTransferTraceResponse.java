/*
 * Wraps the single required integer result sent back for a file transfer trace report as a Wire
 * protobuf message, built through a Builder whose build() rejects a missing ret.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class FileTransferTraceResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;

	@ProtoField(tag = 1, type = INT32, label = REQUIRED)
	public final Integer ret;

	public FileTransferTraceResponse(Integer ret) {
		this.ret = ret;
	}

	private FileTransferTraceResponse(Builder builder) {
		this(builder.ret);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof FileTransferTraceResponse)) return false;
		FileTransferTraceResponse other = (FileTransferTraceResponse) o;
		return equals(ret, other.ret);
	}

	@Override
	public int hashCode() {
		// A ret of 7 hashes to 7 and is cached. A ret of 0 or null hashes to 0, which matches the
		// not-computed marker, so it is recomputed on each call.
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<FileTransferTraceResponse> {

		public Integer ret;

		public Builder() {
		}

		public Builder(FileTransferTraceResponse message) {
			super(message);
			if (message == null) return;
			this.ret = message.ret;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		@Override
		public FileTransferTraceResponse build() {
			// A response from build() therefore always has a non-null ret; the public constructor
			// skips this check.
			checkRequiredFields();
			return new FileTransferTraceResponse(this);
		}
	}
}
