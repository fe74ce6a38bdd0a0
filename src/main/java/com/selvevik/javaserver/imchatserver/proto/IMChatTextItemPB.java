/*
 * Immutable Wire protobuf message holding a string text (tag 1) and a repeated unsigned 64-bit
 * list atUids (tag 2). The public constructor stores the list through immutableCopyOf rather than
 * directly. The Builder's setters and copy constructor feed build(), which reaches that same
 * constructor via the private one.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class IMChatTextItemPB extends Message {

	public static final String DEFAULT_TEXT = "";
	public static final List<Long> DEFAULT_ATUIDS = Collections.emptyList();

	private static final long serialVersionUID = 0L;

	@ProtoField(tag = 1, type = Datatype.STRING)
	public final String text;

	@ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REPEATED)
	public final List<Long> atUids;

	public IMChatTextItemPB(String text, List<Long> atUids) {
		this.text = text;
		this.atUids = immutableCopyOf(atUids);
	}

	private IMChatTextItemPB(Builder builder) {
		this(builder.text, builder.atUids);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof IMChatTextItemPB)) {
			return false;
		}
		IMChatTextItemPB o = (IMChatTextItemPB) other;
		return equals(text, o.text) && equals(atUids, o.atUids);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = text != null ? text.hashCode() : 0;
			// A null list contributes 1, while a null text contributes 0. So a message with text
			// null and atUids null hashes to 0*37+1 = 1.
			result = result * 37 + (atUids != null ? atUids.hashCode() : 1);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<IMChatTextItemPB> {

		public String text;
		public List<Long> atUids;

		public Builder() {
		}

		public Builder(IMChatTextItemPB message) {
			super(message);
			if (message == null)
				return;
			this.text = message.text;
			// The copy path takes the list through copyOf, whereas the atUids setter runs
			// checkForNulls. Both paths end in immutableCopyOf when build() is called.
			this.atUids = copyOf(message.atUids);
		}

		public Builder text(String text) {
			this.text = text;
			return this;
		}

		public Builder atUids(List<Long> atUids) {
			this.atUids = checkForNulls(atUids);
			return this;
		}

		@Override
		public IMChatTextItemPB build() {
			return new IMChatTextItemPB(this);
		}
	}
}
