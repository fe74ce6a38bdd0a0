/*
 * Wire protobuf request holding two required UINT64 ids, uid and gid, and an optional UINT64
 * extra_info. Builder.build() checks the two required ids before calling the private constructor,
 * the public constructor stores whatever it is given, and Builder(request) copies a request back
 * into a builder. equals compares the three fields null-safely and hashCode caches a 37-based
 * hash.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ListBanGroupMemberRequest extends Message
{

    public static final Long DEFAULT_UID = Long.valueOf(0L);
    public static final Long DEFAULT_GID = Long.valueOf(0L);
    public static final Long DEFAULT_EXTRA_INFO = Long.valueOf(0L);
    private static final long serialVersionUID = 0L;
    /**
     * Field numbers here are 2, 3 and 5; the numbers, not the names, identify fields on the wire,
     * so they must stay in step with the peer's schema.
     */
    @ProtoField(tag = 2, type = com.squareup.wire.Message.Datatype.UINT64, label = com.squareup.wire.Message.Label.REQUIRED)
    public final Long uid;
    @ProtoField(tag = 3, type = com.squareup.wire.Message.Datatype.UINT64, label = com.squareup.wire.Message.Label.REQUIRED)
    public final Long gid;
    @ProtoField(tag = 5, type = com.squareup.wire.Message.Datatype.UINT64)
    public final Long extra_info;

    public ListBanGroupMemberRequest(Long uid, Long gid, Long extra_info)
    {
        this.uid = uid;
        this.gid = gid;
        this.extra_info = extra_info;
    }

    private ListBanGroupMemberRequest(Builder builder)
    {
        this(builder.uid, builder.gid, builder.extra_info);
        setBuilder(builder);
    }

    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(!(obj instanceof ListBanGroupMemberRequest))
        {
            return false;
        } else
        {
            ListBanGroupMemberRequest request = (ListBanGroupMemberRequest)obj;
            return equals(uid, request.uid) && equals(gid, request.gid) && equals(extra_info, request.extra_info);
        }
    }

    public int hashCode()
    {
        int result = hashCode;
        if(result == 0)
        {
            // Example: uid=1 and gid=2 give computed=37*1+2=39; with extra_info null, result is
            // still 0 from the cache check, so the stored hash is 39*37+0=1443.
            int computed = 37 * ((uid != null ? uid.hashCode() : 0) + 0) + (gid != null ? gid.hashCode() : 0);
            // result is reused to hold the extra_info hash; it is 0 here because this branch runs
            // only when the cache held 0, so a null extra_info contributes 0.
            if(extra_info != null)
                result = extra_info.hashCode();
            hashCode = computed * 37 + result;
            result = hashCode;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<ListBanGroupMemberRequest>
    {

        public Long extra_info;
        public Long gid;
        public Long uid;

        public ListBanGroupMemberRequest build()
        {
            // Throws if uid or gid is null; extra_info may be left unset.
            checkRequiredFields();
            return new ListBanGroupMemberRequest(this);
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

        public Builder extra_info(Long extra_info)
        {
            this.extra_info = extra_info;
            return this;
        }

        public Builder()
        {
        }

        /**
         * A null request leaves an empty builder.
         */
        public Builder(ListBanGroupMemberRequest request)
        {
            super(request);
            if(request == null)
            {
                return;
            } else
            {
                uid = request.uid;
                gid = request.gid;
                extra_info = request.extra_info;
                return;
            }
        }
    }

}
