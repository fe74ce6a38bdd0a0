/*
 * Immutable Wire protobuf message returning one required int32 code. equals compares that code
 * null-safely and hashCode caches its hash.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UpdateUserRSAResponse extends Message {
	
	private static final long serialVersionUID = 0L;
	
	public static final Integer DEFAULT_RET = Integer.valueOf(0);
	
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer ret;
	
	/**
	 * Stores ret without checks, so a null ret is kept and hashes to 0.
	 */
	public UpdateUserRSAResponse(Integer ret) {
		this.ret = ret;
	}
	
	private UpdateUserRSAResponse(UpdateUserRSAResponse$Builder builder) {
		this(builder.ret);
		setBuilder(builder);
	}
	
	public boolean equals(Object obj) {
		if(obj == this) {
			return true;
		} else if(!(obj instanceof UpdateUserRSAResponse)) {
			return false;
		} else {
			UpdateUserRSAResponse other = (UpdateUserRSAResponse) obj;
			return equals(this.ret, other.ret);
		}
	}
	
	public int hashCode() {
		int result = this.hashCode;
		if(result == 0) {
			// Example: ret 9 gives 9. Because 0 marks an empty cache, ret 0 or null is recomputed
			// on every call, though the answer stays 0.
			result = this.ret != null ? this.ret.hashCode() : 0;
			this.hashCode = result;
		}
		
		return result;
	}
	
}
