/*
 * Immutable Wire protobuf message for one walkie-talkie call record: an action type, room,
 * duration, call timestamps, caller side, network and device details, hangup status and packet
 * loss rate. Values are gathered on the nested Builder, whose build() checks the required fields
 * before the private constructor copies every builder field into the final fields. equals compares
 * all twelve fields, and hashCode combines them once and caches the result, which holds because no
 * field can change after construction.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class IMChatWalkieTalkieItemPB extends Message {

    /**
     * Per-field defaults, exposed for readers of the message. The constructors store nulls as
     * given and do not substitute these, so an unset field reads as null and the caller picks the
     * matching constant.
     */
    public static final Integer DEFAULT_ACTION_TYPE = 0;
    public static final Integer DEFAULT_ROOM_ID = 0;
    public static final Integer DEFAULT_DURATION = 0;
    public static final Long DEFAULT_CREATED = 0L;
    public static final Boolean DEFAULT_CALLER = false;
    public static final Long DEFAULT_CONNECTED_TIME = 0L;
    public static final Long DEFAULT_BEGIN_TIME = 0L;
    public static final Long DEFAULT_CLOSED_TIME = 0L;
    public static final Boolean DEFAULT_BROADBANDNET = false;
    public static final String DEFAULT_MACHINEMODEL = "";
    /**
     * Unlike the other flags, an unset normalhangup defaults to true, so a missing value counts as
     * a normal hangup.
     */
    public static final Boolean DEFAULT_NORMALHANGUP = true;
    public static final Float DEFAULT_PACKETLOSSRATE = 0.0f;
    /**
     * Fixed serial version, so serialized instances stay compatible as long as the field layout is
     * kept.
     */
    private static final long serialVersionUID = 0L;
    /**
     * 动作类型
     */
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
    public final Integer action_type;
    /**
     * 会话房间ID
     */
    @ProtoField(tag = 4, type = Datatype.INT32)
    public final Integer room_id;
    /**
     * 通话时长
     */
    @ProtoField(tag = 5, type = Datatype.INT32)
    public final Integer duration;
    /**
     * The tag numbers (1, 4, 5, 7 to 13, 26, 27) identify fields in the encoded bytes; changing or
     * reusing one breaks decoding of data already written. A UINT64 is held in a signed Long, so
     * values above Long.MAX_VALUE show up as negative.
     */
    @ProtoField(tag = 7, type = Datatype.UINT64)
    public final Long created;// 发出通话的时间
    /**
     * 是否是呼叫方 true:呼叫方，false:被呼叫方
     */
    @ProtoField(tag = 8, type = Datatype.BOOL)
    public final Boolean caller;
    @ProtoField(tag = 9, type = Datatype.UINT64)
    public final Long connected_time;// 接通的时间
    @ProtoField(tag = 10, type = Datatype.UINT64)
    public final Long begin_time;// 开始拨打的时间
    /**
     * 挂断时间
     */
    @ProtoField(tag = 11, type = Datatype.UINT64)
    public final Long closed_time;
    @ProtoField(tag = 12, type = Datatype.BOOL)
    public final Boolean broadbandnet;
    /**
     * 设备型号
     */
    @ProtoField(tag = 13, type = Datatype.STRING)
    public final String machinemodel;
    /**
     * 是否是正常挂断,false表示异常挂断
     */
    @ProtoField(tag = 26, type = Datatype.BOOL)
    public final Boolean normalhangup;
    /**
     * 丢包率
     */
    @ProtoField(tag = 27, type = Datatype.FLOAT)
    public final Float packetLossRate;

    /**
     * Does not check required fields, so action_type may be null when this constructor is called
     * directly; only Builder.build() enforces it.
     */
    public IMChatWalkieTalkieItemPB(Integer action_type, Integer room_id, Integer duration, Long created, Boolean caller, Long connected_time, Long begin_time, Long closed_time, Boolean broadbandnet, String machinemodel, Boolean normalhangup, Float packetLossRate) {
        this.action_type = action_type;
        this.room_id = room_id;
        this.duration = duration;
        this.created = created;
        this.caller = caller;
        this.connected_time = connected_time;
        this.begin_time = begin_time;
        this.closed_time = closed_time;
        this.broadbandnet = broadbandnet;
        this.machinemodel = machinemodel;
        this.normalhangup = normalhangup;
        this.packetLossRate = packetLossRate;
    }

    /**
     * Used only by build(). It first copies the builder's values, then hands the builder to the
     * Message base through setBuilder.
     */
    private IMChatWalkieTalkieItemPB(Builder builder) {
        this(builder.action_type, builder.room_id, builder.duration, builder.created, builder.caller, builder.connected_time, builder.begin_time, builder.closed_time, builder.broadbandnet, builder.machinemodel, builder.normalhangup, builder.packetLossRate);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        // Same reference short-circuits; a non-message or null argument fails the instanceof
        // check.
        if (obj == this) return true;
        if (!(obj instanceof IMChatWalkieTalkieItemPB)) return false;
        IMChatWalkieTalkieItemPB o = (IMChatWalkieTalkieItemPB) obj;
        // The two-argument equals from Message compares each pair of fields, so all twelve must
        // match for the messages to be equal.
        return equals(action_type, o.action_type)
                && equals(room_id, o.room_id)
                && equals(duration, o.duration)
                && equals(created, o.created)
                && equals(caller, o.caller)
                && equals(connected_time, o.connected_time)
                && equals(begin_time, o.begin_time)
                && equals(closed_time, o.closed_time)
                && equals(broadbandnet, o.broadbandnet)
                && equals(machinemodel, o.machinemodel)
                && equals(normalhangup, o.normalhangup)
                && equals(packetLossRate, o.packetLossRate);
    }

    @Override
    public int hashCode() {
        // hashCode is a cache field on Message, where 0 means not yet computed. If the real hash
        // is 0, for example when every field is null, it is recomputed on every call, but the
        // result is the same each time.
        int result = hashCode;
        if (result == 0) {
            result = action_type != null ? action_type.hashCode() : 0;
            // Each step multiplies by 37 and adds the next field's hash, with null counting as 0.
            // For example, action_type 1 with all other fields null gives 1 * 37^11.
            result = result * 37 + (room_id != null ? room_id.hashCode() : 0);
            result = result * 37 + (duration != null ? duration.hashCode() : 0);
            result = result * 37 + (created != null ? created.hashCode() : 0);
            result = result * 37 + (caller != null ? caller.hashCode() : 0);
            result = result * 37 + (connected_time != null ? connected_time.hashCode() : 0);
            result = result * 37 + (begin_time != null ? begin_time.hashCode() : 0);
            result = result * 37 + (closed_time != null ? closed_time.hashCode() : 0);
            result = result * 37 + (broadbandnet != null ? broadbandnet.hashCode() : 0);
            result = result * 37 + (machinemodel != null ? machinemodel.hashCode() : 0);
            result = result * 37 + (normalhangup != null ? normalhangup.hashCode() : 0);
            result = result * 37 + (packetLossRate != null ? packetLossRate.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * Mutable staging area with public fields. The setters return this so calls can be chained,
     * and passing null clears a field.
     */
    public static final class Builder extends Message.Builder<IMChatWalkieTalkieItemPB> {

        public Integer action_type;
        public Integer room_id;
        public Integer duration;
        public Long created;
        public Boolean caller;
        public Long connected_time;
        public Long begin_time;
        public Long closed_time;
        public Boolean broadbandnet;
        public String machinemodel;
        public Boolean normalhangup;
        public Float packetLossRate;

        public Builder() {
        }

        /**
         * Copy constructor for deriving a changed message from an existing one. A null message
         * leaves every field null.
         */
        public Builder(IMChatWalkieTalkieItemPB message) {
            super(message);
            if (message == null) return;
            this.action_type = message.action_type;
            this.room_id = message.room_id;
            this.duration = message.duration;
            this.created = message.created;
            this.caller = message.caller;
            this.connected_time = message.connected_time;
            this.begin_time = message.begin_time;
            this.closed_time = message.closed_time;
            this.broadbandnet = message.broadbandnet;
            this.machinemodel = message.machinemodel;
            this.normalhangup = message.normalhangup;
            this.packetLossRate = message.packetLossRate;
        }

        public Builder action_type(Integer action_type) {
            this.action_type = action_type;
            return this;
        }

        public Builder room_id(Integer room_id) {
            this.room_id = room_id;
            return this;
        }

        public Builder duration(Integer duration) {
            this.duration = duration;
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

        public Builder packetLossRate(Float packetLossRate) {
            this.packetLossRate = packetLossRate;
            return this;
        }

        @Override
        public IMChatWalkieTalkieItemPB build() {
            // Throws if a REQUIRED field is missing, which here means only action_type, so a
            // message can never be built without it.
            checkRequiredFields();
            return new IMChatWalkieTalkieItemPB(this);
        }
    }
}
