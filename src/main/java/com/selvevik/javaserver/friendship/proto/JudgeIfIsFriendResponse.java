/*
 * Holds the answer to a friendship check: a required status code `ret` and an optional `isFriend`
 * flag. `Builder` sets both fields, `build()` enforces `ret`, and the private constructor passes
 * the values on and calls `setBuilder`. `equals` and `hashCode` cover both fields, and the hash is
 * cached once it is nonzero.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class JudgeIfIsFriendResponse extends Message {

    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_RET = Integer.valueOf(0);
    public static final Boolean DEFAULT_ISFRIEND = Boolean.valueOf(false);

    @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer ret;

    /**
     * `isFriend` is optional, so an unset flag stays null, and `equals` and `hashCode` treat null
     * differently from false.
     */
    @ProtoField(tag = 2, type = Datatype.BOOL)
    public final Boolean isFriend;

    public JudgeIfIsFriendResponse(Integer ret, Boolean isFriend) {
        this.ret = ret;
        this.isFriend = isFriend;
    }

    private JudgeIfIsFriendResponse(Builder builder) {
        this(builder.ret, builder.isFriend);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof JudgeIfIsFriendResponse)) return false;
        JudgeIfIsFriendResponse o = (JudgeIfIsFriendResponse) obj;
        return equals(ret, o.ret)
                && equals(isFriend, o.isFriend);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = ret != null ? ret.hashCode() : 0;
            // For example, `ret`=0 with `isFriend` null hashes to 0 and is recomputed every time,
            // while `ret`=0 with `Boolean.TRUE` gives 1231 and `Boolean.FALSE` gives 1237.
            result = result * 37 + (isFriend != null ? isFriend.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<JudgeIfIsFriendResponse> {

        public Integer ret;
        public Boolean isFriend;

        public Builder() {
        }

        public Builder(JudgeIfIsFriendResponse message) {
            super(message);
            // A null message leaves both builder fields null.
            if (message == null) return;
            this.ret = message.ret;
            this.isFriend = message.isFriend;
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public Builder isFriend(Boolean isFriend) {
            this.isFriend = isFriend;
            return this;
        }

        @Override
        public JudgeIfIsFriendResponse build() {
            // This throws when `ret` is null; a reply without `isFriend` still builds.
            checkRequiredFields();
            return new JudgeIfIsFriendResponse(this);
        }
    }
}
