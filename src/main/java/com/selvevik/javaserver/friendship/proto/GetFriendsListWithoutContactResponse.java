/*
 * Holds the reply to a friend-list query made without contact data: a required status code `ret`,
 * a repeated list of account records, and two paging fields, `has_more` and `next_extra_info`.
 * Instances have only final fields and are normally made through `Builder`. `build()` first checks
 * that the required field is set, then the private constructor passes the builder's values to the
 * public constructor and hands the builder to `setBuilder`. `equals` and `hashCode` both cover all
 * four fields, and the hash is stored in the base `Message`'s `hashCode` field after it is first
 * computed.
 */
package com.selvevik.javaserver.friendship.proto;

import com.selvevik.javaserver.accountapp.proto.BabaAccountPB;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetFriendsListWithoutContactResponse extends Message {

    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_RET = Integer.valueOf(0);
    public static final List<BabaAccountPB> DEFAULT_FRIENDS = Collections.emptyList();
    public static final Boolean DEFAULT_HAS_MORE = Boolean.valueOf(false);
    /**
     * `next_extra_info` is UINT64 on the wire but held in a signed `Long`, so values above
     * `Long.MAX_VALUE` come back negative in Java.
     */
    public static final Long DEFAULT_NEXT_EXTRA_INFO = Long.valueOf(0L);

    /**
     * `ret` is REQUIRED only at `build()` time; the public constructor accepts a null `ret`
     * without complaint.
     */
    @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer ret;

    /**
     * Tags 2, 4 and 5 identify these fields on the wire, so renumbering any of them stops peers
     * built from the same schema from decoding them.
     */
    @ProtoField(tag = 2, label = Label.REPEATED, messageType = BabaAccountPB.class)
    public final List<BabaAccountPB> friends;

    @ProtoField(tag = 4, type = Datatype.BOOL)
    public final Boolean has_more;

    @ProtoField(tag = 5, type = Datatype.UINT64)
    public final Long next_extra_info;

    public GetFriendsListWithoutContactResponse(Integer ret, List<BabaAccountPB> friends, Boolean has_more, Long next_extra_info) {
        this.ret = ret;
        this.friends = immutableCopyOf(friends);
        this.has_more = has_more;
        this.next_extra_info = next_extra_info;
    }

    private GetFriendsListWithoutContactResponse(Builder builder) {
        this(builder.ret, builder.friends, builder.has_more, builder.next_extra_info);
        // This runs after the field-by-field constructor, so the base `Message` receives the
        // builder's own state once the fields are set.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof GetFriendsListWithoutContactResponse)) return false;
        GetFriendsListWithoutContactResponse o = (GetFriendsListWithoutContactResponse) obj;
        return equals(ret, o.ret)
                && equals(friends, o.friends)
                && equals(has_more, o.has_more)
                && equals(next_extra_info, o.next_extra_info);
    }

    @Override
    public int hashCode() {
        // A cached value of 0 means "not computed yet", so a message whose hash really is 0
        // recomputes on every call.
        int result = hashCode;
        if (result == 0) {
            result = ret != null ? ret.hashCode() : 0;
            // A null list adds 1 rather than 0; for example, `ret`=1 with an empty friends list
            // (list hash 1) and both optional fields null gives ((1*37+1)*37+0)*37+0 = 52022.
            result = result * 37 + (friends != null ? friends.hashCode() : 1);
            result = result * 37 + (has_more != null ? has_more.hashCode() : 0);
            result = result * 37 + (next_extra_info != null ? next_extra_info.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetFriendsListWithoutContactResponse> {

        public Integer ret;
        public List<BabaAccountPB> friends;
        public Boolean has_more;
        public Long next_extra_info;

        public Builder() {
        }

        public Builder(GetFriendsListWithoutContactResponse message) {
            super(message);
            // A null message leaves every builder field null after the base constructor has run.
            if (message == null) return;
            this.ret = message.ret;
            this.friends = copyOf(message.friends);
            this.has_more = message.has_more;
            this.next_extra_info = message.next_extra_info;
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public Builder friends(List<BabaAccountPB> friends) {
            // `checkForNulls` rejects a list that contains null elements before it is stored, so a
            // bad element fails here rather than in `build()`.
            this.friends = checkForNulls(friends);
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
        public GetFriendsListWithoutContactResponse build() {
            // This throws when `ret` is null; the other three fields may stay unset.
            checkRequiredFields();
            return new GetFriendsListWithoutContactResponse(this);
        }
    }
}
