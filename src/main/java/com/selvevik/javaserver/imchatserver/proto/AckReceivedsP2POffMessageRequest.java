/*
 * Holds an immutable Wire protobuf message made of an optional MobRequestBase header, a required
 * unsigned 64-bit uid and five repeated fields: three lists of unsigned 64-bit longs and two lists
 * of booleans. Callers fill the public fields of the nested Builder through its chaining setters
 * and call build(), which runs checkRequiredFields and then hands the builder to the private
 * constructor. The public constructor passes each list through immutableCopyOf. equals and
 * hashCode compare and hash all seven fields, and the hash is cached after its first computation.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import zus.im.tcplogin.proto.MobRequestBase;

public final class AckReceivedsP2POffMessageRequest extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * 消息头
	 */
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	public static final Long DEFAULT_UID = 0L;
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 2)
	public final Long uid;

	/**
	 * Collections.emptyList() is a shared immutable list, so this default cannot be changed
	 * through add or set.
	 */
	public static final List<Long> DEFAULT_PARTUIDS = Collections.emptyList();
	@ProtoField(label = Message.Label.REPEATED, type = Message.Datatype.UINT64, tag = 3)
	public final List<Long> partuids;

	public static final List<Long> DEFAULT_MSGID = Collections.emptyList();
	@ProtoField(label = Message.Label.REPEATED, type = Message.Datatype.UINT64, tag = 4)
	public final List<Long> msgid;

	public static final List<Long> DEFAULT_MSGSRVTIME = Collections.emptyList();
	@ProtoField(label = Message.Label.REPEATED, type = Message.Datatype.UINT64, tag = 5)
	public final List<Long> msgsrvtime;

	public static final List<Boolean> DEFAULT_MSGREADED = Collections.emptyList();
	@ProtoField(label = Message.Label.REPEATED, type = Message.Datatype.BOOL, tag = 6)
	public final List<Boolean> msgreaded;
	public static final List<Boolean> DEFAULT_NEEDSAVE = Collections.emptyList();
	@ProtoField(label = Message.Label.REPEATED, type = Message.Datatype.BOOL, tag = 7)
	public final List<Boolean> needsave;
	/**
	 * Nothing here checks that the five lists have matching lengths; each one is stored on its
	 * own.
	 */
	public AckReceivedsP2POffMessageRequest(MobRequestBase baseinfo, Long uid, List<Long> partuids, List<Long> msgid, List<Long> msgsrvtime, List<Boolean> msgreaded, List<Boolean> needsave) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.partuids = immutableCopyOf(partuids);
		this.msgid = immutableCopyOf(msgid);
		this.msgsrvtime = immutableCopyOf(msgsrvtime);
		this.msgreaded = immutableCopyOf(msgreaded);
		this.needsave = immutableCopyOf(needsave);
	}

	/**
	 * Java requires this(...) as the first statement, so all seven fields are assigned before
	 * setBuilder is called with the same builder.
	 */
	private AckReceivedsP2POffMessageRequest(AckReceivedsP2POffMessageRequest.Builder builder) {
		this(builder.baseinfo, builder.uid, builder.partuids, builder.msgid, builder.msgsrvtime, builder.msgreaded, builder.needsave);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof AckReceivedsP2POffMessageRequest))
			return false;
		AckReceivedsP2POffMessageRequest o = (AckReceivedsP2POffMessageRequest) other;
		// Fields are compared in declaration order with the inherited two-argument equals, and the
		// chain stops at the first mismatch; lists are compared as whole lists, so element order
		// and length both matter.
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(partuids, o.partuids) && equals(msgid, o.msgid) && equals(msgsrvtime, o.msgsrvtime) && equals(msgreaded, o.msgreaded) && equals(needsave, o.needsave);
	}

	@Override
	public int hashCode() {
		// The inherited hashCode field caches the result, and 0 means not yet computed, so a
		// message whose hash really is 0 is recomputed on every call.
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			// A null list adds 1 rather than the 0 used for null scalars above. Example: with
			// baseinfo null, uid 5 and all five lists empty (an empty List hashes to 1), the steps
			// give 5, 186, 6883, 254672, 9422865 and 348646006.
			result = result * 37 + (partuids != null ? partuids.hashCode() : 1);
			result = result * 37 + (msgid != null ? msgid.hashCode() : 1);
			result = result * 37 + (msgsrvtime != null ? msgsrvtime.hashCode() : 1);
			result = result * 37 + (msgreaded != null ? msgreaded.hashCode() : 1);
			result = result * 37 + (needsave != null ? needsave.hashCode() : 1);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<AckReceivedsP2POffMessageRequest> {

		public MobRequestBase baseinfo;

		public Long uid;

		public List<Long> partuids;

		public List<Long> msgid;

		public List<Long> msgsrvtime;

		public List<Boolean> msgreaded;
		public List<Boolean> needsave;

		public Builder() {
		}

		/**
		 * super(message) runs before the null check, so a null message leaves every field null;
		 * otherwise the list fields go through copyOf.
		 */
		public Builder(AckReceivedsP2POffMessageRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.partuids = copyOf(message.partuids);
			this.msgid = copyOf(message.msgid);
			this.msgsrvtime = copyOf(message.msgsrvtime);
			this.msgreaded = copyOf(message.msgreaded);
			this.needsave = copyOf(message.needsave);
		}

		public AckReceivedsP2POffMessageRequest.Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public AckReceivedsP2POffMessageRequest.Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		/**
		 * Each list setter routes its argument through checkForNulls before storing it, while the
		 * scalar setters store their argument as given.
		 */
		public AckReceivedsP2POffMessageRequest.Builder partuids(List<Long> partuids) {
			this.partuids = AckReceivedsP2POffMessageRequest.Builder.checkForNulls(partuids);
			return this;
		}

		public AckReceivedsP2POffMessageRequest.Builder msgid(List<Long> msgid) {
			this.msgid = AckReceivedsP2POffMessageRequest.Builder.checkForNulls(msgid);
			return this;
		}

		public AckReceivedsP2POffMessageRequest.Builder msgsrvtime(List<Long> msgsrvtime) {
			this.msgsrvtime = AckReceivedsP2POffMessageRequest.Builder.checkForNulls(msgsrvtime);
			return this;
		}

		public AckReceivedsP2POffMessageRequest.Builder msgreaded(List<Boolean> msgreaded) {
			this.msgreaded = AckReceivedsP2POffMessageRequest.Builder.checkForNulls(msgreaded);
			return this;
		}

		public AckReceivedsP2POffMessageRequest.Builder needsave(List<Boolean> needsave) {
			this.needsave = AckReceivedsP2POffMessageRequest.Builder.checkForNulls(needsave);
			return this;
		}

		@Override
		public AckReceivedsP2POffMessageRequest build() {
			// checkRequiredFields runs before the private constructor, so any check on the
			// REQUIRED uid happens before a message object exists.
			checkRequiredFields();
			return new AckReceivedsP2POffMessageRequest(this);
		}
	}
}
