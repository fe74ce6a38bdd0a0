/*
 * A Wire protobuf message that carries a required uid, an optional MobRequestBase header and a
 * repeated list of MessageNtfPB entries. The field constructor passes the list through
 * immutableCopyOf. The private Builder constructor reuses the field constructor, so both ways of
 * creating the message store msg the same way. Builder setters screen the list with checkForNulls
 * as it is set, and build() checks REQUIRED fields before constructing.
 */
package com.selvevik.javaserver.imsync.proto;

import com.selvevik.javaserver.immsgntf.proto.MessageNtfPB;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import zus.im.tcplogin.proto.MobRequestBase;

public final class AckDelOffMessageListRequest extends Message {
    public static final Long DEFAULT_UID = 0L;
    public static final List<MessageNtfPB> DEFAULT_MSG = Collections.emptyList();
    private static final long serialVersionUID = 0;
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;
    /**
     * UINT64 is held in a signed Long, so uid values above Long.MAX_VALUE appear negative on the
     * Java side.
     */
    @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long uid;
    /**
     * As a REPEATED field, each element is encoded as its own tag-3 entry, and an empty list puts
     * nothing on the wire.
     */
    @ProtoField(tag = 3, messageType = MessageNtfPB.class, label = Message.Label.REPEATED)
    public final List<MessageNtfPB> msg;

    public AckDelOffMessageListRequest(MobRequestBase baseinfo, Long uid, List<MessageNtfPB> msg) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.msg = immutableCopyOf(msg);
    }

    private AckDelOffMessageListRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.msg);
        setBuilder(builder);
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AckDelOffMessageListRequest)) {
            return false;
        }
        AckDelOffMessageListRequest o = (AckDelOffMessageListRequest) obj;
        if (!equals(this.baseinfo, o.baseinfo) || !equals(this.uid, o.uid) || !equals(this.msg, o.msg)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // Unlike the scalar fields, a null msg adds 1 rather than 0. Example: with baseinfo null,
        // uid 5 and msg null, the result is (0*37+5)*37+1 = 186. A zero result is never cached and
        // is recomputed on each call.
        int hashCode = ((((this.baseinfo != null ? this.baseinfo.hashCode() : 0) * 37) + (this.uid != null ? this.uid.hashCode() : 0)) * 37) + (this.msg != null ? this.msg.hashCode() : 1);
        this.hashCode = hashCode;
        return hashCode;
    }

    public static final class Builder extends Message.Builder<AckDelOffMessageListRequest> {
        public MobRequestBase baseinfo;
        public Long uid;
        public List<MessageNtfPB> msg;

        public Builder() {
        }

        public Builder(AckDelOffMessageListRequest message) {
            super(message);
            if (message != null) {
                this.baseinfo = message.baseinfo;
                this.uid = message.uid;
                this.msg = AckDelOffMessageListRequest.copyOf(message.msg);
            }
        }

        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder msg(List<MessageNtfPB> msg) {
            // checkForNulls screens the list for null elements before it is stored in the builder.
            this.msg = checkForNulls(msg);
            return this;
        }

        /**
         * uid is the only REQUIRED field here, so an unset msg list passes checkRequiredFields.
         */
        public AckDelOffMessageListRequest build() {
            checkRequiredFields();
            return new AckDelOffMessageListRequest(this);
        }
    }
}
