/*
 * Wire request that reports a friend on behalf of a user. It holds an optional MobRequestBase (tag
 * 1), the required unsigned 64-bit ids uid (tag 2) and friend (tag 3), and the optional int32
 * fields type (tag 4) and source (tag 5). The Java fields are declared out of tag order, and the
 * encoding follows the tags. Values go from the Builder setters through build, which enforces the
 * two required ids, into the constructor, whose parameters run in tag order. equals compares all
 * five fields, and hashCode folds them in tag order.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class ReportRequest extends Message
{

    private static final long serialVersionUID = 0L;
    /**
     * Protocol defaults for each scalar field; the constructor does not substitute them, so unset
     * fields stay null.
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

    public ReportRequest(MobRequestBase baseinfo, Long uid, Long friend, Integer type, Integer source)
    {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.friend = friend;
        this.type = type;
        this.source = source;
    }

    ReportRequest(Builder builder)
    {
        // Builder values are passed in tag order, which matches the public constructor's parameter
        // order with uid before friend.
        this(builder.baseinfo, builder.uid, builder.friend, builder.type, builder.source);
        setBuilder(builder);
    }

    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(!(obj instanceof ReportRequest))
            return false;
        ReportRequest request = (ReportRequest)obj;
        return equals(baseinfo, request.baseinfo) && equals(uid, request.uid) && equals(friend, request.friend) && equals(type, request.type) && equals(source, request.source);
    }

    public int hashCode()
    {
        // Folds the fields in tag order as h = h * 37 + field hash, with a null field counting as
        // 0. Example: baseinfo null, uid 1, friend 2, type 3, source 4 gives 37, 39, 1443, 1446,
        // 53502 and then 53506. Because the fold depends on order, swapping the values of uid and
        // friend changes the hash.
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

    public static final class Builder extends Message.Builder<ReportRequest>
    {

        public MobRequestBase baseinfo;
        public Long friend;
        public Integer source;
        public Long uid;
        public Integer type;

        public ReportRequest build()
        {
            // Throws when uid or friend is unset; baseinfo, type and source may stay null.
            checkRequiredFields();
            return new ReportRequest(this);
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

        public Builder(ReportRequest request)
        {
            super(request);
            // The null check lets a null source give a builder with every field unset.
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
