/*
 * Immutable Wire protobuf response holding a required result code, two optional titles, and three
 * repeated lists of GameCenterAdInfoPB entries named top, middle and bottom. The constructor
 * stores the results of immutableCopyOf rather than the lists it was given. The Builder's copy
 * constructor takes the lists back through copyOf. The Builder's list setters pass each list
 * through checkForNulls. build() checks ret before the private constructor assembles the message.
 * Equality compares all six fields, and the hash is cached.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetBoxGameCenterInfoResponse extends Message {

    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_RET = 0;
    public static final String DEFAULT_TOP_TITLE = "";
    /**
     * These empty default lists are only declared here. The constructor never assigns them, so
     * every list field holds whatever immutableCopyOf returns for the supplied value.
     */
    public static final List<GameCenterAdInfoPB> DEFAULT_TOP = Collections.emptyList();
    public static final List<GameCenterAdInfoPB> DEFAULT_MIDDLE = Collections.emptyList();
    public static final String DEFAULT_BOTTOM_TITLE = "";
    public static final List<GameCenterAdInfoPB> DEFAULT_BOTTOM = Collections.emptyList();

    @ProtoField(label = Label.REQUIRED, type = Datatype.INT32, tag = 1)
    public final Integer ret;

    @ProtoField(type = Datatype.STRING, tag = 2)
    public final String top_title;

    /**
     * Each repeated entry is encoded with GameCenterAdInfoPB's own layout. Protobuf keeps repeated
     * elements in list order, so the order of top is the order sent.
     */
    @ProtoField(label = Label.REPEATED, tag = 3, messageType = GameCenterAdInfoPB.class)
    public final List<GameCenterAdInfoPB> top;

    @ProtoField(label = Label.REPEATED, tag = 4, messageType = GameCenterAdInfoPB.class)
    public final List<GameCenterAdInfoPB> middle;

    @ProtoField(type = Datatype.STRING, tag = 5)
    public final String bottom_title;

    @ProtoField(label = Label.REPEATED, tag = 6, messageType = GameCenterAdInfoPB.class)
    public final List<GameCenterAdInfoPB> bottom;

    public GetBoxGameCenterInfoResponse(Integer ret, String top_title,
            List<GameCenterAdInfoPB> top, List<GameCenterAdInfoPB> middle, String bottom_title,
            List<GameCenterAdInfoPB> bottom) {
        this.ret = ret;
        this.top_title = top_title;
        this.top = immutableCopyOf(top);
        this.middle = immutableCopyOf(middle);
        this.bottom_title = bottom_title;
        this.bottom = immutableCopyOf(bottom);
    }

    private GetBoxGameCenterInfoResponse(Builder builder) {
        this(builder.ret, builder.top_title, builder.top, builder.middle, builder.bottom_title,
                builder.bottom);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GetBoxGameCenterInfoResponse)) return false;
        GetBoxGameCenterInfoResponse other = (GetBoxGameCenterInfoResponse) o;
        return equals(ret, other.ret)
                && equals(top_title, other.top_title)
                && equals(top, other.top)
                && equals(middle, other.middle)
                && equals(bottom_title, other.bottom_title)
                && equals(bottom, other.bottom);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // A null list adds 1 while a null scalar adds 0, so the two kinds of empty field feed
        // different values into the hash. Example with ret 0 and everything else null: 0, then 0,
        // then 0*37+1=1, then 1*37+1=38, then 38*37+0=1406, then 1406*37+1=52023.
        if (result == 0) {
            result = ret != null ? ret.hashCode() : 0;
            result = result * 37 + (top_title != null ? top_title.hashCode() : 0);
            result = result * 37 + (top != null ? top.hashCode() : 1);
            result = result * 37 + (middle != null ? middle.hashCode() : 1);
            result = result * 37 + (bottom_title != null ? bottom_title.hashCode() : 0);
            result = result * 37 + (bottom != null ? bottom.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetBoxGameCenterInfoResponse> {

        public Integer ret;

        public String top_title;

        public List<GameCenterAdInfoPB> top;

        public List<GameCenterAdInfoPB> middle;

        public String bottom_title;

        public List<GameCenterAdInfoPB> bottom;

        public Builder() {
        }

        public Builder(GetBoxGameCenterInfoResponse message) {
            super(message);
            if (message == null) return;
            this.ret = message.ret;
            this.top_title = message.top_title;
            // The lists go through copyOf while the scalar fields are assigned directly. The
            // message's own lists came from immutableCopyOf, and edits are made on the builder's
            // list.
            this.top = copyOf(message.top);
            this.middle = copyOf(message.middle);
            this.bottom_title = message.bottom_title;
            this.bottom = copyOf(message.bottom);
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public Builder top_title(String top_title) {
            this.top_title = top_title;
            return this;
        }

        public Builder top(List<GameCenterAdInfoPB> top) {
            // checkForNulls rejects a list that contains a null element as soon as it is set,
            // before build() runs. The same applies to middle and bottom.
            this.top = checkForNulls(top);
            return this;
        }

        public Builder middle(List<GameCenterAdInfoPB> middle) {
            this.middle = checkForNulls(middle);
            return this;
        }

        public Builder bottom_title(String bottom_title) {
            this.bottom_title = bottom_title;
            return this;
        }

        public Builder bottom(List<GameCenterAdInfoPB> bottom) {
            this.bottom = checkForNulls(bottom);
            return this;
        }

        @Override
        public GetBoxGameCenterInfoResponse build() {
            // Only ret is required. The titles and all three lists may be left unset.
            checkRequiredFields();
            return new GetBoxGameCenterInfoResponse(this);
        }
    }

}
