/*
 * Immutable protobuf message for a topic, built through the nested Builder and compared by value.
 * Callers set fields on a Builder; build() checks the REQUIRED-labelled fields (tags 1 to 3:
 * topicid, senderuid and actiontype), then hands the builder to the private constructor, which
 * delegates to the public one and records the builder through setBuilder. The two repeated uid
 * lists pass through checkForNulls in the builder setters and through immutableCopyOf in the
 * constructor. Builder(SnsTopicPB) turns an existing message back into an editable builder. equals
 * and hashCode cover all ten fields, and the hash is computed once and kept in the inherited
 * hashCode field.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public final class SnsTopicPB extends Message
{

    /**
     * A compile-time constant, so unlike the other defaults it is set at its declaration instead
     * of in the static block below.
     */
    public static final String DEFAULT_SENDERAVATAR = "";
    private static final long serialVersionUID = 0L;
    /**
     * These zero and empty defaults are assigned in the static block. The constructor never
     * substitutes them, so an unset field stays null on the message.
     */
    public static final Long DEFAULT_TOPICID;
    public static final Long DEFAULT_SENDERUID;
    public static final Integer DEFAULT_ACTIONTYPE;
    public static final Integer DEFAULT_DATATYPE;
    public static final ByteString DEFAULT_CONTENT;
    public static final Integer DEFAULT_SHARETO;
    public static final List<Long> DEFAULT_TOUIDS;
    public static final Long DEFAULT_CLIENTID;
    public static final List<Long> DEFAULT_NOT_SHARE_UIDS;

    /**
     * uint64 on the wire is held in a signed Long, so ids above Long.MAX_VALUE read as negative
     * numbers in Java.
     */
    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.UINT64)
    public final Long topicid;
    @ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.UINT64)
    public final Long senderuid;
    @ProtoField(label = Message.Label.REQUIRED, tag = 3, type = Message.Datatype.INT32)
    public final Integer actiontype;
    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public final Integer datatype;
    @ProtoField(tag = 5, type = Message.Datatype.BYTES)
    public final ByteString content;
    @ProtoField(tag = 6, type = Message.Datatype.INT32)
    public final Integer shareto;
    /**
     * Repeated field: zero or more uint64 uids held as one List, each written as its own tag-7
     * entry.
     */
    @ProtoField(label = Message.Label.REPEATED, tag = 7, type = Message.Datatype.UINT64)
    public final List<Long> touids;
    @ProtoField(tag = 8, type = Message.Datatype.UINT64)
    public final Long clientid;
    @ProtoField(label = Message.Label.REPEATED, tag = 9, type = Message.Datatype.UINT64)
    public final List<Long> not_share_uids;
    @ProtoField(tag = 10, type = Message.Datatype.STRING)
    public final String senderAvatar;

    /**
     * Assigns the fields as given without validation, so this path can produce a message whose
     * REQUIRED fields are still null. Only Builder.build() runs checkRequiredFields.
     */
    public SnsTopicPB(Long topicid, Long senderuid, Integer actiontype, Integer datatype, ByteString content, Integer shareto, List<Long> touids, Long clientid, List<Long> not_share_uids, String senderAvatar)
    {
        this.topicid = topicid;
        this.senderuid = senderuid;
        this.actiontype = actiontype;
        this.datatype = datatype;
        this.content = content;
        this.shareto = shareto;
        this.touids = immutableCopyOf(touids);
        this.clientid = clientid;
        this.not_share_uids = immutableCopyOf(not_share_uids);
        this.senderAvatar = senderAvatar;
    }

    /**
     * Private, so within this class it is reached only from Builder.build(), after the
     * required-field check. setBuilder runs after every field has been assigned.
     */
    private SnsTopicPB(Builder builder)
    {
        this(builder.topicid, builder.senderuid, builder.actiontype, builder.datatype, builder.content, builder.shareto, builder.touids, builder.clientid, builder.not_share_uids, builder.senderAvatar);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        // instanceof is false for null, so equals(null) returns false.
        if(!(obj instanceof SnsTopicPB))
        {
            return false;
        } else
        {
            SnsTopicPB other = (SnsTopicPB)obj;
            // Fields are compared in declaration order, and the chain stops at the first pair that
            // differs. hashCode below uses the same ten fields, so equal messages hash equally.
            return equals(topicid, other.topicid) && equals(senderuid, other.senderuid) && equals(actiontype, other.actiontype) && equals(datatype, other.datatype) && equals(content, other.content) && equals(shareto, other.shareto) && equals(touids, other.touids) && equals(clientid, other.clientid) && equals(not_share_uids, other.not_share_uids) && equals(senderAvatar, other.senderAvatar);
        }
    }

    @Override
    public int hashCode()
    {
        // 0 doubles as "not yet computed", so a message whose fields really hash to 0 recomputes
        // on every call. The value can be filled in lazily because every field is final and cannot
        // change.
        int result = hashCode;
        if(result == 0)
        {
            // Example: with topicid 1, senderuid 2 and the rest null, the result is 1, then 1*37+2
            // = 39, then 39*37+0 = 1443 after actiontype, and it is multiplied by 37 again for
            // each further field.
            result = topicid != null ? topicid.hashCode() : 0;
            result = result * 37 + (senderuid != null ? senderuid.hashCode() : 0);
            result = result * 37 + (actiontype != null ? actiontype.hashCode() : 0);
            result = result * 37 + (datatype != null ? datatype.hashCode() : 0);
            result = result * 37 + (content != null ? content.hashCode() : 0);
            result = result * 37 + (shareto != null ? shareto.hashCode() : 0);
            // Repeated fields hash to 1 when absent
            result = result * 37 + (touids != null ? touids.hashCode() : 1);
            result = result * 37 + (clientid != null ? clientid.hashCode() : 0);
            // An empty list also has a List.hashCode of 1, so an absent list and an empty one add
            // the same term.
            result = result * 37 + (not_share_uids != null ? not_share_uids.hashCode() : 1);
            result = result * 37 + (senderAvatar != null ? senderAvatar.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * Runs once when the class loads and fills the final defaults declared above.
     */
    static 
    {
        DEFAULT_TOPICID = Long.valueOf(0L);
        DEFAULT_SENDERUID = Long.valueOf(0L);
        DEFAULT_ACTIONTYPE = Integer.valueOf(0);
        DEFAULT_DATATYPE = Integer.valueOf(0);
        DEFAULT_CONTENT = ByteString.EMPTY;
        DEFAULT_SHARETO = Integer.valueOf(0);
        DEFAULT_TOUIDS = Collections.emptyList();
        DEFAULT_CLIENTID = Long.valueOf(0L);
        DEFAULT_NOT_SHARE_UIDS = Collections.emptyList();
    }

    /**
     * Mutable counterpart of the message. Its public fields may be set directly or through the
     * chaining setters, each of which returns this.
     */
    public static final class Builder extends com.squareup.wire.Message.Builder<SnsTopicPB>
    {

        public Long topicid;
        public Long senderuid;
        public Integer actiontype;
        public Integer datatype;
        public ByteString content;
        public Integer shareto;
        public List<Long> touids;
        public Long clientid;
        public List<Long> not_share_uids;
        public String senderAvatar;

        public Builder topicid(Long topicid)
        {
            this.topicid = topicid;
            return this;
        }

        public Builder senderuid(Long senderuid)
        {
            this.senderuid = senderuid;
            return this;
        }

        public Builder actiontype(Integer actiontype)
        {
            this.actiontype = actiontype;
            return this;
        }

        public Builder datatype(Integer datatype)
        {
            this.datatype = datatype;
            return this;
        }

        public Builder content(ByteString content)
        {
            this.content = content;
            return this;
        }

        public Builder shareto(Integer shareto)
        {
            this.shareto = shareto;
            return this;
        }

        public Builder touids(List<Long> list)
        {
            // The list is passed through checkForNulls before it is stored. build() later hands
            // the stored list to immutableCopyOf.
            touids = checkForNulls(list);
            return this;
        }

        public Builder clientid(Long clientid)
        {
            this.clientid = clientid;
            return this;
        }

        public Builder not_share_uids(List<Long> list)
        {
            not_share_uids = checkForNulls(list);
            return this;
        }

        public Builder senderAvatar(String senderAvatar)
        {
            this.senderAvatar = senderAvatar;
            return this;
        }

        @Override
        public SnsTopicPB build()
        {
            // checkRequiredFields runs first, so a builder missing topicid, senderuid or
            // actiontype does not reach the constructor.
            checkRequiredFields();
            return new SnsTopicPB(this);
        }

        public Builder()
        {
        }

        public Builder(SnsTopicPB message)
        {
            // super(message) must come first in Java. A null message leaves every field null,
            // which gives an empty builder.
            super(message);
            if(message == null)
            {
                return;
            } else
            {
                topicid = message.topicid;
                senderuid = message.senderuid;
                actiontype = message.actiontype;
                datatype = message.datatype;
                content = message.content;
                shareto = message.shareto;
                // Both lists go through copyOf, while the scalar fields and the content ByteString
                // are shared by reference.
                touids = copyOf(message.touids);
                clientid = message.clientid;
                not_share_uids = copyOf(message.not_share_uids);
                senderAvatar = message.senderAvatar;
                return;
            }
        }
    }


}
