/*
 * Holds one real-time call record as an immutable Wire protobuf message with eighteen fields, each
 * bound to its @ProtoField tag and wire type. Callers fill a Builder through its chained setters,
 * or seed it from an existing message. build() then checks that the one required field,
 * action_type, is set and passes every builder field to the constructor. equals compares all
 * eighteen fields, and hashCode folds them into a value cached in the inherited hashCode field, so
 * both rely on the fields never changing after construction.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class IMAgoraChatRTCItemPB extends Message {

  /**
   * Defaults for callers that read unset fields. Neither constructor applies them, so an unset
   * field stays null rather than taking its default. DEFAULT_NORMALHANGUP is the only Boolean
   * default that is true.
   */
  public static final Integer DEFAULT_ACTION_TYPE = 0;
  public static final Integer DEFAULT_RTC_TYPE = 0;
  public static final String DEFAULT_ROOM_ID = "";
  public static final Long DEFAULT_CREATED = 0L;
  public static final Boolean DEFAULT_CALLER = false;
  public static final Long DEFAULT_CONNECTED_TIME = 0L;
  public static final Long DEFAULT_BEGIN_TIME = 0L;
  public static final Long DEFAULT_CLOSED_TIME = 0L;
  public static final Boolean DEFAULT_BROADBANDNET = false;
  public static final String DEFAULT_MACHINEMODEL = "";
  public static final Boolean DEFAULT_NORMALHANGUP = true;
  public static final String DEFAULT_VENDORKEY = "";
  public static final String DEFAULT_AESKEY = "";
  public static final String DEFAULT_SIGNKEY = "";
  public static final Integer DEFAULT_DURATION = 0;
  public static final Integer DEFAULT_VIDEOPROFILE = 0;
  public static final String DEFAULT_CHANNELKEY = "";
  public static final String DEFAULT_RECORDKEY = "";
  /**
   * Pinned so that Java serialization does not derive a version from the class shape.
   */
  private static final long serialVersionUID = 0L;
  /**
   * Tag 1 is the only REQUIRED field, and build() rejects a builder that leaves it null. Encoded
   * bytes name every field by its tag number, so renumbering any tag breaks decoding of existing
   * data.
   */
  @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
  public final Integer action_type;
  @ProtoField(tag = 2, type = Datatype.INT32)
  public final Integer rtc_type;
  @ProtoField(tag = 3, type = Datatype.STRING)
  public final String room_id;
  /**
   * UINT64 maps to a signed Long, so a wire value above Long.MAX_VALUE reads back negative. The
   * same holds for connected_time, begin_time and closed_time.
   */
  @ProtoField(tag = 4, type = Datatype.UINT64)
  public final Long created;
  @ProtoField(tag = 5, type = Datatype.BOOL)
  public final Boolean caller;
  @ProtoField(tag = 6, type = Datatype.UINT64)
  public final Long connected_time;
  @ProtoField(tag = 7, type = Datatype.UINT64)
  public final Long begin_time;
  @ProtoField(tag = 8, type = Datatype.UINT64)
  public final Long closed_time;
  @ProtoField(tag = 9, type = Datatype.BOOL)
  public final Boolean broadbandnet;
  @ProtoField(tag = 10, type = Datatype.STRING)
  public final String machinemodel;
  @ProtoField(tag = 11, type = Datatype.BOOL)
  public final Boolean normalhangup;
  @ProtoField(tag = 12, type = Datatype.STRING)
  public final String vendorkey;
  @ProtoField(tag = 13, type = Datatype.STRING)
  public final String aeskey;
  @ProtoField(tag = 14, type = Datatype.STRING)
  public final String signkey;
  @ProtoField(tag = 15, type = Datatype.INT32)
  public final Integer duration;
  @ProtoField(tag = 16, type = Datatype.INT32)
  public final Integer videoprofile;
  @ProtoField(tag = 17, type = Datatype.STRING)
  public final String channelkey;
  @ProtoField(tag = 18, type = Datatype.STRING)
  public final String recordkey;

  /**
   * Stores each argument as given, nulls included. It runs no required-field check, so only
   * build() guarantees that action_type is non-null.
   */
  public IMAgoraChatRTCItemPB(Integer action_type, Integer rtc_type, String room_id, Long created, Boolean caller, Long connected_time, Long begin_time, Long closed_time, Boolean broadbandnet, String machinemodel, Boolean normalhangup, String vendorkey, String aeskey, String signkey, Integer duration, Integer videoprofile, String channelkey, String recordkey) {
    this.action_type = action_type;
    this.rtc_type = rtc_type;
    this.room_id = room_id;
    this.created = created;
    this.caller = caller;
    this.connected_time = connected_time;
    this.begin_time = begin_time;
    this.closed_time = closed_time;
    this.broadbandnet = broadbandnet;
    this.machinemodel = machinemodel;
    this.normalhangup = normalhangup;
    this.vendorkey = vendorkey;
    this.aeskey = aeskey;
    this.signkey = signkey;
    this.duration = duration;
    this.videoprofile = videoprofile;
    this.channelkey = channelkey;
    this.recordkey = recordkey;
  }

  /**
   * Only build() calls this constructor. After the fields are assigned, setBuilder copies the
   * builder's unknown fields into the message.
   */
  private IMAgoraChatRTCItemPB(Builder builder) {
    this(builder.action_type, builder.rtc_type, builder.room_id, builder.created, builder.caller, builder.connected_time, builder.begin_time, builder.closed_time, builder.broadbandnet, builder.machinemodel, builder.normalhangup, builder.vendorkey, builder.aeskey, builder.signkey, builder.duration, builder.videoprofile, builder.channelkey, builder.recordkey);
    setBuilder(builder);
  }

  /**
   * Compares all eighteen declared fields with Message's null-tolerant equals helper, where two
   * nulls count as equal. Unknown fields are not compared, and the instanceof check rejects every
   * other message type.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == this) return true;
    if (!(obj instanceof IMAgoraChatRTCItemPB)) return false;
    IMAgoraChatRTCItemPB o = (IMAgoraChatRTCItemPB) obj;
    return equals(action_type, o.action_type)
            && equals(rtc_type, o.rtc_type)
            && equals(room_id, o.room_id)
            && equals(created, o.created)
            && equals(caller, o.caller)
            && equals(connected_time, o.connected_time)
            && equals(begin_time, o.begin_time)
            && equals(closed_time, o.closed_time)
            && equals(broadbandnet, o.broadbandnet)
            && equals(machinemodel, o.machinemodel)
            && equals(normalhangup, o.normalhangup)
            && equals(vendorkey, o.vendorkey)
            && equals(aeskey, o.aeskey)
            && equals(signkey, o.signkey)
            && equals(duration, o.duration)
            && equals(videoprofile, o.videoprofile)
            && equals(channelkey, o.channelkey)
            && equals(recordkey, o.recordkey);
  }

  /**
   * Zero in the cached hashCode field means not yet computed, so a message whose fields all hash
   * to zero, such as one with every field null, recomputes on each call. Each step multiplies the
   * running value by 37 and adds the next field's hash, with null adding 0. With only action_type
   * = 2 set, the first step gives 2 and each of the seventeen later steps multiplies by 37,
   * overflowing silently. The cache is valid only because every field is final.
   */
  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = action_type != null ? action_type.hashCode() : 0;
      result = result * 37 + (rtc_type != null ? rtc_type.hashCode() : 0);
      result = result * 37 + (room_id != null ? room_id.hashCode() : 0);
      result = result * 37 + (created != null ? created.hashCode() : 0);
      result = result * 37 + (caller != null ? caller.hashCode() : 0);
      result = result * 37 + (connected_time != null ? connected_time.hashCode() : 0);
      result = result * 37 + (begin_time != null ? begin_time.hashCode() : 0);
      result = result * 37 + (closed_time != null ? closed_time.hashCode() : 0);
      result = result * 37 + (broadbandnet != null ? broadbandnet.hashCode() : 0);
      result = result * 37 + (machinemodel != null ? machinemodel.hashCode() : 0);
      result = result * 37 + (normalhangup != null ? normalhangup.hashCode() : 0);
      result = result * 37 + (vendorkey != null ? vendorkey.hashCode() : 0);
      result = result * 37 + (aeskey != null ? aeskey.hashCode() : 0);
      result = result * 37 + (signkey != null ? signkey.hashCode() : 0);
      result = result * 37 + (duration != null ? duration.hashCode() : 0);
      result = result * 37 + (videoprofile != null ? videoprofile.hashCode() : 0);
      result = result * 37 + (channelkey != null ? channelkey.hashCode() : 0);
      result = result * 37 + (recordkey != null ? recordkey.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  /**
   * Mutable staging area for one message. Its fields are public and can be set directly or through
   * the setters, and nothing is validated until build().
   */
  public static final class Builder extends Message.Builder<IMAgoraChatRTCItemPB> {

    public Integer action_type;
    public Integer rtc_type;
    public String room_id;
    public Long created;
    public Boolean caller;
    public Long connected_time;
    public Long begin_time;
    public Long closed_time;
    public Boolean broadbandnet;
    public String machinemodel;
    public Boolean normalhangup;
    public String vendorkey;
    public String aeskey;
    public String signkey;
    public Integer duration;
    public Integer videoprofile;
    public String channelkey;
    public String recordkey;

    public Builder() {
    }

    /**
     * Copies every field from message, sharing the same references, while super(message) takes the
     * base state such as unknown fields. A null message leaves all fields null, the same as the
     * no-arg constructor.
     */
    public Builder(IMAgoraChatRTCItemPB message) {
      super(message);
      if (message == null) return;
      this.action_type = message.action_type;
      this.rtc_type = message.rtc_type;
      this.room_id = message.room_id;
      this.created = message.created;
      this.caller = message.caller;
      this.connected_time = message.connected_time;
      this.begin_time = message.begin_time;
      this.closed_time = message.closed_time;
      this.broadbandnet = message.broadbandnet;
      this.machinemodel = message.machinemodel;
      this.normalhangup = message.normalhangup;
      this.vendorkey = message.vendorkey;
      this.aeskey = message.aeskey;
      this.signkey = message.signkey;
      this.duration = message.duration;
      this.videoprofile = message.videoprofile;
      this.channelkey = message.channelkey;
      this.recordkey = message.recordkey;
    }

    /**
     * Each setter stores its argument, null included, and returns this so calls chain, as in new
     * Builder().action_type(1).room_id(id).build().
     */
    public Builder action_type(Integer action_type) {
      this.action_type = action_type;
      return this;
    }

    public Builder rtc_type(Integer rtc_type) {
      this.rtc_type = rtc_type;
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

    public Builder connected_time(Long connected_time) {
      this.connected_time = connected_time;
      return this;
    }

    public Builder begin_time(Long begin_time) {
      this.begin_time = begin_time;
      return this;
    }

    public Builder closed_time(Long closed_time) {
      this.closed_time = closed_time;
      return this;
    }

    public Builder broadbandnet(Boolean broadbandnet) {
      this.broadbandnet = broadbandnet;
      return this;
    }

    public Builder machinemodel(String machinemodel) {
      this.machinemodel = machinemodel;
      return this;
    }

    public Builder normalhangup(Boolean normalhangup) {
      this.normalhangup = normalhangup;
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

    public Builder duration(Integer duration) {
      this.duration = duration;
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
    public IMAgoraChatRTCItemPB build() {
      // Throws IllegalStateException if any REQUIRED field, here only action_type, is still null,
      // so a message from build() always carries action_type.
      checkRequiredFields();
      return new IMAgoraChatRTCItemPB(this);
    }
  }
}
