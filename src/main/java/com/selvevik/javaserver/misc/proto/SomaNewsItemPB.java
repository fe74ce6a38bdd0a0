/*
 * Immutable protocol-buffer message for one news entry: title and news_id are required strings,
 * and the other eight fields (image URL, description, link, creation time, image display type,
 * headline flag, news type, video length) are optional. Builder collects values through chained
 * setters, and its build() rejects a message missing a required field, while the public
 * constructor takes all ten values as given with no check. Unset fields stay null rather than
 * taking the DEFAULT_ values, and equals and hashCode cover all ten fields in declaration order.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SomaNewsItemPB extends Message
{
    /**
     * These are the proto values for unset fields; nothing here assigns them, so an unset field
     * reads as null and the caller has to substitute the matching constant.
     */
    public static final String DEFAULT_TITLE = "";
      
    public static final String DEFAULT_NEWS_ID = "";
      
    public static final String DEFAULT_IMGURL = "";
      
    public static final String DEFAULT_DESC = "";
      
    public static final String DEFAULT_URL = "";
      
    public static final Long DEFAULT_CREATED_TIME = Long.valueOf(0L);
      
    public static final Integer DEFAULT_IMG_SHOW_TYPE = Integer.valueOf(0);
      
    public static final Boolean DEFAULT_ISHEADLINE = Boolean.valueOf(false);
      
    public static final Integer DEFAULT_NEWS_TYPE = Integer.valueOf(0);
      
    public static final Integer DEFAULT_VIDEO_LEN = Integer.valueOf(0);
      
    private static final long serialVersionUID = 0L;
      
    /**
     * Required on the wire: build() refuses a Builder whose title is null, but the public
     * constructor accepts null.
     */
    @ProtoField(label=Message.Label.REQUIRED, type=Message.Datatype.STRING, tag=1)
    public final String title;
      
    @ProtoField(label=Message.Label.REQUIRED, type=Message.Datatype.STRING, tag=2)
    public final String news_id;
      
    @ProtoField(type=Message.Datatype.STRING, tag=3)
    public final String imgurl;
      
    @ProtoField(type=Message.Datatype.STRING, tag=4)
    public final String desc;
      
    @ProtoField(type=Message.Datatype.STRING, tag=5)
    public final String url;
      
    /**
     * A UINT64 is carried in a signed Long, so values above Long.MAX_VALUE read back as negative
     * numbers in Java.
     */
    @ProtoField(type=Message.Datatype.UINT64, tag=6)
    public final Long created_time;
      
    /**
     * A UINT32 is held in a signed Integer, so values above Integer.MAX_VALUE read as negative.
     */
    @ProtoField(type=Message.Datatype.UINT32, tag=7)
    public final Integer img_show_type;
      
    @ProtoField(type=Message.Datatype.BOOL, tag=8)
    public final Boolean isheadline;
      
    @ProtoField(type=Message.Datatype.INT32, tag=9)
    public final Integer news_type;
      
    @ProtoField(type=Message.Datatype.INT32, tag=10)
    public final Integer video_len;
    
    public SomaNewsItemPB(String title, String news_id, String imgurl, String desc, String url, Long created_time, Integer img_show_type, Boolean isheadline, Integer news_type, Integer video_len)
    {
      this.title = title;
      this.news_id = news_id;
      this.imgurl = imgurl;
      this.desc = desc;
      this.url = url;
      this.created_time = created_time;
      this.img_show_type = img_show_type;
      this.isheadline = isheadline;
      this.news_type = news_type;
      this.video_len = video_len;
    }
    
    private SomaNewsItemPB(Builder builder)
    {
      // Copies every builder field in order; a field added to the message must also be added here,
      // to the public constructor, to equals, to hashCode and to both Builder constructors.
      this(builder.title, builder.news_id, builder.imgurl, builder.desc, builder.url, builder.created_time, builder.img_show_type, builder.isheadline, builder.news_type, builder.video_len);
      setBuilder(builder);
    }
    
    @Override
    public boolean equals(Object other)
    {
      if (other == this) {
        return true;
      }
      if (!(other instanceof SomaNewsItemPB)) {
        return false;
      }
      SomaNewsItemPB that = (SomaNewsItemPB)other;
      return (equals(this.title, that.title)) && (equals(this.news_id, that.news_id)) && (equals(this.imgurl, that.imgurl)) && (equals(this.desc, that.desc)) && (equals(this.url, that.url)) && (equals(this.created_time, that.created_time)) && (equals(this.img_show_type, that.img_show_type)) && (equals(this.isheadline, that.isheadline)) && (equals(this.news_type, that.news_type)) && (equals(this.video_len, that.video_len));
    }
    
    @Override
    public int hashCode()
    {
      // The hash is cached in the inherited slot and recomputed while it is 0. Each step
      // multiplies by 37 and adds the next field's hash, with null counting as 0, so with only
      // title "a" set (hash 97) the result is 97 * 37^9, wrapped to 32 bits.
      int result = this.hashCode;
      if (result == 0)
      {
        result = (this.title != null ? this.title.hashCode() : 0);
        result = result * 37 + (this.news_id != null ? this.news_id.hashCode() : 0);
        result = result * 37 + (this.imgurl != null ? this.imgurl.hashCode() : 0);
        result = result * 37 + (this.desc != null ? this.desc.hashCode() : 0);
        result = result * 37 + (this.url != null ? this.url.hashCode() : 0);
        result = result * 37 + (this.created_time != null ? this.created_time.hashCode() : 0);
        result = result * 37 + (this.img_show_type != null ? this.img_show_type.hashCode() : 0);
        result = result * 37 + (this.isheadline != null ? this.isheadline.hashCode() : 0);
        result = result * 37 + (this.news_type != null ? this.news_type.hashCode() : 0);
        result = result * 37 + (this.video_len != null ? this.video_len.hashCode() : 0);
        this.hashCode = result;
      }
      return result;
    }
    
    public static final class Builder
      extends Message.Builder<SomaNewsItemPB>
    {
      public String title;
      public String news_id;
      public String imgurl;
      public String desc;
      public String url;
      /**
       * Builder fields are public, so they can be assigned directly instead of through the
       * setters; build() reads them either way.
       */
      public Long created_time;
      public Integer img_show_type;
      public Boolean isheadline;
      public Integer news_type;
      public Integer video_len;
      
      public Builder() {}
      
      public Builder(SomaNewsItemPB message)
      {
        super(message);
        // A null source leaves all fields null, as the no-argument constructor does.
        if (message == null) {
          return;
        }
        this.title = message.title;
        this.news_id = message.news_id;
        this.imgurl = message.imgurl;
        this.desc = message.desc;
        this.url = message.url;
        this.created_time = message.created_time;
        this.img_show_type = message.img_show_type;
        this.isheadline = message.isheadline;
        this.news_type = message.news_type;
        this.video_len = message.video_len;
      }
      
      public Builder title(String title)
      {
        this.title = title;
        return this;
      }
      
      public Builder news_id(String news_id)
      {
        this.news_id = news_id;
        return this;
      }
      
      public Builder imgurl(String imgurl)
      {
        this.imgurl = imgurl;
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
      
      public Builder created_time(Long created_time)
      {
        this.created_time = created_time;
        return this;
      }
      
      public Builder img_show_type(Integer img_show_type)
      {
        this.img_show_type = img_show_type;
        return this;
      }
      
      /**
       * The flag is a boxed Boolean, so passing null clears it instead of setting false.
       */
      public Builder isheadline(Boolean isheadline)
      {
        this.isheadline = isheadline;
        return this;
      }
      
      public Builder news_type(Integer news_type)
      {
        this.news_type = news_type;
        return this;
      }
      
      public Builder video_len(Integer video_len)
      {
        this.video_len = video_len;
        return this;
      }
      
      @Override
      public SomaNewsItemPB build()
      {
        // Throws when title or news_id is null, so a message made by build() always carries both.
        checkRequiredFields();
        return new SomaNewsItemPB(this);
      }
    }
}
