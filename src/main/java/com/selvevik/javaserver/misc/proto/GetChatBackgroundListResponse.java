/*
 * Immutable Wire protobuf response holding a required result code, an optional version string, and
 * two repeated string lists named images and thumbs. The constructor stores the lists through
 * immutableCopyOf. The Builder's copy constructor takes them back through copyOf, and its list
 * setters screen each list with checkForNulls. build() checks ret before the private constructor
 * builds the message. Equality compares all four fields, and the hash is cached.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetChatBackgroundListResponse extends Message {

    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_RET = 0;
    public static final String DEFAULT_VERSION = "";
    /**
     * These empty lists are only declared. The constructor does not assign them, so the list
     * fields hold whatever immutableCopyOf returns for the supplied value.
     */
    public static final List<String> DEFAULT_IMAGES = Collections.emptyList();
    public static final List<String> DEFAULT_THUMBS = Collections.emptyList();

    @ProtoField(label = Label.REQUIRED, type = Datatype.INT32, tag = 1)
    public final Integer ret;

    @ProtoField(type = Datatype.STRING, tag = 2)
    public final String version;

    /**
     * Repeated strings keep their list order on the wire. Nothing in this class ties a position in
     * images to the same position in thumbs, or makes the two lists equal in length.
     */
    @ProtoField(label = Label.REPEATED, type = Datatype.STRING, tag = 3)
    public final List<String> images;

    @ProtoField(label = Label.REPEATED, type = Datatype.STRING, tag = 4)
    public final List<String> thumbs;

    public GetChatBackgroundListResponse(Integer ret, String version, List<String> images,
            List<String> thumbs) {
        this.ret = ret;
        this.version = version;
        this.images = immutableCopyOf(images);
        this.thumbs = immutableCopyOf(thumbs);
    }

    private GetChatBackgroundListResponse(Builder builder) {
        this(builder.ret, builder.version, builder.images, builder.thumbs);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GetChatBackgroundListResponse)) return false;
        GetChatBackgroundListResponse other = (GetChatBackgroundListResponse) o;
        return equals(ret, other.ret)
                && equals(version, other.version)
                && equals(images, other.images)
                && equals(thumbs, other.thumbs);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // A null list adds 1 where a null scalar adds 0. Example with ret 0 and the other fields
        // null: 0, then 0*37+0=0, then 0*37+1=1, then 1*37+1=38.
        if (result == 0) {
            result = ret != null ? ret.hashCode() : 0;
            result = result * 37 + (version != null ? version.hashCode() : 0);
            result = result * 37 + (images != null ? images.hashCode() : 1);
            result = result * 37 + (thumbs != null ? thumbs.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetChatBackgroundListResponse> {

        public Integer ret;

        public String version;

        public List<String> images;

        public List<String> thumbs;

        public Builder() {
        }

        public Builder(GetChatBackgroundListResponse message) {
            super(message);
            if (message == null) return;
            this.ret = message.ret;
            this.version = message.version;
            this.images = copyOf(message.images);
            this.thumbs = copyOf(message.thumbs);
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public Builder images(List<String> images) {
            // checkForNulls rejects a list holding a null element here, so the error appears at
            // the setter rather than at build().
            this.images = checkForNulls(images);
            return this;
        }

        public Builder thumbs(List<String> thumbs) {
            this.thumbs = checkForNulls(thumbs);
            return this;
        }

        @Override
        public GetChatBackgroundListResponse build() {
            // Only ret is required. version, images and thumbs may be left unset.
            checkRequiredFields();
            return new GetChatBackgroundListResponse(this);
        }
    }

}
