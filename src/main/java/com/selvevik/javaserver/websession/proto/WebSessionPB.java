/*
 * Immutable Wire protobuf message describing one session entry: a required unsigned 64-bit peer
 * id, a required unsigned 32-bit type and a required unsigned 64-bit update time, at tags 1 to 3.
 * SyncWebSessionRequest carries a list of these. Instances come from the public constructor or
 * from a Builder whose build() checks that all three fields are set. Equality and the cached hash
 * use the three fields in tag order.
 */
package com.selvevik.javaserver.websession.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class WebSessionPB extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Defaults for the three fields; no constructor puts them in place of null.
     */
    public static final Long DEFAULT_PEER_ID = 0L;
    public static final Integer DEFAULT_SESSION_TYPE = 0;
    public static final Long DEFAULT_UPDATE_TIME = 0L;

    @ProtoField(label = Label.REQUIRED, type = Datatype.UINT64, tag = 1)
    public final Long peer_id;

    /**
     * Wire type is unsigned 32-bit, but the value is held in a Java Integer.
     */
    @ProtoField(label = Label.REQUIRED, type = Datatype.UINT32, tag = 2)
    public final Integer session_type;

    @ProtoField(label = Label.REQUIRED, type = Datatype.UINT64, tag = 3)
    public final Long update_time;

    /**
     * Only build() calls this, once all three fields are known to be set; setBuilder adds the
     * builder's unknown fields.
     */
    private WebSessionPB(WebSessionPB.Builder builder) {
        this(builder.peer_id, builder.session_type, builder.update_time);
        setBuilder(builder);
    }

    /**
     * No required-field check here, so any argument may be null.
     */
    public WebSessionPB(Long peer_id, Integer session_type, Long update_time) {
        this.peer_id = peer_id;
        this.session_type = session_type;
        this.update_time = update_time;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof WebSessionPB)) return false;
        WebSessionPB o = (WebSessionPB) other;
        return equals(peer_id, o.peer_id)
                && equals(session_type, o.session_type)
                && equals(update_time, o.update_time);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Example: peer_id 3, session_type 1 and update_time 0 gives 3, then 3*37+1=112, then
            // 112*37+0=4144.
            result = peer_id != null ? peer_id.hashCode() : 0;
            result = result * 37 + (session_type != null ? session_type.hashCode() : 0);
            result = result * 37 + (update_time != null ? update_time.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<WebSessionPB> {

        public Long peer_id;
        public Integer session_type;
        public Long update_time;

        public Builder() {
            super();
        }

        public Builder(WebSessionPB message) {
            super(message);
            // A null source leaves all three fields null.
            if (message == null) return;
            this.peer_id = message.peer_id;
            this.session_type = message.session_type;
            this.update_time = message.update_time;
        }

        public WebSessionPB.Builder peer_id(Long peer_id) {
            this.peer_id = peer_id;
            return this;
        }

        public WebSessionPB.Builder session_type(Integer session_type) {
            this.session_type = session_type;
            return this;
        }

        public WebSessionPB.Builder update_time(Long update_time) {
            this.update_time = update_time;
            return this;
        }

        @Override
        public WebSessionPB build() {
            // Throws if peer_id, session_type or update_time is still null.
            checkRequiredFields();
            return new WebSessionPB(this);
        }
    }
}
