package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;

import zus.im.tcplogin.proto.MobRequestBase;

public final class UpdateSoundKeyRequest$Builder extends Message.Builder<UpdateSoundKeyRequest> {
	
	public MobRequestBase baseinfo;
	public Long uid;
	public String sound_key;
	
	public UpdateSoundKeyRequest$Builder() {
	}
	
	/**
	 * A null message gives an empty builder. Otherwise the builder shares field references with
	 * that message.
	 */
	public UpdateSoundKeyRequest$Builder(UpdateSoundKeyRequest message) {
		super(message);
		if(message != null) {
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.sound_key = message.sound_key;
		}
	}
	
	public UpdateSoundKeyRequest$Builder baseinfo(MobRequestBase baseinfo) {
		this.baseinfo = baseinfo;
		return this;
	}
	
	public UpdateSoundKeyRequest$Builder uid(Long uid) {
		this.uid = uid;
		return this;
	}
	
	public UpdateSoundKeyRequest$Builder sound_key(String sound_key) {
		this.sound_key = sound_key;
		return this;
	}
	
	/**
	 * Rejects only a null uid; sound_key and baseinfo are optional.
	 */
	public UpdateSoundKeyRequest build() {
		checkRequiredFields();
		return new UpdateSoundKeyRequest(this);
	}
	
}
