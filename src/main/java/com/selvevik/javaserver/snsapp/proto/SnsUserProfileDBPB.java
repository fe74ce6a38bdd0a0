/*
 * Immutable protobuf message for a stored user profile: a REQUIRED uint64 uid, an optional cover
 * URL, two uint32 counters and a repeated list of image URL strings. Values enter through the
 * nested Builder, whose build() checks the required uid before the private constructor delegates
 * to the public one and calls setBuilder. Builder(message) turns an existing profile back into an
 * editable builder. equals and hashCode use all five fields, and the hash is cached after its
 * first use.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class SnsUserProfileDBPB extends Message
{

    /**
     * Apart from the compile-time empty cover URL, the defaults are set in the static block. The
     * constructor does not apply them, so unset fields stay null.
     */
    public static final Long DEFAULT_UID;
    public static final String DEFAULT_COVERURL = "";
    public static final Integer DEFAULT_TOPICCOUNT;
    public static final Integer DEFAULT_COMMENTCOUNT;
    public static final List<String> DEFAULT_RECENTTOPICIMAGEURLS;
    private static final long serialVersionUID = 0L;
    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.UINT64)
    public final Long uid;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String coverurl;
    /**
     * uint32 counts are held in a signed Integer, so counts above Integer.MAX_VALUE show up as
     * negative in Java.
     */
    @ProtoField(tag = 3, type = Message.Datatype.UINT32)
    public final Integer topicCount;
    @ProtoField(tag = 4, type = Message.Datatype.UINT32)
    public final Integer commentCount;
    @ProtoField(label = Message.Label.REPEATED, tag = 5, type = Message.Datatype.STRING)
    public final List<String> recentTopicImageUrls;

    /**
     * The list parameter becomes recentTopicImageUrls through immutableCopyOf. The other four
     * values are stored as given.
     */
    public SnsUserProfileDBPB(Long uid, String coverurl, Integer topicCount, Integer commentCount, List<String> list)
    {
        this.uid = uid;
        this.coverurl = coverurl;
        this.topicCount = topicCount;
        this.commentCount = commentCount;
        recentTopicImageUrls = immutableCopyOf(list);
    }

    private SnsUserProfileDBPB(Builder builder)
    {
        this(builder.uid, builder.coverurl, builder.topicCount, builder.commentCount, builder.recentTopicImageUrls);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(!(obj instanceof SnsUserProfileDBPB))
        {
            return false;
        } else
        {
            SnsUserProfileDBPB other = (SnsUserProfileDBPB)obj;
            // Uses the same five fields as hashCode, which keeps equal profiles on equal hashes.
            return equals(uid, other.uid) && equals(coverurl, other.coverurl) && equals(topicCount, other.topicCount) && equals(commentCount, other.commentCount) && equals(recentTopicImageUrls, other.recentTopicImageUrls);
        }
    }

    @Override
    public int hashCode()
    {
        int result = hashCode;
        if(result == 0)
        {
            // Example: uid 3, coverurl null, topicCount 2 and commentCount null give
            // ((3*37+0)*37+2)*37+0 = 152033 before the list term. An empty list adds the same term
            // as an absent one, because its List.hashCode is also 1.
            result = uid != null ? uid.hashCode() : 0;
            result = result * 37 + (coverurl != null ? coverurl.hashCode() : 0);
            result = result * 37 + (topicCount != null ? topicCount.hashCode() : 0);
            result = result * 37 + (commentCount != null ? commentCount.hashCode() : 0);
            // Repeated field hashes to 1 when absent
            result = result * 37 + (recentTopicImageUrls != null ? recentTopicImageUrls.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }

    static 
    {
        DEFAULT_UID = Long.valueOf(0L);
        DEFAULT_TOPICCOUNT = Integer.valueOf(0);
        DEFAULT_COMMENTCOUNT = Integer.valueOf(0);
        DEFAULT_RECENTTOPICIMAGEURLS = Collections.emptyList();
    }

    /**
     * The builder's fields are public and mutable, and each setter chains by returning this.
     */
    public static final class Builder extends com.squareup.wire.Message.Builder<SnsUserProfileDBPB>
    {

        public Long uid;
        public String coverurl;
        public Integer topicCount;
        public Integer commentCount;
        public List<String> recentTopicImageUrls;

        public Builder uid(Long uid)
        {
            this.uid = uid;
            return this;
        }

        public Builder coverurl(String coverurl)
        {
            this.coverurl = coverurl;
            return this;
        }

        public Builder topicCount(Integer topicCount)
        {
            this.topicCount = topicCount;
            return this;
        }

        public Builder commentCount(Integer commentCount)
        {
            this.commentCount = commentCount;
            return this;
        }

        public Builder recentTopicImageUrls(List<String> list)
        {
            // checkForNulls is applied to the incoming list before it is kept.
            recentTopicImageUrls = checkForNulls(list);
            return this;
        }

        @Override
        public SnsUserProfileDBPB build()
        {
            // Only uid is REQUIRED, so a builder that holds just a uid passes this check.
            checkRequiredFields();
            return new SnsUserProfileDBPB(this);
        }

        public Builder()
        {
        }

        public Builder(SnsUserProfileDBPB message)
        {
            // super(message) runs first. For null the builder stays empty; otherwise the URL list
            // goes through copyOf and the remaining values are shared.
            super(message);
            if(message == null)
            {
                return;
            } else
            {
                uid = message.uid;
                coverurl = message.coverurl;
                topicCount = message.topicCount;
                commentCount = message.commentCount;
                recentTopicImageUrls = copyOf(message.recentTopicImageUrls);
                return;
            }
        }
    }


}
