/*
 * Defines an immutable Wire protobuf request message that nests a MobRequestBase header and
 * carries a required unsigned 64-bit uid and an optional free-text extraInfo. Callers fill the
 * nested Builder, and build() checks that uid is set before copying all three fields into the
 * message. Equality and the cached hash delegate the header comparison to MobRequestBase's own
 * equals and hashCode.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class ListAnonymousInvestigationRequest extends Message {

    public static final Long DEFAULT_UID = 0L;
    public static final String DEFAULT_EXTRAINFO = "";

    private static final long serialVersionUID = 0L;
    /**
     * No type is given because the field holds a nested message. It is optional, so a request may
     * omit the header entirely.
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;
    /**
     * Only this field is REQUIRED. Its UINT64 value sits in a signed Long, so values of 2^63 or
     * more read as negative.
     */
    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.UINT64)
    public final Long uid;
    @ProtoField(tag = 3, type = Datatype.STRING)
    public final String extraInfo;

    public ListAnonymousInvestigationRequest(MobRequestBase baseinfo, Long uid, String extraInfo) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.extraInfo = extraInfo;
    }

    private ListAnonymousInvestigationRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.extraInfo);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ListAnonymousInvestigationRequest)) return false;
        ListAnonymousInvestigationRequest other = (ListAnonymousInvestigationRequest) o;
        return equals(baseinfo, other.baseinfo)
                && equals(uid, other.uid)
                && equals(extraInfo, other.extraInfo);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // The nested header's own hashCode seeds the result, so the hash can change only if
            // the header's hash changes.
            result = baseinfo != null ? baseinfo.hashCode() : 0;
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (extraInfo != null ? extraInfo.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ListAnonymousInvestigationRequest> {

        public MobRequestBase baseinfo;
        public Long uid;
        public String extraInfo;

        public Builder() {
        }

        public Builder(ListAnonymousInvestigationRequest message) {
            super(message);
            if (message == null) return;
            this.baseinfo = message.baseinfo;
            this.uid = message.uid;
            this.extraInfo = message.extraInfo;
        }

        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder extraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }

        @Override
        public ListAnonymousInvestigationRequest build() {
            // Only uid is checked, so a request with a null baseinfo and a null extraInfo still
            // builds.
            checkRequiredFields();
            return new ListAnonymousInvestigationRequest(this);
        }
    }
}
