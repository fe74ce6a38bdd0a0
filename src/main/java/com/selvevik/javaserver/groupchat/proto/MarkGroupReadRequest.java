/*
 * Wire protobuf request with three required UINT64 values, uid, gid and maxsrvtime, and an
 * optional MobRequestBase message at tag 1. Builder.build() refuses a builder missing any of the
 * three required values, while the public constructor accepts anything. Builder(request) copies an
 * existing request into a new builder. equals compares all four fields null-safely, and hashCode
 * caches a 37-based hash that it assembles in stages.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class MarkGroupReadRequest extends Message
{

    public static final Long DEFAULT_UID = Long.valueOf(0L);
    public static final Long DEFAULT_GID = Long.valueOf(0L);
    /**
     * This class never substitutes these defaults for null fields.
     */
    public static final Long DEFAULT_MAXSRVTIME = Long.valueOf(0L);
    private static final long serialVersionUID = 0L;
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;
    @ProtoField(tag = 2, type = com.squareup.wire.Message.Datatype.UINT64, label = com.squareup.wire.Message.Label.REQUIRED)
    public final Long uid;
    @ProtoField(tag = 3, type = com.squareup.wire.Message.Datatype.UINT64, label = com.squareup.wire.Message.Label.REQUIRED)
    public final Long gid;
    /**
     * UINT64 in a signed Long: values past Long.MAX_VALUE appear negative in Java.
     */
    @ProtoField(tag = 4, type = com.squareup.wire.Message.Datatype.UINT64, label = com.squareup.wire.Message.Label.REQUIRED)
    public final Long maxsrvtime;

    public MarkGroupReadRequest(MobRequestBase baseinfo, Long uid, Long gid, Long maxsrvtime)
    {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.gid = gid;
        this.maxsrvtime = maxsrvtime;
    }

    private MarkGroupReadRequest(Builder builder)
    {
        this(builder.baseinfo, builder.uid, builder.gid, builder.maxsrvtime);
        setBuilder(builder);
    }

    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(!(obj instanceof MarkGroupReadRequest))
        {
            return false;
        } else
        {
            MarkGroupReadRequest request = (MarkGroupReadRequest)obj;
            return equals(baseinfo, request.baseinfo) && equals(uid, request.uid) && equals(gid, request.gid) && equals(maxsrvtime, request.maxsrvtime);
        }
    }

    public int hashCode()
    {
        int result = hashCode;
        if(result == 0)
        {
            // The hash is built in pieces but equals the usual nested 37 form: computed covers
            // baseinfo and uid, gidHash covers gid, and result covers maxsrvtime.
            int computed = 37 * ((baseinfo != null ? baseinfo.hashCode() : 0) + 0) + (uid != null ? uid.hashCode() : 0);
            int gidHash = gid != null ? gid.hashCode() : 0;
            // result is 0 on entry to this branch, so a null maxsrvtime contributes 0.
            if(maxsrvtime != null)
                result = maxsrvtime.hashCode();
            // Example: baseinfo null, uid=1, gid=2 and maxsrvtime=3 give computed=1, then
            // 3+(1*37+2)*37=1446; a total of 0 would not stay cached.
            hashCode = result + (computed * 37 + gidHash) * 37;
            result = hashCode;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<MarkGroupReadRequest>
    {

        public MobRequestBase baseinfo;
        public Long gid;
        public Long maxsrvtime;
        public Long uid;

        public MarkGroupReadRequest build()
        {
            // Throws when uid, gid or maxsrvtime is null.
            checkRequiredFields();
            return new MarkGroupReadRequest(this);
        }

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

        public Builder gid(Long gid)
        {
            this.gid = gid;
            return this;
        }

        public Builder maxsrvtime(Long maxsrvtime)
        {
            this.maxsrvtime = maxsrvtime;
            return this;
        }

        public Builder()
        {
        }

        /**
         * A null request gives an empty builder; otherwise the baseinfo reference and the three
         * ids are copied.
         */
        public Builder(MarkGroupReadRequest request)
        {
            super(request);
            if(request == null)
            {
                return;
            } else
            {
                baseinfo = request.baseinfo;
                uid = request.uid;
                gid = request.gid;
                maxsrvtime = request.maxsrvtime;
                return;
            }
        }
    }

}
