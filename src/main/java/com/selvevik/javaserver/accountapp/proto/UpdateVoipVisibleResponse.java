/*
 * Immutable Wire protobuf message with one required int32 ret, giving value-based equality and a
 * hash cached after first use.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UpdateVoipVisibleResponse extends Message {
	
	private static final long serialVersionUID = 0L;
	
	public static final Integer DEFAULT_RET = Integer.valueOf(0);
	
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer ret;
	
	public UpdateVoipVisibleResponse(Integer ret) {
		this.ret = ret;
	}
	
	private UpdateVoipVisibleResponse(UpdateVoipVisibleResponse$Builder builder) {
		this(builder.ret);
		setBuilder(builder);
	}
	
	public boolean equals(Object obj) {
		if(obj == this) {
			return true;
		} else if(!(obj instanceof UpdateVoipVisibleResponse)) {
			return false;
		} else {
			UpdateVoipVisibleResponse other = (UpdateVoipVisibleResponse) obj;
			return equals(this.ret, other.ret);
		}
	}
	
	public int hashCode() {
		int result = this.hashCode;
		if(result == 0) {
			// Example: ret 4 hashes to 4 and is cached. For ret 0 or null the result is 0, which
			// cannot be told apart from an empty cache, so it is computed again on each call.
			result = this.ret != null ? this.ret.hashCode() : 0;
			this.hashCode = result;
		}
		
		return result;
	}
	
}
