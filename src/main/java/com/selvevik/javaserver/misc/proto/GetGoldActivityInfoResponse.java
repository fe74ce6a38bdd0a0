/*
 * Represents a reply with a required ret (tag 1) and a repeated list of GoldActivityPB entries
 * (tag 2). Callers use the public constructor or the nested Builder, and the Builder can start
 * from an existing message. Its build() checks required fields and then reaches the public
 * constructor, which stores the list through immutableCopyOf. equals and the cached hashCode are
 * both based on ret and activity.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetGoldActivityInfoResponse extends Message {

	private static final long serialVersionUID = 0L;
	
	public static final Integer DEFAULT_RET = 0;
	public static final List<GoldActivityPB> DEFAULT_ACTIVITY = Collections.emptyList();
	
	@ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
	public final Integer ret;
	
	@ProtoField(tag = 2, type = Datatype.MESSAGE, label = Label.REPEATED, messageType = GoldActivityPB.class)
	public final List<GoldActivityPB> activity;
	
	public GetGoldActivityInfoResponse(Integer ret, List<GoldActivityPB> activity) {
		this.ret = ret;
		this.activity = immutableCopyOf(activity);
	}
	
	private GetGoldActivityInfoResponse(Builder builder) {
		this(builder.ret, builder.activity);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) return true;
		if (!(other instanceof GetGoldActivityInfoResponse)) return false;
		GetGoldActivityInfoResponse o = (GetGoldActivityInfoResponse) other;
		return equals(ret, o.ret) && equals(activity, o.activity);
	}
	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			// A null list counts as 1, matching an empty list's hash. So ret 0 with no activities
			// yields 0*37+1 = 1 either way.
			result = result * 37 + (activity != null ? activity.hashCode() : 1);
			hashCode = result;
		}
		return result;
	}
	
	public static final class Builder
	  extends Message.Builder<GetGoldActivityInfoResponse> {

		public Integer ret;
		public List<GoldActivityPB> activity;
		
		public Builder(){ }
		
		public Builder(GetGoldActivityInfoResponse message){
			super(message);
			if (message == null) return;
			this.ret = message.ret;
			// ret is taken as it is, but the list goes through copyOf before the builder holds it,
			// which keeps setter changes separate from the source message.
			this.activity = GetGoldActivityInfoResponse.copyOf(message.activity);
		}
		
		public Builder ret(Integer ret){
			this.ret = ret;
			return this;
		}
		
		public Builder activity(List<GoldActivityPB> list){
			// Only this setter applies checkForNulls. Assigning the public activity field skips
			// it.
			this.activity = checkForNulls(list);
			return this;
		}
		
		@Override
		public GetGoldActivityInfoResponse build() {
			checkRequiredFields();
			return new GetGoldActivityInfoResponse(this);
		}
		
	}
	
}
