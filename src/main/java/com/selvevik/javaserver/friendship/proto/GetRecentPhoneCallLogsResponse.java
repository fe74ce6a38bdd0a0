/*
 * Holds the reply with recent call logs: a required status code `ret` and a repeated list of
 * call-log records. `Builder` sets both fields, `build()` enforces `ret`, and the private
 * constructor passes the values on and calls `setBuilder`. `equals` compares both fields, and
 * `hashCode` folds them together with a factor of 37 and caches the result.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetRecentPhoneCallLogsResponse extends Message {

    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_RET = Integer.valueOf(0);
    public static final List<CallLogPB> DEFAULT_LOGS = Collections.emptyList();

    @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer ret;

    /**
     * This is a repeated field, so zero, one or many records can be sent under tag 2; an empty
     * list is valid.
     */
    @ProtoField(tag = 2, label = Label.REPEATED, messageType = CallLogPB.class)
    public final List<CallLogPB> logs;

    public GetRecentPhoneCallLogsResponse(Integer ret, List<CallLogPB> logs) {
        this.ret = ret;
        this.logs = immutableCopyOf(logs);
    }

    private GetRecentPhoneCallLogsResponse(Builder builder) {
        this(builder.ret, builder.logs);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof GetRecentPhoneCallLogsResponse)) return false;
        GetRecentPhoneCallLogsResponse o = (GetRecentPhoneCallLogsResponse) obj;
        return equals(ret, o.ret)
                && equals(logs, o.logs);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = ret != null ? ret.hashCode() : 0;
            // A null list adds 1 rather than 0; for example, `ret`=3 with an empty list (hash 1)
            // gives 3*37+1 = 112.
            result = result * 37 + (logs != null ? logs.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetRecentPhoneCallLogsResponse> {

        public Integer ret;
        public List<CallLogPB> logs;

        public Builder() {
        }

        public Builder(GetRecentPhoneCallLogsResponse message) {
            super(message);
            // A null message returns early, so both fields stay null.
            if (message == null) return;
            this.ret = message.ret;
            this.logs = copyOf(message.logs);
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public Builder logs(List<CallLogPB> logs) {
            // A list containing a null element is rejected when it is set, before `build()` is
            // ever called.
            this.logs = checkForNulls(logs);
            return this;
        }

        @Override
        public GetRecentPhoneCallLogsResponse build() {
            // Only `ret` is enforced here; an unset `logs` list does not stop the build.
            checkRequiredFields();
            return new GetRecentPhoneCallLogsResponse(this);
        }
    }
}
