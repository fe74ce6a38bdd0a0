/*
 * Reply message holding a required int32 ret, an optional uint32 operation_type and two repeated
 * lists: SomaNewsItemPB entries under tag 3 and SomanewsAdInfoPB entries under tag 4. Builder
 * setters screen each list with checkForNulls, and build() enforces the required ret. The private
 * constructor then stores both lists through immutableCopyOf.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetSomaNewsResponse extends Message {

    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_RET = Integer.valueOf(0);

    public static final Integer DEFAULT_OPERATION_TYPE = Integer.valueOf(0);

    /**
     * These are empty-list defaults for the repeated fields; the constructor passes lists straight
     * to immutableCopyOf without using them.
     */
    public static final List<SomaNewsItemPB> DEFAULT_NEWS = Collections.emptyList();

    public static final List<SomanewsAdInfoPB> DEFAULT_ADS = Collections.emptyList();

    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
    public final Integer ret;

    /**
     * This field is optional here, although the matching request field is required, so a reply may
     * carry a null operation_type.
     */
    @ProtoField(tag = 2, type = Datatype.UINT32)
    public final Integer operation_type;

    /**
     * 新闻列表
     */
    @ProtoField(label = Label.REPEATED, tag = 3, messageType = SomaNewsItemPB.class)
    public final List<SomaNewsItemPB> news;

    @ProtoField(label = Label.REPEATED, tag = 4, messageType = SomanewsAdInfoPB.class)
    public final List<SomanewsAdInfoPB> ads;

    public GetSomaNewsResponse(Integer ret, Integer operation_type, List<SomaNewsItemPB> news,
            List<SomanewsAdInfoPB> ads) {
        this.ret = ret;
        this.operation_type = operation_type;
        this.news = immutableCopyOf(news);
        this.ads = immutableCopyOf(ads);
    }

    private GetSomaNewsResponse(Builder builder) {
        this(builder.ret, builder.operation_type, builder.news, builder.ads);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetSomaNewsResponse)) {
            return false;
        }
        GetSomaNewsResponse other = (GetSomaNewsResponse) obj;
        return equals(ret, other.ret) && equals(operation_type, other.operation_type) && equals(news, other.news)
                && equals(ads, other.ads);
    }

    @Override
    public int hashCode() {
        // Null lists add 1 and null scalars add 0. Example: ret 0, operation_type 3, an empty news
        // list and an empty ads list give 0, then 3, then 3*37+1=112, then 112*37+1=4145.
        int result = hashCode;
        if (result == 0) {
            result = ret != null ? ret.hashCode() : 0;
            result = result * 37 + (operation_type != null ? operation_type.hashCode() : 0);
            result = result * 37 + (news != null ? news.hashCode() : 1);
            result = result * 37 + (ads != null ? ads.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetSomaNewsResponse> {

        public Integer ret;

        public Integer operation_type;

        public List<SomaNewsItemPB> news;

        public List<SomanewsAdInfoPB> ads;

        public Builder() {
        }

        /**
         * The lists pass through copyOf and the scalars are assigned directly; a null message
         * leaves the builder empty.
         */
        public Builder(GetSomaNewsResponse message) {
            super(message);
            if (message == null) {
                return;
            }
            this.ret = message.ret;
            this.operation_type = message.operation_type;
            this.news = copyOf(message.news);
            this.ads = copyOf(message.ads);
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public Builder operation_type(Integer operation_type) {
            this.operation_type = operation_type;
            return this;
        }

        /**
         * 新闻列表
         */
        public Builder news(List<SomaNewsItemPB> news) {
            this.news = checkForNulls(news);
            return this;
        }

        public Builder ads(List<SomanewsAdInfoPB> ads) {
            this.ads = checkForNulls(ads);
            return this;
        }

        @Override
        public GetSomaNewsResponse build() {
            // Only ret is REQUIRED here, so a build with no lists and no operation_type still
            // succeeds.
            checkRequiredFields();
            return new GetSomaNewsResponse(this);
        }
    }
}
