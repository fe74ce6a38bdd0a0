/*
 * A Wire protobuf message holding a required INT32 ret and two repeated lists: methods of strings
 * and notifydatas of byte strings. The field constructor stores both lists through
 * immutableCopyOf, and the Builder screens each list with checkForNulls when it is set. Nothing in
 * the type ties an entry of methods to an entry of notifydatas or forces the two lists to have
 * equal lengths. Any pairing by index is left to the code that fills and reads them.
 */
package com.selvevik.javaserver.imsync.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public final class LoadOffMsgListResponse extends Message {
    public static final Integer DEFAULT_RET = 0;
    public static final List<String> DEFAULT_METHODS = Collections.emptyList();
    public static final List<ByteString> DEFAULT_NOTIFYDATAS = Collections.emptyList();
    private static final long serialVersionUID = 0;
    @ProtoField(tag = 1, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer ret;
    @ProtoField(tag = 2, type = Message.Datatype.STRING, label = Message.Label.REPEATED)
    public final List<String> methods;
    /**
     * BYTES values are held as okio ByteString, which is an immutable byte sequence.
     */
    @ProtoField(tag = 3, type = Message.Datatype.BYTES, label = Message.Label.REPEATED)
    public final List<ByteString> notifydatas;

    public LoadOffMsgListResponse(Integer ret, List<String> methods, List<ByteString> notifydatas) {
        this.ret = ret;
        this.methods = immutableCopyOf(methods);
        this.notifydatas = immutableCopyOf(notifydatas);
    }

    private LoadOffMsgListResponse(Builder builder) {
        this(builder.ret, builder.methods, builder.notifydatas);
        setBuilder(builder);
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LoadOffMsgListResponse)) {
            return false;
        }
        LoadOffMsgListResponse o = (LoadOffMsgListResponse) obj;
        // List fields are compared element by element in order, so the same entries in a different
        // order make two messages unequal.
        if (!equals(this.ret, o.ret) || !equals(this.methods, o.methods) || !equals(this.notifydatas, o.notifydatas)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // Each null list contributes 1, not 0. Example: with ret 0 and both lists null, the result
        // is ((0*37)+1)*37+1 = 38. A zero result is recomputed on every call rather than cached.
        int hashCode = ((((this.ret != null ? this.ret.hashCode() : 0) * 37) + (this.methods != null ? this.methods.hashCode() : 1)) * 37) + (this.notifydatas != null ? this.notifydatas.hashCode() : 1);
        this.hashCode = hashCode;
        return hashCode;
    }

    public static final class Builder extends Message.Builder<LoadOffMsgListResponse> {
        public Integer ret;
        public List<String> methods;
        public List<ByteString> notifydatas;

        public Builder() {
        }

        public Builder(LoadOffMsgListResponse message) {
            super(message);
            if (message != null) {
                this.ret = message.ret;
                this.methods = LoadOffMsgListResponse.copyOf(message.methods);
                this.notifydatas = LoadOffMsgListResponse.copyOf(message.notifydatas);
            }
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public Builder methods(List<String> methods) {
            // checkForNulls screens the incoming list for null entries before it is kept.
            this.methods = checkForNulls(methods);
            return this;
        }

        public Builder notifydatas(List<ByteString> notifydatas) {
            // Screened the same way as methods, so a null ByteString element is caught at this
            // point.
            this.notifydatas = checkForNulls(notifydatas);
            return this;
        }

        /**
         * Only ret is REQUIRED, so both lists may be left unset when this is called.
         */
        public LoadOffMsgListResponse build() {
            checkRequiredFields();
            return new LoadOffMsgListResponse(this);
        }
    }
}
