/*
 * Models a reply with a required ret code (tag 1) and a repeated list of GameCenterJointAdInfoPB
 * entries (tag 2). Messages are made through the public constructor or the nested Builder. The
 * Builder copies an existing message's values, lets setters replace them, and after the
 * required-field check hands them to the private constructor. equals compares ret and the list in
 * turn, and hashCode caches its result in the inherited hashCode field.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetGameCenterJointAdInfoResponse extends Message {

	private static final long serialVersionUID = 0L;
	
	public static final Integer DEFAULT_RET = 0;
	public static final List<GameCenterJointAdInfoPB> DEFAULT_AD_INFO = Collections.emptyList();
	
	@ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
	public final Integer ret;
	
	@ProtoField(tag = 2, type = Datatype.MESSAGE, label = Label.REPEATED, messageType = GameCenterJointAdInfoPB.class)
	public final List<GameCenterJointAdInfoPB> ad_info;
	
	public GetGameCenterJointAdInfoResponse(Integer ret, List<GameCenterJointAdInfoPB> ad_info) {
		this.ret = ret;
		// The private builder constructor also ends here, so every instance's list goes through
		// immutableCopyOf, however it was made.
		this.ad_info = immutableCopyOf(ad_info);
	}
	
	private GetGameCenterJointAdInfoResponse(Builder builder) {
		this(builder.ret, builder.ad_info);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) return true;
		if (!(other instanceof GetGameCenterJointAdInfoResponse)) return false;
		GetGameCenterJointAdInfoResponse o = (GetGameCenterJointAdInfoResponse) other;
		return equals(ret, o.ret) && equals(ad_info, o.ad_info);
	}
	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			// A null list contributes 1 rather than 0. With ret 2 and an empty list the hash is
			// 2*37+1 = 75.
			result = result * 37 + (ad_info != null ? ad_info.hashCode() : 1);
			hashCode = result;
		}
		return result;
	}
	
	public static final class Builder
	  extends Message.Builder<GetGameCenterJointAdInfoResponse> {

		public Integer ret;
		public List<GameCenterJointAdInfoPB> ad_info;
		
		public Builder(){ }
		
		public Builder(GetGameCenterJointAdInfoResponse message){
			super(message);
			if (message == null) return;
			this.ret = message.ret;
			this.ad_info = GetGameCenterJointAdInfoResponse.copyOf(message.ad_info);
		}
		
		public Builder ret(Integer ret){
			this.ret = ret;
			return this;
		}
		
		public Builder ad_info(List<GameCenterJointAdInfoPB> list){
			// Setting the public ad_info field directly bypasses checkForNulls, and build() does
			// not repeat it.
			this.ad_info = checkForNulls(list);
			return this;
		}
		
		@Override
		public GetGameCenterJointAdInfoResponse build() {
			checkRequiredFields();
			return new GetGameCenterJointAdInfoResponse(this);
		}
		
	}
	
}
