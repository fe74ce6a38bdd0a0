/*
 * Immutable Wire request that a client sends to refresh its feed: optional baseinfo, REQUIRED uid,
 * a repeated list of SnsTopicIdDataPB entries and an optional ismanual flag. Requests go through
 * Builder, whose build rejects a null uid. The constructor stores an unmodifiable copy of iddata,
 * so later edits to the caller's list do not reach the message.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * Sends the topic and comment ids the client holds; ismanual tells a pull by the user from an
 * automatic refresh.
 */
public final class RefreshSnsDataRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	/**
	 * Empty list that readers fall back to when iddata is absent.
	 */
	public static final List<SnsTopicIdDataPB> DEFAULT_IDDATA = Collections.emptyList();
	public static final Boolean DEFAULT_ISMANUAL = false;

	/**
	 * No type is given here, so Wire takes the nested message type from the field's class,
	 * MobRequestBase.
	 */
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 2)
	public final Long uid;

	@ProtoField(label = Message.Label.REPEATED, messageType = SnsTopicIdDataPB.class, tag = 3)
	public final List<SnsTopicIdDataPB> iddata;

	@ProtoField(type = Message.Datatype.BOOL, tag = 4)
	public final Boolean ismanual;

	public RefreshSnsDataRequest(MobRequestBase baseinfo, Long uid, List<SnsTopicIdDataPB> iddata,
			Boolean ismanual) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		// The copy keeps the message immutable, so the builder's list can change after build
		// without altering this request.
		this.iddata = immutableCopyOf(iddata);
		this.ismanual = ismanual;
	}

	private RefreshSnsDataRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.iddata, builder.ismanual);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof RefreshSnsDataRequest))
			return false;
		RefreshSnsDataRequest o = (RefreshSnsDataRequest) other;
		// Lists compare element by element in order, so the same ids in a different order make two
		// requests unequal.
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(iddata, o.iddata)
				&& equals(ismanual, o.ismanual);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			// A null list adds 1, which equals the hashCode of an empty list, so a request with no
			// iddata and one with an empty list hash alike.
			result = result * 37 + (iddata != null ? iddata.hashCode() : 1);
			result = result * 37 + (ismanual != null ? ismanual.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<RefreshSnsDataRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public List<SnsTopicIdDataPB> iddata;
		public Boolean ismanual;

		public Builder() {
		}

		public Builder(RefreshSnsDataRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			// copyOf gives the builder a separate list, so edits made through the builder do not
			// touch the message's unmodifiable one.
			this.iddata = copyOf(message.iddata);
			this.ismanual = message.ismanual;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder iddata(List<SnsTopicIdDataPB> iddata) {
			// Throws if the list holds a null element, so the fault shows at this call and not
			// later at build.
			this.iddata = checkForNulls(iddata);
			return this;
		}

		public Builder ismanual(Boolean ismanual) {
			this.ismanual = ismanual;
			return this;
		}

		@Override
		public RefreshSnsDataRequest build() {
			// Only uid is REQUIRED, so a builder with just uid set will build.
			checkRequiredFields();
			return new RefreshSnsDataRequest(this);
		}
	}
}
