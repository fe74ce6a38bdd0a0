/*
 * Immutable protocol-buffer message for one advertisement: a required id, introduction text and
 * image type, an optional button label, a repeated list of picture URLs, and optional separate
 * link URLs for iOS and Android. The constructor stores the picture list through immutableCopyOf.
 * Builder checks the list for null entries in its setter and checks for missing required fields in
 * build(). equals and hashCode cover all seven fields, and the list is compared element by element
 * in order.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class SomanewsAdInfoPB extends Message
{
    public static final Long DEFAULT_AD_ID = Long.valueOf(0L);
      
    public static final String DEFAULT_AD_INTRODUCTION = "";
      
    public static final String DEFAULT_BUTTON_TEXT = "";
      
    public static final Integer DEFAULT_IMAGE_TYPE = Integer.valueOf(0);
      
    /**
     * The empty list is the default for pic_urls; Collections.emptyList() is a shared,
     * unmodifiable instance.
     */
    public static final List<String> DEFAULT_PIC_URLS = Collections.emptyList();
      
    public static final String DEFAULT_IOS_LINK_URL = "";
      
    public static final String DEFAULT_ANDROID_LINK_URL = "";
      
    private static final long serialVersionUID = 0L;
      
    /**
     * ad_id, ad_introduction and image_type are REQUIRED, so build() throws when any of them is
     * null; the public constructor does not check them.
     */
    @ProtoField(label=Message.Label.REQUIRED, type=Message.Datatype.INT64, tag=1)
    public final Long ad_id;
      
    @ProtoField(label=Message.Label.REQUIRED, type=Message.Datatype.STRING, tag=2)
    public final String ad_introduction;
      
    @ProtoField(type=Message.Datatype.STRING, tag=3)
    public final String button_text;
      
    @ProtoField(label=Message.Label.REQUIRED, type=Message.Datatype.INT32, tag=4)
    public final Integer image_type;
      
    /**
     * Repeated field: each list element is written as its own tag-5 entry, in list order.
     */
    @ProtoField(label=Message.Label.REPEATED, type=Message.Datatype.STRING, tag=5)
    public final List<String> pic_urls;
      
    @ProtoField(type=Message.Datatype.STRING, tag=6)
    public final String ios_link_url;
      
    @ProtoField(type=Message.Datatype.STRING, tag=7)
    public final String android_link_url;
    
    public SomanewsAdInfoPB(Long ad_id, String ad_introduction, String button_text, Integer image_type, List<String> pic_urls, String ios_link_url, String android_link_url)
    {
      this.ad_id = ad_id;
      this.ad_introduction = ad_introduction;
      this.button_text = button_text;
      this.image_type = image_type;
      // Stored through immutableCopyOf, so later changes to the passed-in list do not reach this
      // message.
      this.pic_urls = immutableCopyOf(pic_urls);
      this.ios_link_url = ios_link_url;
      this.android_link_url = android_link_url;
    }
    
    private SomanewsAdInfoPB(Builder builder)
    {
      this(builder.ad_id, builder.ad_introduction, builder.button_text, builder.image_type, builder.pic_urls, builder.ios_link_url, builder.android_link_url);
      setBuilder(builder);
    }
    
    @Override
    public boolean equals(Object other)
    {
      if (other == this) {
        return true;
      }
      if (!(other instanceof SomanewsAdInfoPB)) {
        return false;
      }
      SomanewsAdInfoPB that = (SomanewsAdInfoPB)other;
      // List equality is by order and content, so [a, b] and [b, a] are not equal.
      return (equals(this.ad_id, that.ad_id)) && (equals(this.ad_introduction, that.ad_introduction)) && (equals(this.button_text, that.button_text)) && (equals(this.image_type, that.image_type)) && (equals(this.pic_urls, that.pic_urls)) && (equals(this.ios_link_url, that.ios_link_url)) && (equals(this.android_link_url, that.android_link_url));
    }
    
    @Override
    public int hashCode()
    {
      int result = this.hashCode;
      if (result == 0)
      {
        // The hash is cached in the inherited field and recomputed while it is 0; each of the
        // seven steps multiplies by 37 before adding the next field's hash.
        result = (this.ad_id != null ? this.ad_id.hashCode() : 0);
        result = result * 37 + (this.ad_introduction != null ? this.ad_introduction.hashCode() : 0);
        result = result * 37 + (this.button_text != null ? this.button_text.hashCode() : 0);
        result = result * 37 + (this.image_type != null ? this.image_type.hashCode() : 0);
        // repeated fields count as 1 when absent
        result = result * 37 + (this.pic_urls != null ? this.pic_urls.hashCode() : 1);
        result = result * 37 + (this.ios_link_url != null ? this.ios_link_url.hashCode() : 0);
        result = result * 37 + (this.android_link_url != null ? this.android_link_url.hashCode() : 0);
        this.hashCode = result;
      }
      return result;
    }
    
    public static final class Builder
      extends Message.Builder<SomanewsAdInfoPB>
    {
      public Long ad_id;
      public String ad_introduction;
      public String button_text;
      public Integer image_type;
      public List<String> pic_urls;
      public String ios_link_url;
      public String android_link_url;
      
      public Builder() {}
      
      public Builder(SomanewsAdInfoPB message)
      {
        super(message);
        if (message == null) {
          return;
        }
        this.ad_id = message.ad_id;
        this.ad_introduction = message.ad_introduction;
        this.button_text = message.button_text;
        this.image_type = message.image_type;
        // copyOf gives the builder a list of its own instead of sharing the source message's
        // field.
        this.pic_urls = SomanewsAdInfoPB.copyOf(message.pic_urls);
        this.ios_link_url = message.ios_link_url;
        this.android_link_url = message.android_link_url;
      }
      
      public Builder ad_id(Long ad_id)
      {
        this.ad_id = ad_id;
        return this;
      }
      
      public Builder ad_introduction(String ad_introduction)
      {
        this.ad_introduction = ad_introduction;
        return this;
      }
      
      public Builder button_text(String button_text)
      {
        this.button_text = button_text;
        return this;
      }
      
      public Builder image_type(Integer image_type)
      {
        this.image_type = image_type;
        return this;
      }
      
      public Builder pic_urls(List<String> pic_urls)
      {
        // checkForNulls screens the list for null elements; assigning the public pic_urls field
        // directly skips that check.
        this.pic_urls = checkForNulls(pic_urls);
        return this;
      }
      
      public Builder ios_link_url(String ios_link_url)
      {
        this.ios_link_url = ios_link_url;
        return this;
      }
      
      public Builder android_link_url(String android_link_url)
      {
        this.android_link_url = android_link_url;
        return this;
      }
      
      @Override
      public SomanewsAdInfoPB build()
      {
        // Fails before construction when a required field is null, so the private constructor
        // never receives a Builder missing ad_id, ad_introduction or image_type.
        checkRequiredFields();
        return new SomanewsAdInfoPB(this);
      }
    }
}
