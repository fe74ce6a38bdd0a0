/*
 * Immutable Wire protobuf message with a single required int32 ret, compared null-safely and
 * hashed once into the inherited cache field.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UpdateSoundKeyResponse extends Message {
	
	private static final long serialVersionUID = 0L;
	
	public static final Integer DEFAULT_RET = Integer.valueOf(0);
	
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer ret;
	
	public UpdateSoundKeyResponse(Integer ret) {
		this.ret = ret;
	}
	
	private UpdateSoundKeyResponse(UpdateSoundKeyResponse$Builder builder) {
		this(builder.ret);
		setBuilder(builder);
	}
	
	public boolean equals(Object obj) {
		if(obj == this) {
			return true;
		} else if(!(obj instanceof UpdateSoundKeyResponse)) {
			return false;
		} else {
			UpdateSoundKeyResponse other = (UpdateSoundKeyResponse) obj;
			return equals(this.ret, other.ret);
		}
	}
	
	public int hashCode() {
		int result = this.hashCode;
		if(result == 0) {
			// Example: ret 3 hashes to 3. A null ret or a ret of 0 yields 0, which is treated as
			// not yet computed, so the hash is rebuilt on each call.
			result = this.ret != null ? this.ret.hashCode() : 0;
			this.hashCode = result;
		}
		
		return result;
	}
	
}
