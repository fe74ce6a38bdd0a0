/*
 * Immutable Wire message that carries one RPC call over HTTP, built through its Builder. Setters
 * fill public builder fields, then build() checks that uid and method are set and passes the
 * builder to the private constructor. param is kept as raw bytes, and nothing here decodes it.
 * equals and hashCode cover all seven fields in declaration order, and the hash is cached after
 * first use.
 */
package com.selvevik.javaserver.imhttpproxy.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

/**
 * An RPC call sent over HTTP: the method name and its encoded request in param, with the user's
 * login token. aeskey is the key the reply is encrypted with; devtype 1 is Android.
 */
public final class IMRpcHttpProxyRequest extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * DEFAULT_PARAM is ByteString.EMPTY, but the constructors do not substitute defaults, so an
	 * unset param is null on the message, not empty.
	 */
	public static final String DEFAULT_AESKEY = "";
	public static final Long DEFAULT_UID = 0L;
	public static final String DEFAULT_METHOD = "";
	public static final String DEFAULT_TOKEN = "";
	public static final ByteString DEFAULT_PARAM = ByteString.EMPTY;
	public static final Integer DEFAULT_DEVTYPE = 0;
	public static final String DEFAULT_CLIVERSION = "";

	@ProtoField(type = Message.Datatype.STRING, tag = 1)
	public final String aeskey;

	/**
	 * REQUIRED is checked only by build(); the public constructor accepts null for uid and method.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 2)
	public final Long uid;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.STRING, tag = 3)
	public final String method;

	@ProtoField(type = Message.Datatype.STRING, tag = 4)
	public final String token;

	/**
	 * ByteString is immutable, so the message and its builder can share one instance without
	 * either changing the other's bytes.
	 */
	@ProtoField(type = Message.Datatype.BYTES, tag = 5)
	public final ByteString param;

	@ProtoField(type = Message.Datatype.INT32, tag = 6)
	public final Integer devtype;

	@ProtoField(type = Message.Datatype.STRING, tag = 7)
	public final String cliversion;

	public IMRpcHttpProxyRequest(String aeskey, Long uid, String method, String token,
			ByteString param, Integer devtype, String cliversion) {
		this.aeskey = aeskey;
		this.uid = uid;
		this.method = method;
		this.token = token;
		this.param = param;
		this.devtype = devtype;
		this.cliversion = cliversion;
	}

	private IMRpcHttpProxyRequest(Builder builder) {
		this(builder.aeskey, builder.uid, builder.method, builder.token, builder.param,
				builder.devtype, builder.cliversion);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof IMRpcHttpProxyRequest))
			return false;
		IMRpcHttpProxyRequest o = (IMRpcHttpProxyRequest) other;
		// ByteString.equals compares contents, so two requests whose param bytes are equal match
		// even when they hold different objects.
		return equals(aeskey, o.aeskey) && equals(uid, o.uid) && equals(method, o.method)
				&& equals(token, o.token) && equals(param, o.param) && equals(devtype, o.devtype)
				&& equals(cliversion, o.cliversion);
	}

	@Override
	public int hashCode() {
		// Cached as in the other messages: 0 means not computed, and each field adds result * 37 +
		// its hash, with null as 0. ByteString hashes by content, so equal payloads hash alike,
		// which keeps hashCode consistent with equals.
		int result = hashCode;
		if (result == 0) {
			result = aeskey != null ? aeskey.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (method != null ? method.hashCode() : 0);
			result = result * 37 + (token != null ? token.hashCode() : 0);
			result = result * 37 + (param != null ? param.hashCode() : 0);
			result = result * 37 + (devtype != null ? devtype.hashCode() : 0);
			result = result * 37 + (cliversion != null ? cliversion.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<IMRpcHttpProxyRequest> {

		public String aeskey;
		public Long uid;
		public String method;
		public String token;
		public ByteString param;
		public Integer devtype;
		public String cliversion;

		public Builder() {
		}

		/**
		 * A null message gives an empty builder; otherwise every field, including the param bytes,
		 * is copied by reference.
		 */
		public Builder(IMRpcHttpProxyRequest message) {
			super(message);
			if (message == null)
				return;
			this.aeskey = message.aeskey;
			this.uid = message.uid;
			this.method = message.method;
			this.token = message.token;
			this.param = message.param;
			this.devtype = message.devtype;
			this.cliversion = message.cliversion;
		}

		public Builder aeskey(String aeskey) {
			this.aeskey = aeskey;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder method(String method) {
			this.method = method;
			return this;
		}

		public Builder token(String token) {
			this.token = token;
			return this;
		}

		public Builder param(ByteString param) {
			this.param = param;
			return this;
		}

		public Builder devtype(Integer devtype) {
			this.devtype = devtype;
			return this;
		}

		public Builder cliversion(String cliversion) {
			this.cliversion = cliversion;
			return this;
		}

		@Override
		public IMRpcHttpProxyRequest build() {
			// Throws IllegalStateException when uid or method is null; aeskey, token, param,
			// devtype and cliversion may stay unset.
			checkRequiredFields();
			return new IMRpcHttpProxyRequest(this);
		}
	}
}
