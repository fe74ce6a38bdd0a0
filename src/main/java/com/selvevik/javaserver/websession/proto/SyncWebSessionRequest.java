/*
 * Immutable Wire protobuf request that sends a list of WebSessionPB entries (repeated, tag 3) for
 * one required unsigned 64-bit id (tag 2), with an optional nested MobRequestBase at tag 1. The
 * public constructor stores an immutable copy of the list. The Builder holds a mutable list and
 * checks it for null elements when it is set. build() requires only the id, so both the list and
 * baseinfo may be left unset.
 */
package com.selvevik.javaserver.websession.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import zus.im.tcplogin.proto.MobRequestBase;

public final class SyncWebSessionRequest extends Message {

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_UID = 0L;
    /**
     * Shared empty list given as the default for the repeated field.
     */
    public static final List<WebSessionPB> DEFAULT_WEBSESSIONS = Collections.emptyList();

    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    @ProtoField(label = Label.REQUIRED, type = Datatype.UINT64, tag = 2)
    public final Long uid;

    /**
     * A repeated field is never required; an empty or absent list is a valid message.
     */
    @ProtoField(label = Label.REPEATED, messageType = WebSessionPB.class, tag = 3)
    public final List<WebSessionPB> websessions;

    /**
     * Called only by build(), after the uid check; setBuilder carries over unknown fields.
     */
    private SyncWebSessionRequest(SyncWebSessionRequest.Builder builder) {
        this(builder.baseinfo, builder.uid, builder.websessions);
        setBuilder(builder);
    }

    public SyncWebSessionRequest(MobRequestBase baseinfo, Long uid, List<WebSessionPB> websessions) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        // The message keeps an unmodifiable copy, so later changes to the caller's list do not
        // reach it.
        this.websessions = immutableCopyOf(websessions);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof SyncWebSessionRequest)) return false;
        SyncWebSessionRequest o = (SyncWebSessionRequest) other;
        return equals(baseinfo, o.baseinfo)
                && equals(uid, o.uid)
                && equals(websessions, o.websessions);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            // A null list adds 1, not 0. Example: baseinfo null, uid 7 and an empty list gives 0,
            // then 0*37+7=7, then 7*37+1=260.
            result = result * 37 + (websessions != null ? websessions.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<SyncWebSessionRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public List<WebSessionPB> websessions;

        public Builder() {
            super();
        }

        public Builder(SyncWebSessionRequest message) {
            super(message);
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            // The builder gets its own copy of the list, so edits made through it leave the source
            // message unchanged.
            this.websessions = copyOf(message.websessions);
        }

        public SyncWebSessionRequest.Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public SyncWebSessionRequest.Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public SyncWebSessionRequest.Builder websessions(List<WebSessionPB> websessions) {
            // Rejects a list that contains a null element before storing it.
            this.websessions = checkForNulls(websessions);
            return this;
        }

        @Override
        public SyncWebSessionRequest build() {
            // Throws only if uid is null; baseinfo and websessions are not checked.
            checkRequiredFields();
            return new SyncWebSessionRequest(this);
        }
    }
}
