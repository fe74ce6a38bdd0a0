/*
 * Carries an upload of customized sticker entries for one user. It has optional request base info
 * at tag 1, a required unsigned 64-bit uid at tag 2, and a repeated list of customize entries at
 * tag 3. Values enter through the nested Builder, whose build() checks uid before the private
 * constructor copies the fields and records the builder. equals and a cached hashCode cover all
 * three fields.
 */
package com.selvevik.javaserver.compsticker.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * 上传贴图组含customize request
 */
public final class UploadStickerCustomizeRequest extends Message {
    /**
     * baseinfo is optional, so a built request may carry null here. Only uid is checked by
     * build().
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.UINT64)
    public final Long uid;

    @ProtoField(label = Label.REPEATED, messageType = StickerCustomizePB.class, tag = 3)
    public final List<StickerCustomizePB> stickerCustomize;

    public static final Long DEFAULT_UID = 0L;

    /** 数组属性，需要用Collections.emptyList()进行设置空 **/
    public static final List<StickerCustomizePB> DEFAULT_STICKERCUSTOMIZE = Collections.emptyList();

    private static final long serialVersionUID = 0L;

	public UploadStickerCustomizeRequest(MobRequestBase baseinfo, Long uid, List<StickerCustomizePB> stickerCustomize) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		// The list is kept as an unmodifiable copy, so later changes to the caller's list do not
		// alter this request.
		this.stickerCustomize = immutableCopyOf(stickerCustomize);
	}

    private UploadStickerCustomizeRequest(Builder builder) {
	  this(builder.baseinfo, builder.uid, builder.stickerCustomize);
	  setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
		if (other == this) {
		  return true;
		}
		if (!(other instanceof UploadStickerCustomizeRequest)) {
		  return false;
		}
		UploadStickerCustomizeRequest o = (UploadStickerCustomizeRequest) other;
		return equals(baseinfo, o.baseinfo)
            && equals(uid, o.uid)
            && equals(stickerCustomize, o.stickerCustomize);
    }

    @Override
    public int hashCode() {
    	int result = hashCode;
	    if (result == 0) {
	      result =  baseinfo != null ? baseinfo.hashCode() : 0;
	      result = result * 37 + (uid != null ? uid.hashCode() : 0);
	      // A null list adds 1, not 0. Example: null baseinfo, uid=5 and an empty list gives 0,
	      // then 0*37+5=5, then 5*37+1=186.
	      result = result * 37 + (stickerCustomize != null ? stickerCustomize.hashCode() : 1);
	      hashCode = result;
	    }
	    return result;
    }

	public static final class Builder extends Message.Builder<UploadStickerCustomizeRequest> {
	    public MobRequestBase baseinfo;
	    public Long uid;
	    public List<StickerCustomizePB> stickerCustomize;

	    public Builder() {
	    }

	    public Builder(UploadStickerCustomizeRequest message) {
		  super(message);
		  if (message == null) {
		    return;
		  }
		  this.baseinfo=message.baseinfo;
		  this.uid=message.uid;
		  this.stickerCustomize=copyOf(message.stickerCustomize);
	    }

	    public Builder baseinfo(MobRequestBase baseinfo) {
	        this.baseinfo=baseinfo;
	        return this;
	    }

	    public Builder uid(Long uid) {
	        this.uid=uid;
	        return this;
	    }

	    public Builder stickerCustomize(List<StickerCustomizePB> stickerCustomize) {
	        // checkForNulls rejects a list with a null element before it is stored.
	        this.stickerCustomize=checkForNulls(stickerCustomize);
	        return this;
	    }

	    @Override
	    public UploadStickerCustomizeRequest build() {
	      // This throws IllegalStateException if uid was never set, since tag 2 is REQUIRED.
	      checkRequiredFields();
	      return new UploadStickerCustomizeRequest(this);
	    }
 	}
}
