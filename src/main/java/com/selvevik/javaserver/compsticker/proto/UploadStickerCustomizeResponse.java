/*
 * Carries the reply to a customized-sticker upload, made of a required result code and a required
 * success flag. The nested Builder collects both values, and build() enforces that neither is null
 * before the private constructor stores them and records the builder. equals compares the two
 * fields, and hashCode caches their combined hash.
 */
package com.selvevik.javaserver.compsticker.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 上传贴图组含customize response
 */
public final class UploadStickerCustomizeResponse extends Message {

  public static final Integer DEFAULT_RET = 0;
  public static final Boolean DEFAULT_UPLOADSUCCESS = false;

    /**
     * Both tags are REQUIRED, so build() fails unless ret and uploadSuccess are both set. Neither
     * DEFAULT_ constant is applied for the caller.
     */
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.UINT32)
    public final Integer ret;

    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.BOOL)
    public final Boolean uploadSuccess;

    private static final long serialVersionUID = 0L;

    public UploadStickerCustomizeResponse(Integer ret, Boolean uploadSuccess) {
		this.ret = ret;
		this.uploadSuccess = uploadSuccess;
	}

    private UploadStickerCustomizeResponse(Builder builder) {
	  this(builder.ret, builder.uploadSuccess);
	  setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
		if (other == this) {
		  return true;
		}
		if (!(other instanceof UploadStickerCustomizeResponse)) {
		  return false;
		}
		UploadStickerCustomizeResponse o = (UploadStickerCustomizeResponse) other;
		return equals(ret, o.ret)
            && equals(uploadSuccess, o.uploadSuccess);
    }

    @Override
    public int hashCode() {
    	int result = hashCode;
	    if (result == 0) {
	      result = ret != null ? ret.hashCode() : 0;
	      // Example: ret=0 and uploadSuccess=false gives 0, then 0*37+1237=1237, because
	      // Boolean.FALSE hashes to 1237. The value is cached after the first call.
	      result = result * 37 + (uploadSuccess != null ? uploadSuccess.hashCode() : 0);
	      hashCode = result;
	    }
	    return result;
    }

	public static final class Builder extends Message.Builder<UploadStickerCustomizeResponse> {
	    public Integer ret;
	    public Boolean uploadSuccess;

	    public Builder() {
	    }

	    public Builder(UploadStickerCustomizeResponse message) {
		  super(message);
		  if (message == null) {
		    return;
		  }
		  this.ret=message.ret;
		  this.uploadSuccess=message.uploadSuccess;
	    }

	    public Builder ret(Integer ret) {
	        this.ret=ret;
	        return this;
	    }

	    public Builder uploadSuccess(Boolean uploadSuccess) {
	        this.uploadSuccess=uploadSuccess;
	        return this;
	    }

	    @Override
	    public UploadStickerCustomizeResponse build() {
	      // This throws IllegalStateException naming whichever of ret or uploadSuccess is still
	      // null.
	      checkRequiredFields();
	      return new UploadStickerCustomizeResponse(this);
	    }
 	}
}
