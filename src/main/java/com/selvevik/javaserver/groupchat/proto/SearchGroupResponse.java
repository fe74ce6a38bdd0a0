/*
 * Immutable Wire protobuf message that answers a group search. It holds a required int32 result
 * code, a repeated list of GroupFullInfoPB entries, and optional has_more and next_extra_info
 * fields for paging. The Builder collects the fields, build() requires ret to be set, and the
 * constructor passes the list through immutableCopyOf. equals compares all four fields, and
 * hashCode caches a combined hash in the inherited field.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class SearchGroupResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;
	public static final List<GroupFullInfoPB> DEFAULT_GROUPFULLINFO = Collections.emptyList();
	public static final Boolean DEFAULT_HAS_MORE = false;
	public static final Long DEFAULT_NEXT_EXTRA_INFO = 0L;

	@ProtoField(type = Datatype.INT32, tag = 1, label = Label.REQUIRED)
	public final Integer ret;

	/**
	 * The field is REPEATED, so the list may hold any number of entries, including none.
	 */
	@ProtoField(messageType = GroupFullInfoPB.class, tag = 2, label = Label.REPEATED)
	public final List<GroupFullInfoPB> groupFullInfo;

	/**
	 * This message does not use tag 3. Keep the existing tag numbers fixed, since they define the
	 * encoding.
	 */
	@ProtoField(type = Datatype.BOOL, tag = 4)
	public final Boolean has_more;

	@ProtoField(type = Datatype.UINT64, tag = 5)
	public final Long next_extra_info;

	public SearchGroupResponse(Integer ret, List<GroupFullInfoPB> groupFullInfo, Boolean has_more, Long next_extra_info) {
		this.ret = ret;
		this.groupFullInfo = immutableCopyOf(groupFullInfo);
		this.has_more = has_more;
		this.next_extra_info = next_extra_info;
	}

	private SearchGroupResponse(Builder builder) {
		this(builder.ret, builder.groupFullInfo, builder.has_more, builder.next_extra_info);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof SearchGroupResponse))
			return false;
		SearchGroupResponse o = (SearchGroupResponse) other;
		return equals(ret, o.ret) && equals(groupFullInfo, o.groupFullInfo) && equals(has_more, o.has_more)
		        && equals(next_extra_info, o.next_extra_info);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			// A null list adds 1 rather than 0, which is also what List.hashCode gives for an
			// empty list. For example, ret=2 with a null or empty list and null has_more and
			// next_extra_info gives ((2*37+1)*37+0)*37+0 = 102675.
			result = result * 37 + (groupFullInfo != null ? groupFullInfo.hashCode() : 1);
			result = result * 37 + (has_more != null ? has_more.hashCode() : 0);
			result = result * 37 + (next_extra_info != null ? next_extra_info.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<SearchGroupResponse> {

		public Integer ret;
		public List<GroupFullInfoPB> groupFullInfo;
		public Boolean has_more;
		public Long next_extra_info;

		public Builder() {
		}

		public Builder(SearchGroupResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			// The list goes through copyOf, while the other fields are assigned directly.
			this.groupFullInfo = copyOf(message.groupFullInfo);
			this.has_more = message.has_more;
			this.next_extra_info = message.next_extra_info;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder groupFullInfo(List<GroupFullInfoPB> groupFullInfo) {
			// checkForNulls checks the list for null elements when it is set, so a bad list fails
			// here rather than at build time.
			this.groupFullInfo = checkForNulls(groupFullInfo);
			return this;
		}

		public Builder has_more(Boolean has_more) {
			this.has_more = has_more;
			return this;
		}

		public Builder next_extra_info(Long next_extra_info) {
			this.next_extra_info = next_extra_info;
			return this;
		}

		@Override
		public SearchGroupResponse build() {
			// Only ret is required, so an empty result list with unset paging fields still builds.
			checkRequiredFields();
			return new SearchGroupResponse(this);
		}
	}
}
