/*
 * Wire protobuf message carrying a required INT32 ret, a repeated list of OfficialProfilePB
 * results and an optional INT32 lastpage. The Builder collects the three values. build() checks
 * that ret is set before the private constructor stores them, taking the list through
 * immutableCopyOf. equals and hashCode cover all three fields in order, and the hash is cached
 * once it comes out nonzero.
 */
package com.selvevik.javaserver.offudbsub.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class SearchOfficialResponse extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Fallbacks for readers. The constructor leaves ret and lastpage null rather than applying
     * these when they are unset.
     */
    public static final Integer DEFAULT_RET = 0;
    public static final List<OfficialProfilePB> DEFAULT_PROFILES = Collections.emptyList();
    public static final Integer DEFAULT_LASTPAGE = 0;

    /**
     * 返回码
     */
    @ProtoField(tag = 1, label = REQUIRED, type = INT32)
    public final Integer ret;

    /**
     * 搜索到的官方账号
     */
    @ProtoField(tag = 2, label = REPEATED, messageType = OfficialProfilePB.class)
    public final List<OfficialProfilePB> profiles;

    @ProtoField(tag = 3, type = INT32)
    public final Integer lastpage;

    public SearchOfficialResponse(Integer ret, List<OfficialProfilePB> profiles, Integer lastpage) {
        this.ret = ret;
        this.profiles = immutableCopyOf(profiles);
        this.lastpage = lastpage;
    }

    private SearchOfficialResponse(Builder builder) {
        this(builder.ret, builder.profiles, builder.lastpage);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        return (o == this) || (o instanceof SearchOfficialResponse)
                && equals(ret, ((SearchOfficialResponse) o).ret)
                && equals(profiles, ((SearchOfficialResponse) o).profiles)
                && equals(lastpage, ((SearchOfficialResponse) o).lastpage);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = ret != null ? ret.hashCode() : 0;
            // A null list contributes 1, like an empty one. For example, ret 0, an empty profiles
            // list and lastpage null give 0, then 0*37+1 = 1, then 1*37+0 = 37.
            result = result * 37 + (profiles != null ? profiles.hashCode() : 1);
            result = result * 37 + (lastpage != null ? lastpage.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<SearchOfficialResponse> {

        public Integer ret;
        public List<OfficialProfilePB> profiles;
        public Integer lastpage;

        public Builder() {
        }

        public Builder(SearchOfficialResponse message) {
            super(message);
            if (message == null) return;
            this.ret = message.ret;
            this.profiles = copyOf(message.profiles);
            this.lastpage = message.lastpage;
        }

        /**
         * 返回码
         */
        public Builder ret(Integer value) {
            this.ret = value;
            return this;
        }

        /**
         * 搜索到的官方账号
         */
        public Builder profiles(List<OfficialProfilePB> value) {
            // The incoming list passes checkForNulls and replaces any list set earlier. No setter
            // appends a single profile.
            this.profiles = checkForNulls(value);
            return this;
        }

        public Builder lastpage(Integer value) {
            this.lastpage = value;
            return this;
        }

        @Override
        public SearchOfficialResponse build() {
            // Rejects a builder whose ret was never set. profiles may be left unset, and lastpage
            // is optional.
            checkRequiredFields();
            return new SearchOfficialResponse(this);
        }
    }
}
