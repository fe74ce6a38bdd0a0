/*
 * Immutable Wire message for the content of an image post: optional desc text, a repeated list of
 * SnsImageItemPB and an optional nested SnsGeoItemPB. The constructor keeps an unmodifiable copy
 * of images, and Builder's images setter rejects null elements. Build checks nothing, since no
 * field is REQUIRED.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * Content of an image topic (datatype 23): a text, the pictures and an optional place. Same layout
 * as SnsWebClipTopicPB, with the pictures at tag 2.
 */
public final class SnsImageTopicPB extends Message {

	private static final long serialVersionUID = 0L;

	public static final String DEFAULT_DESC = "";
	/**
	 * Empty-list fallback for readers when images is absent.
	 */
	public static final List<SnsImageItemPB> DEFAULT_IMAGES = Collections.emptyList();

	@ProtoField(type = Message.Datatype.STRING, tag = 1)
	public final String desc;

	@ProtoField(label = Message.Label.REPEATED, messageType = SnsImageItemPB.class, tag = 2)
	public final List<SnsImageItemPB> images;

	@ProtoField(tag = 3)
	public final SnsGeoItemPB geo;

	public SnsImageTopicPB(String desc, List<SnsImageItemPB> images, SnsGeoItemPB geo) {
		this.desc = desc;
		// The copy is taken here, so the builder's list can change later without affecting this
		// message.
		this.images = immutableCopyOf(images);
		this.geo = geo;
	}

	private SnsImageTopicPB(Builder builder) {
		this(builder.desc, builder.images, builder.geo);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof SnsImageTopicPB))
			return false;
		SnsImageTopicPB o = (SnsImageTopicPB) other;
		return equals(desc, o.desc) && equals(images, o.images) && equals(geo, o.geo);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = desc != null ? desc.hashCode() : 0;
			// Null images add 1, as an empty list's hashCode does, so the two hash the same.
			result = result * 37 + (images != null ? images.hashCode() : 1);
			result = result * 37 + (geo != null ? geo.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<SnsImageTopicPB> {

		public String desc;
		public List<SnsImageItemPB> images;
		public SnsGeoItemPB geo;

		public Builder() {
		}

		public Builder(SnsImageTopicPB message) {
			super(message);
			if (message == null)
				return;
			this.desc = message.desc;
			// The builder gets its own copy of the list.
			this.images = copyOf(message.images);
			this.geo = message.geo;
		}

		public Builder desc(String desc) {
			this.desc = desc;
			return this;
		}

		public Builder images(List<SnsImageItemPB> images) {
			this.images = checkForNulls(images);
			return this;
		}

		public Builder geo(SnsGeoItemPB geo) {
			this.geo = geo;
			return this;
		}

		@Override
		public SnsImageTopicPB build() {
			// No field is REQUIRED, so a builder with nothing set still builds.
			return new SnsImageTopicPB(this);
		}
	}
}
