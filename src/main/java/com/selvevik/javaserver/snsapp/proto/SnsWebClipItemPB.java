/*
 * Immutable protobuf message of four optional strings (title, desc, url and imgurl), with a nested
 * Builder. None of its fields is REQUIRED and build() does not call checkRequiredFields, so any
 * builder, even an empty one, builds. equals and hashCode use the four strings in declaration
 * order, and the hash is cached in the inherited hashCode field once it is non-zero.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SnsWebClipItemPB extends Message
{

    /**
     * All four defaults are empty-string compile-time constants, so no static initializer is
     * needed. The constructor does not apply them, which leaves unset fields null.
     */
    public static final String DEFAULT_TITLE = "";
    public static final String DEFAULT_DESC = "";
    public static final String DEFAULT_URL = "";
    public static final String DEFAULT_IMGURL = "";
    private static final long serialVersionUID = 0L;
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public final String title;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String desc;
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public final String url;
    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public final String imgurl;

    /**
     * Stores the strings as given; null marks a field as absent.
     */
    public SnsWebClipItemPB(String title, String desc, String url, String imgurl)
    {
        this.title = title;
        this.desc = desc;
        this.url = url;
        this.imgurl = imgurl;
    }

    private SnsWebClipItemPB(Builder builder)
    {
        this(builder.title, builder.desc, builder.url, builder.imgurl);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(!(obj instanceof SnsWebClipItemPB))
        {
            return false;
        } else
        {
            SnsWebClipItemPB other = (SnsWebClipItemPB)obj;
            // Compares the four strings in the same order that hashCode combines them.
            return equals(title, other.title) && equals(desc, other.desc) && equals(url, other.url) && equals(imgurl, other.imgurl);
        }
    }

    @Override
    public int hashCode()
    {
        int result = hashCode;
        if(result == 0)
        {
            // Example: title "a" (hash 97) with everything else null gives ((97*37)*37)*37 =
            // 4913341. All four null gives 0, which is never cached.
            result = title != null ? title.hashCode() : 0;
            result = result * 37 + (desc != null ? desc.hashCode() : 0);
            result = result * 37 + (url != null ? url.hashCode() : 0);
            result = result * 37 + (imgurl != null ? imgurl.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<SnsWebClipItemPB>
    {

        public String title;
        public String desc;
        public String url;
        public String imgurl;

        public Builder title(String title)
        {
            this.title = title;
            return this;
        }

        public Builder desc(String desc)
        {
            this.desc = desc;
            return this;
        }

        public Builder url(String url)
        {
            this.url = url;
            return this;
        }

        public Builder imgurl(String imgurl)
        {
            this.imgurl = imgurl;
            return this;
        }

        @Override
        public SnsWebClipItemPB build()
        {
            // There is no required-field check because every field is optional, so the builder
            // goes straight to the private constructor.
            return new SnsWebClipItemPB(this);
        }

        public Builder()
        {
        }

        public Builder(SnsWebClipItemPB message)
        {
            // A null message leaves an empty builder. Otherwise the four strings are taken over as
            // they are.
            super(message);
            if(message == null)
            {
                return;
            } else
            {
                title = message.title;
                desc = message.desc;
                url = message.url;
                imgurl = message.imgurl;
                return;
            }
        }
    }


}
