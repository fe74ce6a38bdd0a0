/*
 * Wire request with the same five fields and tags as the plain report request: optional
 * MobRequestBase (tag 1), required uid (tag 2) and friend (tag 3) as unsigned 64-bit ids, and
 * optional int32 type (tag 4) and source (tag 5). Nothing in the message tells the two report
 * requests apart except their class, and equals uses instanceof, so one never equals the other.
 * Builder setters fill the fields, build enforces the required ids, and the constructor takes them
 * in tag order. hashCode folds all five fields in that same order and caches the result.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class ReportWithoutBlockRequest extends Message
{

    private static final long serialVersionUID = 0L;
    /**
     * Protocol defaults only; the constructor and builder leave unset fields null instead of using
     * these.
     */
    public static final Long DEFAULT_FRIEND = Long.valueOf(0L);
    public static final Long DEFAULT_UID = Long.valueOf(0L);
    public static final Integer DEFAULT_SOURCE = Integer.valueOf(0);
    public static final Integer DEFAULT_TYPE = Integer.valueOf(0);
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;
    @ProtoField(label = Message.Label.REQUIRED, tag = 3, type = Message.Datatype.UINT64)
    public final Long friend;
    @ProtoField(tag = 5, type = Message.Datatype.INT32)
    public final Integer source;
    @ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.UINT64)
    public final Long uid;
    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public final Integer type;

    public ReportWithoutBlockRequest(MobRequestBase baseinfo, Long uid, Long friend, Integer type, Integer source)
    {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.friend = friend;
        this.type = type;
        this.source = source;
    }

    ReportWithoutBlockRequest(Builder builder)
    {
        // Passes builder values in tag order so that uid and friend are not swapped on the way in.
        this(builder.baseinfo, builder.uid, builder.friend, builder.type, builder.source);
        setBuilder(builder);
    }

    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(!(obj instanceof ReportWithoutBlockRequest))
            return false;
        ReportWithoutBlockRequest request = (ReportWithoutBlockRequest)obj;
        return equals(baseinfo, request.baseinfo) && equals(uid, request.uid) && equals(friend, request.friend) && equals(type, request.type) && equals(source, request.source);
    }

    public int hashCode()
    {
        // The fold is h = h * 37 + field hash in tag order, with null fields as 0. Example:
        // baseinfo null, uid 10, friend 20, type 0, source 1 gives 370, 390, 14430, 14430, 533910
        // and then 533911. A computed hash of zero is never cached, so that case is recomputed
        // each time.
        int i = hashCode;
        int j = i;
        if(i == 0)
        {
            int k;
            int l;
            int i1;
            int j1;
            if(baseinfo != null)
                i1 = baseinfo.hashCode();
            else
                i1 = 0;
            k = i1 * 37;
            if(uid != null)
                j1 = uid.hashCode();
            else
                j1 = 0;
            l = (j1 + k) * 37;
            if(friend != null)
                i = friend.hashCode();
            else
                i = 0;
            j = l + i;
            l = j * 37;
            if(type != null)
                i = type.hashCode();
            else
                i = 0;
            j = l + i;
            i = j * 37;
            if(source != null)
                j = source.hashCode();
            else
                j = 0;
            j = j + i;
            hashCode = j;
        }
        return j;
    }

    public static final class Builder extends Message.Builder<ReportWithoutBlockRequest>
    {

        public MobRequestBase baseinfo;
        public Long friend;
        public Integer source;
        public Long uid;
        public Integer type;

        public ReportWithoutBlockRequest build()
        {
            // Throws if uid or friend is unset; the optional fields may stay null.
            checkRequiredFields();
            return new ReportWithoutBlockRequest(this);
        }

        public Builder baseinfo(MobRequestBase baseinfo)
        {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder friend(Long friend)
        {
            this.friend = friend;
            return this;
        }

        public Builder source(Integer source)
        {
            this.source = source;
            return this;
        }

        public Builder type(Integer type)
        {
            this.type = type;
            return this;
        }

        public Builder uid(Long uid)
        {
            this.uid = uid;
            return this;
        }

        public Builder()
        {
        }

        public Builder(ReportWithoutBlockRequest request)
        {
            super(request);
            // A null source gives a builder with every field unset.
            if(request != null)
            {
                baseinfo = request.baseinfo;
                uid = request.uid;
                friend = request.friend;
                type = request.type;
                source = request.source;
            }
        }
    }
}
