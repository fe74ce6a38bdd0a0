package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;

import zus.im.tcplogin.proto.MobRequestBase;

public final class UpdateInAppSoundRequest$Builder extends Message.Builder<UpdateInAppSoundRequest> {
	
	public MobRequestBase baseinfo;
	public Long uid;
	public Boolean enable;
	
	public UpdateInAppSoundRequest$Builder() {
	}
	
	/**
	 * A null message yields an empty builder. Otherwise the fields are shared references, not
	 * copies.
	 */
	public UpdateInAppSoundRequest$Builder(UpdateInAppSoundRequest message) {
		super(message);
		if(message != null) {
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.enable = message.enable;
		}
	}
	
	public UpdateInAppSoundRequest$Builder baseinfo(MobRequestBase baseinfo) {
		this.baseinfo = baseinfo;
		return this;
	}
	
	public UpdateInAppSoundRequest$Builder uid(Long uid) {
		this.uid = uid;
		return this;
	}
	
	public UpdateInAppSoundRequest$Builder enable(Boolean enable) {
		this.enable = enable;
		return this;
	}
	
	/**
	 * Fails while uid or enable is still null; baseinfo may stay unset.
	 */
	public UpdateInAppSoundRequest build() {
		checkRequiredFields();
		return new UpdateInAppSoundRequest(this);
	}
	
}
