/*
 * Defines a reply with a required int32 result code and a repeated list of AppInfoPB entries. The
 * Builder takes the list through checkForNulls, and the constructor passes it through
 * immutableCopyOf before storing it.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetPlaygroundInfoResponse extends Message {

    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_RET = 0;
    public static final List<AppInfoPB> DEFAULT_APP = Collections.emptyList();

    @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer ret;

    /**
     * Repeated field: every entry is sent under tag 2, and list order is the order carried in the
     * message.
     */
    @ProtoField(tag = 2, messageType = AppInfoPB.class, label = Label.REPEATED)
    public final List<AppInfoPB> app;

    public GetPlaygroundInfoResponse(Integer ret, List<AppInfoPB> app) {
        this.ret = ret;
        this.app = immutableCopyOf(app);
    }

    private GetPlaygroundInfoResponse(Builder builder) {
        this(builder.ret, builder.app);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GetPlaygroundInfoResponse)) return false;
        GetPlaygroundInfoResponse other = (GetPlaygroundInfoResponse) o;
        return equals(ret, other.ret)
                && equals(app, other.app);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = ret != null ? ret.hashCode() : 0;
            // ret 2 with no entries gives 2*37 + 1 = 75, the 1 being the hash of an empty List. A
            // null list also contributes 1.
            result = result * 37 + (app != null ? app.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetPlaygroundInfoResponse> {

        public Integer ret;
        public List<AppInfoPB> app;

        public Builder() {
        }

        public Builder(GetPlaygroundInfoResponse message) {
            super(message);
            if (message == null) return;
            this.ret = message.ret;
            // copyOf gives the builder its own list to work on, while ret, a boxed value, is
            // assigned directly.
            this.app = copyOf(message.app);
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public Builder app(List<AppInfoPB> app) {
            // Null elements are screened by checkForNulls here. Writing the public app field
            // directly bypasses that.
            this.app = checkForNulls(app);
            return this;
        }

        @Override
        public GetPlaygroundInfoResponse build() {
            checkRequiredFields();
            return new GetPlaygroundInfoResponse(this);
        }
    }
}
