/*
 * Immutable protobuf request that carries optional base info as a MobRequestBase and a REQUIRED
 * uint64 uid, assembled through the nested Builder. build() checks the uid before the private
 * constructor runs, and Builder(request) reloads an existing request. equals and hashCode use both
 * fields, and the hash is cached in the inherited hashCode field.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class SyncSnsDataRequest extends Message
{

    public static final Long DEFAULT_UID;
    private static final long serialVersionUID = 0L;
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;
    /**
     * uint64 is held in a signed Long, so uids above Long.MAX_VALUE appear negative.
     */
    @ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.UINT64)
    public final Long uid;

    public SyncSnsDataRequest(MobRequestBase baseinfo, Long uid)
    {
        this.baseinfo = baseinfo;
        this.uid = uid;
    }

    private SyncSnsDataRequest(Builder builder)
    {
        this(builder.baseinfo, builder.uid);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(!(obj instanceof SyncSnsDataRequest))
        {
            return false;
        } else
        {
            SyncSnsDataRequest other = (SyncSnsDataRequest)obj;
            return equals(baseinfo, other.baseinfo) && equals(uid, other.uid);
        }
    }

    @Override
    public int hashCode()
    {
        int result = hashCode;
        if(result == 0)
        {
            // This is the same multiply-by-37 scheme as the other messages, written out step by
            // step. For baseinfo null and uid 7, scaled is 0 and Long.hashCode(7) is 7, so the
            // hash is 7.
            int baseinfoHash;
            int scaled;
            if(baseinfo != null)
                baseinfoHash = baseinfo.hashCode();
            else
                baseinfoHash = 0;
            scaled = 37 * baseinfoHash;
            int uidHash;
            if(uid != null)
                uidHash = uid.hashCode();
            else
                uidHash = 0;
            // A hash of 0 leaves the cache looking empty, so it is recomputed on the next call.
            hashCode = scaled + uidHash;
            result = hashCode;
        }
        return result;
    }

    static 
    {
        DEFAULT_UID = Long.valueOf(0L);
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<SyncSnsDataRequest>
    {

        public MobRequestBase baseinfo;
        public Long uid;

        public Builder baseinfo(MobRequestBase baseinfo)
        {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder uid(Long uid)
        {
            this.uid = uid;
            return this;
        }

        @Override
        public SyncSnsDataRequest build()
        {
            // Only uid is REQUIRED; baseinfo may stay null.
            checkRequiredFields();
            return new SyncSnsDataRequest(this);
        }

        public Builder()
        {
        }

        public Builder(SyncSnsDataRequest request)
        {
            // A null request leaves both fields null. Otherwise baseinfo is shared, not copied.
            super(request);
            if(request == null)
            {
                return;
            } else
            {
                baseinfo = request.baseinfo;
                uid = request.uid;
                return;
            }
        }
    }


}
