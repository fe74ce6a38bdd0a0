/*
 * Wire reply that carries a call-type code and up to two nested room responses, one for each kind
 * of call. Only voipcalltype is REQUIRED, so build() succeeds with neither, one or both nested
 * responses set. Matching the filled response to the code is left to whoever builds and reads the
 * message. equals and hashCode go through the nested messages' own equals and hashCode, and the
 * hash is cached in the inherited field.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Reply of msgproxy.getVoipCall. voipcalltype 0 means a WebRTC room in webrtcRsp, 1 an Agora room
 * in agoraRsp.
 */
public final class GetVoipCallResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_VOIPCALLTYPE = 0;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer voipcalltype;

	@ProtoField(tag = 2)
	public final GetVoipChatRoomResponse webrtcRsp;

	/**
	 * Like webrtcRsp, this field is optional and null when unset, so readers test it for null
	 * before use.
	 */
	@ProtoField(tag = 3)
	public final GetAgoraVoipChatRoomResponse agoraRsp;

	public GetVoipCallResponse(Integer voipcalltype, GetVoipChatRoomResponse webrtcRsp,
			GetAgoraVoipChatRoomResponse agoraRsp) {
		this.voipcalltype = voipcalltype;
		this.webrtcRsp = webrtcRsp;
		this.agoraRsp = agoraRsp;
	}

	private GetVoipCallResponse(Builder builder) {
		this(builder.voipcalltype, builder.webrtcRsp, builder.agoraRsp);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetVoipCallResponse))
			return false;
		GetVoipCallResponse o = (GetVoipCallResponse) other;
		return equals(voipcalltype, o.voipcalltype) && equals(webrtcRsp, o.webrtcRsp)
				&& equals(agoraRsp, o.agoraRsp);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// With voipcalltype 1, webrtcRsp null and agoraRsp hashing to h, the result is
			// (1*37+0)*37+h = 1369 + h.
			result = voipcalltype != null ? voipcalltype.hashCode() : 0;
			result = result * 37 + (webrtcRsp != null ? webrtcRsp.hashCode() : 0);
			result = result * 37 + (agoraRsp != null ? agoraRsp.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetVoipCallResponse> {

		public Integer voipcalltype;
		public GetVoipChatRoomResponse webrtcRsp;
		public GetAgoraVoipChatRoomResponse agoraRsp;

		public Builder() {
		}

		public Builder(GetVoipCallResponse message) {
			super(message);
			if (message == null)
				return;
			this.voipcalltype = message.voipcalltype;
			this.webrtcRsp = message.webrtcRsp;
			this.agoraRsp = message.agoraRsp;
		}

		public Builder voipcalltype(Integer voipcalltype) {
			this.voipcalltype = voipcalltype;
			return this;
		}

		public Builder webrtcRsp(GetVoipChatRoomResponse webrtcRsp) {
			this.webrtcRsp = webrtcRsp;
			return this;
		}

		public Builder agoraRsp(GetAgoraVoipChatRoomResponse agoraRsp) {
			this.agoraRsp = agoraRsp;
			return this;
		}

		@Override
		public GetVoipCallResponse build() {
			// Throws only while voipcalltype is null.
			checkRequiredFields();
			return new GetVoipCallResponse(this);
		}
	}
}
