/*
 * Asks whether one user is a friend of another, carrying an optional `baseinfo` header and two
 * required UINT64 ids, `uid` and `friendUid`. `Builder` fills the fields, and `build()` refuses to
 * proceed until both ids are non-null. The private constructor then passes the values on and calls
 * `setBuilder`. `equals` and `hashCode` both depend on field order, so the two ids are not
 * interchangeable.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class JudgeIfIsFriendRequest extends Message {

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_UID = Long.valueOf(0L);
    public static final Long DEFAULT_FRIENDUID = Long.valueOf(0L);

    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * Both ids are UINT64 in signed `Long` fields, so values above `Long.MAX_VALUE` appear
     * negative.
     */
    @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long uid;

    /**
     * Nothing here rejects a `friendUid` equal to `uid`; the only check is that both are non-null.
     */
    @ProtoField(tag = 3, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long friendUid;

    public JudgeIfIsFriendRequest(MobRequestBase baseinfo, Long uid, Long friendUid) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.friendUid = friendUid;
    }

    private JudgeIfIsFriendRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.friendUid);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof JudgeIfIsFriendRequest)) return false;
        JudgeIfIsFriendRequest o = (JudgeIfIsFriendRequest) obj;
        // The ids are compared position by position, so a request with `uid` and `friendUid`
        // swapped is a different message.
        return equals(baseinfo, o.baseinfo)
                && equals(uid, o.uid)
                && equals(friendUid, o.friendUid);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            // For example, `uid`=1 and `friendUid`=2 with no `baseinfo` give (1*37)+2 = 39, while
            // the swapped ids give 2*37+1 = 75.
            result = result * 37 + (friendUid != null ? friendUid.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<JudgeIfIsFriendRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public Long friendUid;

        public Builder() {
        }

        public Builder(JudgeIfIsFriendRequest message) {
            super(message);
            // A null message leaves all three fields null.
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.friendUid = message.friendUid;
        }

        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder friendUid(Long friendUid) {
            this.friendUid = friendUid;
            return this;
        }

        @Override
        public JudgeIfIsFriendRequest build() {
            // This throws if either id is missing; `baseinfo` may stay null.
            checkRequiredFields();
            return new JudgeIfIsFriendRequest(this);
        }
    }
}
