package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;

import zus.im.tcplogin.proto.MobRequestBase;

public final class UpdateVoipVisibleRequest$Builder extends Message.Builder<UpdateVoipVisibleRequest> {
	
	public MobRequestBase baseinfo;
	public Long uid;
	public Boolean onlyFriends;
	
	public UpdateVoipVisibleRequest$Builder() {
	}
	
	/**
	 * A null message gives an empty builder. A non-null message has its field references copied,
	 * so baseinfo is shared.
	 */
	public UpdateVoipVisibleRequest$Builder(UpdateVoipVisibleRequest message) {
		super(message);
		if(message != null) {
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.onlyFriends = message.onlyFriends;
		}
	}
	
	public UpdateVoipVisibleRequest$Builder baseinfo(MobRequestBase baseinfo) {
		this.baseinfo = baseinfo;
		return this;
	}
	
	public UpdateVoipVisibleRequest$Builder uid(Long uid) {
		this.uid = uid;
		return this;
	}
	
	public UpdateVoipVisibleRequest$Builder onlyFriends(Boolean onlyFriends) {
		this.onlyFriends = onlyFriends;
		return this;
	}
	
	/**
	 * Fails unless both uid and onlyFriends are set; baseinfo may stay null.
	 */
	public UpdateVoipVisibleRequest build() {
		checkRequiredFields();
		return new UpdateVoipVisibleRequest(this);
	}
	
}
