/*
 * Wire protobuf response carrying a required integer ret, an optional gid, a repeated list of
 * BanGroupMemberPB messages, a has_more flag and a next_extra_info value. Builder collects the
 * fields and build() checks ret before the private constructor runs, while the public constructor
 * stores the list through immutableCopyOf. Builder(response) copies a response back into a
 * builder, taking the list through copyOf. equals and a cached 37-based hashCode cover all five
 * fields.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class ListBanGroupMemberResponse extends Message
{

    public static final Integer DEFAULT_RET = Integer.valueOf(0);
    public static final Long DEFAULT_GID = Long.valueOf(0L);
    /**
     * Shared empty-list default, unmodifiable as Collections.emptyList is; the constructors do not
     * apply it.
     */
    public static final List<BanGroupMemberPB> DEFAULT_BANGROUPMEMBERS = Collections.emptyList();
    public static final Boolean DEFAULT_HAS_MORE = Boolean.valueOf(false);
    public static final Long DEFAULT_NEXT_EXTRA_INFO = Long.valueOf(0L);
    private static final long serialVersionUID = 0L;
    @ProtoField(tag = 1, type = com.squareup.wire.Message.Datatype.INT32, label = com.squareup.wire.Message.Label.REQUIRED)
    public final Integer ret;
    @ProtoField(tag = 2, type = com.squareup.wire.Message.Datatype.UINT64)
    public final Long gid;
    /**
     * REPEATED with messageType tells Wire how to decode each element; the list may be empty and
     * is not REQUIRED.
     */
    @ProtoField(tag = 3, messageType = BanGroupMemberPB.class, label = com.squareup.wire.Message.Label.REPEATED)
    public final List<BanGroupMemberPB> banGroupMembers;
    @ProtoField(tag = 4, type = com.squareup.wire.Message.Datatype.BOOL)
    public final Boolean has_more;
    @ProtoField(tag = 5, type = com.squareup.wire.Message.Datatype.UINT64)
    public final Long next_extra_info;

    public ListBanGroupMemberResponse(Integer ret, Long gid, List<BanGroupMemberPB> list, Boolean has_more, Long next_extra_info)
    {
        this.ret = ret;
        this.gid = gid;
        banGroupMembers = immutableCopyOf(list);
        this.has_more = has_more;
        this.next_extra_info = next_extra_info;
    }

    private ListBanGroupMemberResponse(Builder builder)
    {
        this(builder.ret, builder.gid, builder.banGroupMembers, builder.has_more, builder.next_extra_info);
        setBuilder(builder);
    }

    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(!(obj instanceof ListBanGroupMemberResponse))
        {
            return false;
        } else
        {
            ListBanGroupMemberResponse response = (ListBanGroupMemberResponse)obj;
            return equals(ret, response.ret) && equals(gid, response.gid) && equals(banGroupMembers, response.banGroupMembers) && equals(has_more, response.has_more) && equals(next_extra_info, response.next_extra_info);
        }
    }

    public int hashCode()
    {
        int result = hashCode;
        if(result == 0)
        {
            // A null list contributes 1 instead of 0, the value an empty List hashes to, so null
            // and empty look the same to the hash. Example: ret=0, gid null, an empty list and
            // has_more=false give 37*(37*0+1)+1237=1274.
            int computed = 37 * (37 * (37 * ((ret != null ? ret.hashCode() : 0) + 0) + (gid != null ? gid.hashCode() : 0)) + (banGroupMembers != null ? banGroupMembers.hashCode() : 1)) + (has_more != null ? has_more.hashCode() : 0);
            // result still holds 0 here, so a null next_extra_info adds 0; continuing the example,
            // the stored hash is 1274*37=47138.
            if(next_extra_info != null)
                result = next_extra_info.hashCode();
            hashCode = computed * 37 + result;
            result = hashCode;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<ListBanGroupMemberResponse>
    {

        public List<BanGroupMemberPB> banGroupMembers;
        public Long gid;
        public Boolean has_more;
        public Long next_extra_info;
        public Integer ret;

        public ListBanGroupMemberResponse build()
        {
            // Throws if ret is null; every other field may be left unset.
            checkRequiredFields();
            return new ListBanGroupMemberResponse(this);
        }

        public Builder ret(Integer ret)
        {
            this.ret = ret;
            return this;
        }

        public Builder gid(Long gid)
        {
            this.gid = gid;
            return this;
        }

        public Builder banGroupMembers(List<BanGroupMemberPB> list)
        {
            // checkForNulls rejects a list containing a null element before it is stored.
            banGroupMembers = checkForNulls(list);
            return this;
        }

        public Builder has_more(Boolean has_more)
        {
            this.has_more = has_more;
            return this;
        }

        public Builder next_extra_info(Long next_extra_info)
        {
            this.next_extra_info = next_extra_info;
            return this;
        }

        public Builder()
        {
        }

        public Builder(ListBanGroupMemberResponse response)
        {
            super(response);
            if(response == null)
            {
                return;
            } else
            {
                ret = response.ret;
                gid = response.gid;
                // Takes the list through copyOf rather than storing the message's own list
                // reference.
                banGroupMembers = ListBanGroupMemberResponse.copyOf(response.banGroupMembers);
                has_more = response.has_more;
                next_extra_info = response.next_extra_info;
                return;
            }
        }
    }

}
