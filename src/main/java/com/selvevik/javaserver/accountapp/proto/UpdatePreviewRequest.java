/*
 * Defines a Wire protobuf message carrying a required user id, a required boolean preview flag and
 * an optional MobRequestBase, plus a Builder to assemble it. Callers set fields through the
 * Builder's chained setters and call build(), which rejects a message whose uid or preview is
 * unset and then hands the builder to the private constructor. The public constructor takes values
 * directly and skips that check. equals compares all three fields, and hashCode hashes them and
 * caches the result in the inherited hashCode field.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class UpdatePreviewRequest extends Message {
    private static final long serialVersionUID = 0;
    public static final Long DEFAULT_UID = 0L;
    public static final Boolean DEFAULT_PREVIEW = false;
    /**
     * Tag 1 carries no label, so it is optional and may stay null, unlike tags 2 and 3.
     */
    @ProtoField(
        tag = 1
    )
    public final MobRequestBase baseinfo;
    @ProtoField(
        label = Message.Label.REQUIRED,
        tag = 2,
        type = Message.Datatype.UINT64
    )
    public final Long uid;
    @ProtoField(
        label = Message.Label.REQUIRED,
        tag = 3,
        type = Message.Datatype.BOOL
    )
    public final Boolean preview;

    /**
     * Stores the arguments as given, nulls included; only build() enforces the required labels.
     */
    public UpdatePreviewRequest(MobRequestBase baseinfo, Long uid, Boolean preview) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.preview = preview;
    }

    private UpdatePreviewRequest(UpdatePreviewRequest.Builder builder) {
        this(builder.baseinfo, builder.uid, builder.preview);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof UpdatePreviewRequest)) {
            return false;
        } else {
            UpdatePreviewRequest o = (UpdatePreviewRequest)other;
            return this.equals(this.baseinfo, o.baseinfo) && this.equals(this.uid, o.uid) && this.equals(this.preview, o.preview);
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        // A cached 0 also means not yet computed, so a message whose hash really is 0 is
        // recomputed on every call.
        if(result == 0) {
            result = this.baseinfo != null?this.baseinfo.hashCode():0;
            // Example: with baseinfo null, uid 5 and preview true, the result goes 0, then
            // 0*37+5=5, then 5*37+1231=1416, since Boolean.TRUE hashes to 1231.
            result = result * 37 + (this.uid != null?this.uid.hashCode():0);
            result = result * 37 + (this.preview != null?this.preview.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<UpdatePreviewRequest> {
        public MobRequestBase baseinfo;
        public Long uid;
        public Boolean preview;

        public Builder() {
        }

        public Builder(UpdatePreviewRequest message) {
            super(message);
            if(message != null) {
                this.baseinfo = message.baseinfo;
                this.uid = message.uid;
                this.preview = message.preview;
            }

        }

        public UpdatePreviewRequest.Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public UpdatePreviewRequest.Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public UpdatePreviewRequest.Builder preview(Boolean preview) {
            this.preview = preview;
            return this;
        }

        public UpdatePreviewRequest build() {
            // Throws if uid or preview is still null; baseinfo may be left unset.
            this.checkRequiredFields();
            return new UpdatePreviewRequest(this);
        }
    }
}
