/*
 * Immutable Wire protobuf request that names a session to delete by two required unsigned 64-bit
 * ids (tags 2 and 3), with an optional nested MobRequestBase message at tag 1. It can be made
 * through the public constructor, or through the Builder, whose build() checks only the two ids,
 * so baseinfo may be left null. Equality and the cached hash combine all three fields in tag
 * order.
 */
package com.selvevik.javaserver.websession.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class DeleteWebSessionRequest extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Defaults for the two id fields; the nested field has none, and no constructor substitutes
     * these for null.
     */
    public static final Long DEFAULT_UID = 0L;
    public static final Long DEFAULT_PEER_ID = 0L;

    /**
     * No label is given, so the field is not required and the required-field check ignores it.
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    @ProtoField(label = Label.REQUIRED, type = Datatype.UINT64, tag = 2)
    public final Long uid;

    @ProtoField(label = Label.REQUIRED, type = Datatype.UINT64, tag = 3)
    public final Long peer_id;

    /**
     * Only build() calls this, after the id check; setBuilder copies the builder's unknown fields
     * as well.
     */
    private DeleteWebSessionRequest(DeleteWebSessionRequest.Builder builder) {
        this(builder.baseinfo, builder.uid, builder.peer_id);
        setBuilder(builder);
    }

    /**
     * No validation here, so either id may be null.
     */
    public DeleteWebSessionRequest(MobRequestBase baseinfo, Long uid, Long peer_id) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.peer_id = peer_id;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof DeleteWebSessionRequest)) return false;
        DeleteWebSessionRequest o = (DeleteWebSessionRequest) other;
        return equals(baseinfo, o.baseinfo)
                && equals(uid, o.uid)
                && equals(peer_id, o.peer_id);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // A null baseinfo adds 0. Example: baseinfo null, uid 1 and peer_id 2 gives 0, then
            // 0*37+1=1, then 1*37+2=39.
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (peer_id != null ? peer_id.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<DeleteWebSessionRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public Long peer_id;

        public Builder() {
            super();
        }

        public Builder(DeleteWebSessionRequest message) {
            super(message);
            // A null source leaves all three fields null.
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.peer_id = message.peer_id;
        }

        /**
         * The nested message is stored by reference.
         */
        public DeleteWebSessionRequest.Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public DeleteWebSessionRequest.Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public DeleteWebSessionRequest.Builder peer_id(Long peer_id) {
            this.peer_id = peer_id;
            return this;
        }

        @Override
        public DeleteWebSessionRequest build() {
            // Throws if uid or peer_id is null; a null baseinfo passes.
            checkRequiredFields();
            return new DeleteWebSessionRequest(this);
        }
    }
}
