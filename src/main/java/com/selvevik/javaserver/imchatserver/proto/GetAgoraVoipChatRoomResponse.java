/*
 * Immutable Wire protobuf message answering a request for an Agora voip chat room. It has a
 * required int32 ret and string room id, then optional timestamps, a caller flag, a nested
 * IMAgoraChatRTCItemPB receiver, several string keys and an int video profile. The nested Builder
 * collects fields, and build() checks the two required ones before handing off to the
 * all-arguments constructor. equals and hashCode cover all twelve fields. Unlike DialCallResponse,
 * room_id here is a string, and there is no repeated field.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GetAgoraVoipChatRoomResponse extends Message {

  /**
   * Defaults for absent fields. The constructor does not apply them, so anything left unset stays
   * null.
   */
  public static final String DEFAULT_ROOM_ID = "";
  
  public static final String DEFAULT_VENDORKEY = "";
  public static final String DEFAULT_AESKEY = "";
  public static final String DEFAULT_SIGNKEY = "";
  public static final String DEFAULT_CHANNELKEY = "";
  public static final String DEFAULT_RECORDKEY = "";
	
	
  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_RET = 0;  
  public static final Long DEFAULT_CREATED = 0L;
  public static final Boolean DEFAULT_CALLER = false;
  public static final Long DEFAULT_SRVTIME = 0L;  
  public static final Integer DEFAULT_VIDEOPROFILE = 0;

  /**
   * ret and room_id are the REQUIRED fields that build() checks. Tags 1 to 12 identify each field
   * in encoded data and must stay stable.
   */
  @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
  public final Integer ret;
 
  @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.STRING)
  public final String room_id;
  
  /**
   * created and srvtime are uint64 values held in signed Longs, so values above Long.MAX_VALUE
   * show up as negative.
   */
  @ProtoField(tag = 3, type = Datatype.UINT64)
  public final Long created;

  @ProtoField(tag = 4, type = Datatype.BOOL)
  public final Boolean caller;
  
  @ProtoField(tag = 5, type = Datatype.UINT64)
  public final Long srvtime;  
  
  /**
   * Tag 6 is the only embedded-message field; it is typed by its Java class rather than by a
   * Datatype.
   */
  @ProtoField(tag = 6)
  public final IMAgoraChatRTCItemPB receiver;
  
  @ProtoField(tag = 7, type = Datatype.STRING)
  public final String vendorkey;
  
  @ProtoField(tag = 8, type = Datatype.STRING)
  public final String aeskey;
  
  @ProtoField(tag = 9, type = Datatype.STRING)
  public final String signkey;
  
  @ProtoField(tag = 10, type = Datatype.INT32)
  public final Integer videoprofile;

  @ProtoField(tag = 11, type = Datatype.STRING)
  public final String channelkey;

  @ProtoField(tag = 12, type = Datatype.STRING)
  public final String recordkey;

  public GetAgoraVoipChatRoomResponse(Integer ret, String room_id, Long created, Boolean caller, Long srvtime, IMAgoraChatRTCItemPB receiver, String vendorkey, String aeskey, String signkey, Integer videoprofile, String channelkey, String recordkey) {
    this.ret = ret;
    this.room_id = room_id;
    this.created = created;
    this.caller = caller;
    this.srvtime = srvtime;
    this.receiver = receiver;
    this.vendorkey = vendorkey;
    this.aeskey = aeskey;
    this.signkey = signkey;
    this.videoprofile = videoprofile;     
    this.channelkey = channelkey;
    this.recordkey = recordkey;
  }

  /**
   * Reached only from build(). It passes the twelve builder fields by position, so their order
   * must match the public constructor's parameter list. Only then does the base Message receive
   * the builder through setBuilder.
   */
  private GetAgoraVoipChatRoomResponse(Builder builder) {
    this(builder.ret, builder.room_id, builder.created, builder.caller, builder.srvtime, 
    		builder.receiver, builder.vendorkey, builder.aeskey, builder.signkey, builder.videoprofile, builder.channelkey, builder.recordkey);
    setBuilder(builder);
  }

  /**
   * Builder with public fields and chaining setters, each of which stores the value unchanged and
   * returns this.
   */
  public static final class Builder extends Message.Builder<GetAgoraVoipChatRoomResponse> {

    public Integer ret;
    public String room_id;
    public Long created;
    public Boolean caller;
    public Long srvtime; 
    public IMAgoraChatRTCItemPB receiver;        
    public String vendorkey;
    public String aeskey;
    public String signkey;
    public Integer videoprofile;
    public String channelkey;
    public String recordkey;

    public Builder() {
    }

    /**
     * Copy-and-modify seed that takes every field from the message as it is, so the receiver
     * object is shared with the original, not duplicated. A null message leaves the builder empty.
     */
    public Builder(GetAgoraVoipChatRoomResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
      this.room_id = message.room_id;
      this.created = message.created;
      this.caller = message.caller;
      this.srvtime = message.srvtime;
      this.receiver = message.receiver;
      this.vendorkey = message.vendorkey;
      this.aeskey = message.aeskey;
      this.signkey = message.signkey;
      this.videoprofile = message.videoprofile;
   	  this.channelkey = message.channelkey;
      this.recordkey = message.recordkey;
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }      

    public Builder room_id(String room_id) {
      this.room_id = room_id;
      return this;
    }
    
    public Builder created(Long created) {
      this.created = created;
      return this;
    }

    public Builder caller(Boolean caller) {
      this.caller = caller;
      return this;
    }
    
    public Builder srvtime(Long srvtime) {
      this.srvtime = srvtime;
      return this;
    }    
    
    public Builder receiver(IMAgoraChatRTCItemPB receiver) {
      this.receiver = receiver;
      return this;
    }
    
    public Builder vendorkey(String vendorkey) {
      this.vendorkey = vendorkey;
      return this;
    }
    
    public Builder aeskey(String aeskey) {
        this.aeskey = aeskey;
        return this;
      }    
    
    public Builder signkey(String signkey) {
        this.signkey = signkey;
        return this;
      }    
    
    public Builder videoprofile(Integer videoprofile) {
        this.videoprofile = videoprofile;
        return this;
    }      

     public Builder channelkey(String channelkey) {
          this.channelkey = channelkey;
		  return this;
      }          

     
     public Builder recordkey(String recordkey) {
           this.recordkey = recordkey;
 		  return this;
     }   
     
    @Override
    public GetAgoraVoipChatRoomResponse build() {
      // A builder missing ret or room_id is rejected here instead of yielding a message.
      checkRequiredFields();
      return new GetAgoraVoipChatRoomResponse(this);
    }
  }

  @Override
  public boolean equals(Object o) {
    // Compares all twelve fields in declaration order and stops at the first difference. null and
    // other types fail the instanceof test.
    if (o == this) return true;
    if (!(o instanceof GetAgoraVoipChatRoomResponse)) return false;
    GetAgoraVoipChatRoomResponse o2 = (GetAgoraVoipChatRoomResponse) o;
    return equals(ret, o2.ret)
        && equals(room_id, o2.room_id)
        && equals(created, o2.created)
        && equals(caller, o2.caller)
        && equals(srvtime, o2.srvtime)
        && equals(receiver, o2.receiver)
        && equals(vendorkey, o2.vendorkey)
        && equals(aeskey, o2.aeskey)
        && equals(signkey, o2.signkey)
        && equals(videoprofile, o2.videoprofile)
        && equals(channelkey, o2.channelkey)
        && equals(recordkey, o2.recordkey);
  }

  @Override
  public int hashCode() {
    // The result is cached in the inherited hashCode field, where 0 means not computed yet, so a
    // hash that really comes out as 0 is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      // Each null field adds 0, and each step multiplies by 37, wrapping on int overflow. Example:
      // ret = 1 and a null room_id give 1*37 + 0 = 37 after two fields.
      result = ret != null ? ret.hashCode() : 0;
      result = result * 37 + (room_id != null ? room_id.hashCode() : 0);
      result = result * 37 + (created != null ? created.hashCode() : 0);
      result = result * 37 + (caller != null ? caller.hashCode() : 0);
      result = result * 37 + (srvtime != null ? srvtime.hashCode() : 0);
      result = result * 37 + (receiver != null ? receiver.hashCode() : 0);
      result = result * 37 + (vendorkey != null ? vendorkey.hashCode() : 0);
      result = result * 37 + (aeskey != null ? aeskey.hashCode() : 0);
      result = result * 37 + (signkey != null ? signkey.hashCode() : 0);
     result = result * 37 + (videoprofile != null ? videoprofile.hashCode() : 0);
     result = result * 37 + (channelkey != null ? channelkey.hashCode() : 0);
     result = result * 37 + (recordkey != null ? recordkey.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }
}
