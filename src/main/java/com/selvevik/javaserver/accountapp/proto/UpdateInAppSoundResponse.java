/*
 * Immutable Wire protobuf message holding one required int32 result code, with null-safe equality
 * and a lazily cached hash equal to the code's own hash, or 0 when the code is null.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UpdateInAppSoundResponse extends Message {
	
	private static final long serialVersionUID = 0L;
	
	public static final Integer DEFAULT_RET = Integer.valueOf(0);
	
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer ret;
	
	public UpdateInAppSoundResponse(Integer ret) {
		this.ret = ret;
	}
	
	private UpdateInAppSoundResponse(UpdateInAppSoundResponse$Builder builder) {
		this(builder.ret);
		setBuilder(builder);
	}
	
	public boolean equals(Object obj) {
		if(obj == this) {
			return true;
		} else if(!(obj instanceof UpdateInAppSoundResponse)) {
			return false;
		} else {
			UpdateInAppSoundResponse other = (UpdateInAppSoundResponse) obj;
			return equals(this.ret, other.ret);
		}
	}
	
	public int hashCode() {
		int result = this.hashCode;
		if(result == 0) {
			// Example: ret 5 hashes to 5. Ret 0 or null gives 0, which stays uncached and is
			// recomputed each time.
			result = this.ret != null ? this.ret.hashCode() : 0;
			this.hashCode = result;
		}
		
		return result;
	}
	
}
