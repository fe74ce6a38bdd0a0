/*
 * Holds a reply with a required integer ret and a repeated list of GameCenterAdInfoPB entries,
 * mapped to protobuf tags 1 and 2 through Wire's ProtoField annotations. Callers either fill the
 * nested Builder or seed it from an existing message. build() checks required fields and then goes
 * through the private constructor to the public one, so a built message's list also passes through
 * immutableCopyOf. equals and hashCode cover both fields, and the hash is cached in the inherited
 * hashCode field.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetGameCenterAdInfoResponse extends Message {

	private static final long serialVersionUID = 0L;
	
	public static final Integer DEFAULT_RET = 0;
	/**
	 * The constructors do not apply this constant; they only fill ad_info from the list they are
	 * given.
	 */
	public static final List<GameCenterAdInfoPB> DEFAULT_AD_INFO = Collections.emptyList();
	
	@ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
	public final Integer ret;
	
	@ProtoField(tag = 2, type = Datatype.MESSAGE, label = Label.REPEATED, messageType = GameCenterAdInfoPB.class)
	public final List<GameCenterAdInfoPB> ad_info;
	
	public GetGameCenterAdInfoResponse(Integer ret, List<GameCenterAdInfoPB> ad_info) {
		this.ret = ret;
		this.ad_info = immutableCopyOf(ad_info);
	}
	
	private GetGameCenterAdInfoResponse(Builder builder) {
		this(builder.ret, builder.ad_info);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) return true;
		if (!(other instanceof GetGameCenterAdInfoResponse)) return false;
		GetGameCenterAdInfoResponse o = (GetGameCenterAdInfoResponse) other;
		return equals(ret, o.ret) && equals(ad_info, o.ad_info);
	}
	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			// A null list adds 1, the same as an empty list under the List hash contract, so the
			// two hash alike. For example, ret 0 with an empty list gives 0*37+1 = 1.
			result = result * 37 + (ad_info != null ? ad_info.hashCode() : 1);
			hashCode = result;
		}
		return result;
	}
	
	public static final class Builder
	  extends Message.Builder<GetGameCenterAdInfoResponse> {

		public Integer ret;
		public List<GameCenterAdInfoPB> ad_info;
		
		public Builder(){ }
		
		public Builder(GetGameCenterAdInfoResponse message){
			super(message);
			if (message == null) return;
			this.ret = message.ret;
			this.ad_info = GetGameCenterAdInfoResponse.copyOf(message.ad_info);
		}
		
		public Builder ret(Integer ret){
			this.ret = ret;
			return this;
		}
		
		public Builder ad_info(List<GameCenterAdInfoPB> list){
			// Assigning the public ad_info field directly skips this checkForNulls call, and
			// build() does not repeat it.
			this.ad_info = checkForNulls(list);
			return this;
		}
		
		@Override
		public GetGameCenterAdInfoResponse build() {
			checkRequiredFields();
			return new GetGameCenterAdInfoResponse(this);
		}
		
	}
	
}
