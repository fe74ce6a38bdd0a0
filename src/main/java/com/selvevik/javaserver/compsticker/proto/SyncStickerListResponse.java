/*
 * Carries the reply to a sticker-group sync. It holds a required result code, two optional
 * unsigned 64-bit timestamps, and two repeated lists of sticker and customize entries, mapped to
 * protobuf tags 1 to 5 by Wire's ProtoField annotations. Callers fill the nested Builder, and
 * build() checks the required fields before the private constructor copies each value into final
 * fields and records the builder through setBuilder. equals compares all five fields, and hashCode
 * caches its result in the inherited hashCode field.
 */
package com.selvevik.javaserver.compsticker.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * 请求同步贴图组response
 */
public final class SyncStickerListResponse extends Message {

  /**
   * Neither constructor applies these DEFAULT_ constants, so a field left unset stays null in the
   * built message.
   */
  public static final Integer DEFAULT_RET = 0;
  public static final Long DEFAULT_SERVERSTICKERSYNCTIMESTAMP = 0L;
  public static final Long DEFAULT_SERVERCUSTOMIZESYNCTIMESTAMP = 0L;

    /**
     * Tag 1 is REQUIRED, so Builder.build() fails while ret is null. The public constructor does
     * no such check and will accept a null ret.
     */
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
    public final Integer ret;

    @ProtoField(tag = 2, type = Datatype.UINT64)
    public final Long serverStickerSyncTimestamp;

    @ProtoField(tag = 3, type = Datatype.UINT64)
    public final Long serverCustomizeSyncTimestamp;

    /**
     * Both repeated fields pass through immutableCopyOf in the constructor, so the message keeps
     * an unmodifiable copy and never shares the caller's list.
     */
    @ProtoField(label = Label.REPEATED, messageType = StickerPB.class, tag = 4)
    public final List<StickerPB> stickerList;

    @ProtoField(label = Label.REPEATED, messageType = StickerCustomizePB.class, tag = 5)
    public final List<StickerCustomizePB> stickerCustomizeList;

    private static final long serialVersionUID = 0L;

    public static final List<StickerPB> DEFAULT_STICKERLIST = Collections.emptyList();
    public static final List<StickerCustomizePB> DEFAULT_STICKERCUSTOMIZELIST = Collections.emptyList();

    public SyncStickerListResponse(Integer ret, Long serverStickerSyncTimestamp, Long serverCustomizeSyncTimestamp,
    						       List<StickerPB> stickerList, List<StickerCustomizePB> stickerCustomizeList) {
		this.ret = ret;
		this.serverStickerSyncTimestamp = serverStickerSyncTimestamp;
		this.serverCustomizeSyncTimestamp = serverCustomizeSyncTimestamp;
		this.stickerList = immutableCopyOf(stickerList);
		this.stickerCustomizeList = immutableCopyOf(stickerCustomizeList);
	}

    /**
     * This constructor is private, so build() is the only path that runs checkRequiredFields
     * before construction. setBuilder comes after this(...) because Java requires the delegating
     * call to come first.
     */
    private SyncStickerListResponse(Builder builder) {
	  this(builder.ret, builder.serverStickerSyncTimestamp, builder.serverCustomizeSyncTimestamp,
			builder.stickerList, builder.stickerCustomizeList);
	  setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
		if (other == this) {
		  return true;
		}
		if (!(other instanceof SyncStickerListResponse)) {
		  return false;
		}
		SyncStickerListResponse o = (SyncStickerListResponse) other;
		// The inherited two-argument equals helper treats two nulls as equal, so optional fields
		// left unset on both sides still match.
		return equals(ret, o.ret)
            && equals(serverStickerSyncTimestamp, o.serverStickerSyncTimestamp)
			&& equals(serverCustomizeSyncTimestamp, o.serverCustomizeSyncTimestamp)
			&& equals(stickerList, o.stickerList)
		    && equals(stickerCustomizeList, o.stickerCustomizeList);
    }

    @Override
    public int hashCode() {
    	// The value 0 means "not yet computed". Example: ret=0, both timestamps null and both
    	// lists empty gives 0, then 0, then 0, then 0*37+1=1, then 1*37+1=38, and 38 is cached. A
    	// total that really is 0 is recomputed on every call.
    	int result = hashCode;
	    if (result == 0) {
	      result = ret != null ? ret.hashCode() : 0;
	      result = result * 37 + (serverStickerSyncTimestamp != null ? serverStickerSyncTimestamp.hashCode() : 0);
	      result = result * 37 + (serverCustomizeSyncTimestamp != null ? serverCustomizeSyncTimestamp.hashCode() : 0);
	      // A null list adds 1 rather than 0. This equals an empty List's hashCode, so null and
	      // empty lists contribute the same amount.
	      result = result * 37 + (stickerList != null ? stickerList.hashCode() : 1);
	      result = result * 37 + (stickerCustomizeList != null ? stickerCustomizeList.hashCode() : 1);
	      hashCode = result;
	    }
	    return result;
    }

	public static final class Builder extends Message.Builder<SyncStickerListResponse> {

	    public Integer ret;
		public Long serverStickerSyncTimestamp;
		public Long serverCustomizeSyncTimestamp;

		public List<StickerPB> stickerList;
		public List<StickerCustomizePB> stickerCustomizeList;

	    public Builder() {
	    }

	    public Builder(SyncStickerListResponse message) {
		  super(message);
		  if (message == null) {
		    return;
		  }
		  this.ret=message.ret;
		  this.serverStickerSyncTimestamp=message.serverStickerSyncTimestamp;
		  this.serverCustomizeSyncTimestamp=message.serverCustomizeSyncTimestamp;
		  // copyOf gives the builder its own list, so edits made before build() do not reach the
		  // message it was copied from.
		  this.stickerList=copyOf(message.stickerList);
		  this.stickerCustomizeList=copyOf(message.stickerCustomizeList);
	    }

	    public Builder ret(Integer ret) {
	        this.ret=ret;
	        return this;
	    }

	    public Builder serverStickerSyncTimestamp(Long serverStickerSyncTimestamp) {
	        this.serverStickerSyncTimestamp=serverStickerSyncTimestamp;
	        return this;
	    }

	    public Builder serverCustomizeSyncTimestamp(Long serverCustomizeSyncTimestamp) {
		    this.serverCustomizeSyncTimestamp=serverCustomizeSyncTimestamp;
		    return this;
	    }

	    public Builder stickerList(List<StickerPB> stickerList) {
	        // checkForNulls rejects a list that contains a null element, so a bad entry fails here
	        // rather than at encoding.
	        this.stickerList=checkForNulls(stickerList);
	        return this;
	    }

	    public Builder stickerCustomizeList(List<StickerCustomizePB> stickerCustomizeList) {
		    this.stickerCustomizeList=checkForNulls(stickerCustomizeList);
		    return this;
	    }

	    @Override
	    public SyncStickerListResponse build() {
	      // checkRequiredFields throws IllegalStateException naming any REQUIRED field that is
	      // still null, which here means ret.
	      checkRequiredFields();
	      return new SyncStickerListResponse(this);
	    }
 	}
}
