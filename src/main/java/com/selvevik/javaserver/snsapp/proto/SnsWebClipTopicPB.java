/*
 * Immutable protobuf message that wraps one REQUIRED SnsWebClipItemPB together with an optional
 * description string and an optional SnsGeoItemPB. build() checks that webClip is set before
 * construction. The nested messages are held by reference, and equals and hashCode defer to their
 * own equals and hashCode.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SnsWebClipTopicPB extends Message
{

    public static final String DEFAULT_DESC = "";
    private static final long serialVersionUID = 0L;
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public final String desc;
    /**
     * Message-typed fields carry no type attribute, only a label and a tag.
     */
    @ProtoField(label = Message.Label.REQUIRED, tag = 2)
    public final SnsWebClipItemPB webClip;
    @ProtoField(tag = 3)
    public final SnsGeoItemPB geo;

    /**
     * The nested messages are stored by reference, and nothing here checks that webClip is
     * non-null.
     */
    public SnsWebClipTopicPB(String desc, SnsWebClipItemPB webClip, SnsGeoItemPB geo)
    {
        this.desc = desc;
        this.webClip = webClip;
        this.geo = geo;
    }

    private SnsWebClipTopicPB(Builder builder)
    {
        this(builder.desc, builder.webClip, builder.geo);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(!(obj instanceof SnsWebClipTopicPB))
        {
            return false;
        } else
        {
            SnsWebClipTopicPB other = (SnsWebClipTopicPB)obj;
            return equals(desc, other.desc) && equals(webClip, other.webClip) && equals(geo, other.geo);
        }
    }

    @Override
    public int hashCode()
    {
        int result = hashCode;
        if(result == 0)
        {
            result = desc != null ? desc.hashCode() : 0;
            // Example: desc null, a webClip hash of 5 and geo null give (0*37+5)*37+0 = 185.
            result = result * 37 + (webClip != null ? webClip.hashCode() : 0);
            result = result * 37 + (geo != null ? geo.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<SnsWebClipTopicPB>
    {

        public String desc;
        public SnsWebClipItemPB webClip;
        public SnsGeoItemPB geo;

        public Builder desc(String desc)
        {
            this.desc = desc;
            return this;
        }

        public Builder webClip(SnsWebClipItemPB webClip)
        {
            this.webClip = webClip;
            return this;
        }

        public Builder geo(SnsGeoItemPB geo)
        {
            this.geo = geo;
            return this;
        }

        @Override
        public SnsWebClipTopicPB build()
        {
            // Rejects a builder without webClip, the only REQUIRED field.
            checkRequiredFields();
            return new SnsWebClipTopicPB(this);
        }

        public Builder()
        {
        }

        public Builder(SnsWebClipTopicPB message)
        {
            // For a null message the builder stays empty; otherwise the three references are
            // copied over.
            super(message);
            if(message == null)
            {
                return;
            } else
            {
                desc = message.desc;
                webClip = message.webClip;
                geo = message.geo;
                return;
            }
        }
    }


}
