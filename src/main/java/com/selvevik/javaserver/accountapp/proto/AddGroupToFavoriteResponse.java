/*
 * A Wire protobuf reply to the add-group-to-favorites request: ret is the required result code and
 * maxmumGroup an optional count. It is made either through the Builder, whose build() insists on
 * ret, or through the unchecked public constructor. It is immutable after that.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class AddGroupToFavoriteResponse extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Reference defaults only. Unset fields stay null in the message.
     */
    public static final Integer DEFAULT_RET = 0;
    public static final Integer DEFAULT_MAXMUMGROUP = 0;

    @ProtoField(tag = 1, type = INT32, label = REQUIRED)
    public final Integer ret;

    @ProtoField(tag = 2, type = INT32)
    public final Integer maxmumGroup;

    public AddGroupToFavoriteResponse(Integer ret, Integer maxmumGroup) {
        this.ret = ret;
        this.maxmumGroup = maxmumGroup;
    }

    /**
     * Copies the builder's values, then setBuilder copies the builder's unknown fields so they
     * survive re-serialization.
     */
    private AddGroupToFavoriteResponse(Builder builder) {
        this(builder.ret, builder.maxmumGroup);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AddGroupToFavoriteResponse)) return false;
        AddGroupToFavoriteResponse other = (AddGroupToFavoriteResponse) o;
        return equals(ret, other.ret)
                && equals(maxmumGroup, other.maxmumGroup);
    }

    @Override
    public int hashCode() {
        // A cached value of 0 means not computed. If ret is 0 and maxmumGroup is null, the result
        // is 0*37+0=0, so that case is recomputed on every call, with the same answer.
        int result = hashCode;
        if (result == 0) {
            result = ret != null ? ret.hashCode() : 0;
            result = result * 37 + (maxmumGroup != null ? maxmumGroup.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<AddGroupToFavoriteResponse> {

        public Integer ret;
        public Integer maxmumGroup;

        public Builder() {
        }

        /**
         * A null message gives an empty builder. Otherwise both fields are copied, so a caller can
         * change one and rebuild.
         */
        public Builder(AddGroupToFavoriteResponse message) {
            super(message);
            if (message == null) return;
            this.ret = message.ret;
            this.maxmumGroup = message.maxmumGroup;
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public Builder maxmumGroup(Integer maxmumGroup) {
            this.maxmumGroup = maxmumGroup;
            return this;
        }

        @Override
        public AddGroupToFavoriteResponse build() {
            checkRequiredFields();
            return new AddGroupToFavoriteResponse(this);
        }
    }
}
