package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;

import zus.im.tcplogin.proto.MobRequestBase;

public final class UpdateUserRSARequest$Builder extends Message.Builder<UpdateUserRSARequest> {
	
	public MobRequestBase baseinfo;
	public Long uid;
	public UserRSAPB userRSAPB;
	
	public UpdateUserRSARequest$Builder() {
	}
	
	/**
	 * Copies references only, so the builder and the message share one userRSAPB instance.
	 */
	public UpdateUserRSARequest$Builder(UpdateUserRSARequest message) {
		super(message);
		if(message != null) {
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.userRSAPB = message.userRSAPB;
		}
	}
	
	public UpdateUserRSARequest$Builder baseinfo(MobRequestBase baseinfo) {
		this.baseinfo = baseinfo;
		return this;
	}
	
	public UpdateUserRSARequest$Builder uid(Long uid) {
		this.uid = uid;
		return this;
	}
	
	public UpdateUserRSARequest$Builder userRSAPB(UserRSAPB userRSAPB) {
		this.userRSAPB = userRSAPB;
		return this;
	}
	
	/**
	 * Both uid and userRSAPB must be set; only baseinfo may stay null.
	 */
	public UpdateUserRSARequest build() {
		checkRequiredFields();
		return new UpdateUserRSARequest(this);
	}
	
}
