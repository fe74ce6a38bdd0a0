/*
 * Reply with a required int32 ret and three optional boolean flags, built through a Builder whose
 * build() rejects a missing ret. Each flag is a Boolean, so an absent flag is null and stays
 * distinct from false in equals and hashCode. The cached hash mixes all four fields in declaration
 * order.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GetTaskStatusResponse extends Message {

    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_RET = Integer.valueOf(0);

    /**
     * The constructor does not apply these false defaults, so an absent flag reads as null unless
     * a caller substitutes one.
     */
    public static final Boolean DEFAULT_ENTER_CODE_DISPLAY = Boolean.valueOf(false);

    public static final Boolean DEFAULT_ENTER_CODE_FINISHED = Boolean.valueOf(false);

    public static final Boolean DEFAULT_WATCH_ADS_FINISHED = Boolean.valueOf(false);

    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
    public final Integer ret;

    /**
     * This is an optional BOOL; left unset, it arrives as null rather than false.
     */
    @ProtoField(tag = 2, type = Datatype.BOOL)
    public final Boolean enter_code_display;

    @ProtoField(tag = 3, type = Datatype.BOOL)
    public final Boolean enter_code_finished;

    @ProtoField(tag = 4, type = Datatype.BOOL)
    public final Boolean watch_ads_finished;

    public GetTaskStatusResponse(Integer ret, Boolean enter_code_display, Boolean enter_code_finished,
            Boolean watch_ads_finished) {
        this.ret = ret;
        this.enter_code_display = enter_code_display;
        this.enter_code_finished = enter_code_finished;
        this.watch_ads_finished = watch_ads_finished;
    }

    private GetTaskStatusResponse(Builder builder) {
        this(builder.ret, builder.enter_code_display, builder.enter_code_finished, builder.watch_ads_finished);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetTaskStatusResponse)) {
            return false;
        }
        GetTaskStatusResponse other = (GetTaskStatusResponse) obj;
        // The inherited equals helper compares each pair of fields, and two nulls count as equal.
        return equals(ret, other.ret) && equals(enter_code_display, other.enter_code_display)
                && equals(enter_code_finished, other.enter_code_finished)
                && equals(watch_ads_finished, other.watch_ads_finished);
    }

    @Override
    public int hashCode() {
        // Boolean.TRUE hashes to 1231 and FALSE to 1237, and null adds 0. Example: ret 0, display
        // true, finished false and the ads flag null give 1231, then 1231*37+1237=46784, then
        // 46784*37+0=1731008.
        int result = hashCode;
        if (result == 0) {
            result = ret != null ? ret.hashCode() : 0;
            result = result * 37 + (enter_code_display != null ? enter_code_display.hashCode() : 0);
            result = result * 37 + (enter_code_finished != null ? enter_code_finished.hashCode() : 0);
            result = result * 37 + (watch_ads_finished != null ? watch_ads_finished.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetTaskStatusResponse> {

        public Integer ret;

        public Boolean enter_code_display;

        public Boolean enter_code_finished;

        public Boolean watch_ads_finished;

        public Builder() {
        }

        /**
         * A null message yields a builder with all four fields null; otherwise each value is taken
         * over for further edits.
         */
        public Builder(GetTaskStatusResponse message) {
            super(message);
            if (message == null) {
                return;
            }
            this.ret = message.ret;
            this.enter_code_display = message.enter_code_display;
            this.enter_code_finished = message.enter_code_finished;
            this.watch_ads_finished = message.watch_ads_finished;
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public Builder enter_code_display(Boolean enter_code_display) {
            this.enter_code_display = enter_code_display;
            return this;
        }

        public Builder enter_code_finished(Boolean enter_code_finished) {
            this.enter_code_finished = enter_code_finished;
            return this;
        }

        public Builder watch_ads_finished(Boolean watch_ads_finished) {
            this.watch_ads_finished = watch_ads_finished;
            return this;
        }

        @Override
        public GetTaskStatusResponse build() {
            // Only ret carries the REQUIRED label, so a build with all three flags unset succeeds
            // and they remain null.
            checkRequiredFields();
            return new GetTaskStatusResponse(this);
        }
    }
}
