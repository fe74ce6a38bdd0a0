/*
 * Immutable Wire protobuf message carrying seventeen tagged values. Tags 1 to 8 are required int32
 * fields, tags 9 and 10 are optional bools, and tags 11 to 17 are optional int32 fields. A caller
 * fills the mutable Builder through chained setters or its public fields and then calls build(),
 * which checks the eight required fields before the private constructor copies every value and the
 * builder's unknown fields. equals compares all seventeen fields, and hashCode folds them in tag
 * order and caches the result.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class VideoCallParameter extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * None of these DEFAULT_ constants is used by the constructors or the Builder, so an unset
     * field stays null rather than becoming 0 or false.
     */
    public static final Integer DEFAULT_MINQP = 0;
    public static final Integer DEFAULT_MAXQP = 0;
    public static final Integer DEFAULT_MAXFRAMERATE = 0;
    public static final Integer DEFAULT_MINWIDTH = 0;
    public static final Integer DEFAULT_MINHEIGHT = 0;
    public static final Integer DEFAULT_MAXWIDTH = 0;
    public static final Integer DEFAULT_MAXHEIGHT = 0;
    public static final Integer DEFAULT_MAXBITRATE = 0;
    public static final Boolean DEFAULT_CPUADAPTION = false;
    public static final Boolean DEFAULT_SCALER = false;
    public static final Integer DEFAULT_STARTVIDEOQUALITY = 0;
    public static final Integer DEFAULT_LOWESTVIDEOQUALITY = 0;
    public static final Integer DEFAULT_LOWQPTHRESHOLD = 0;
    public static final Integer DEFAULT_FRAMEDROPPERCENTTHRESHOLD = 0;
    public static final Integer DEFAULT_VIDEOSTARTBITRATE = 0;
    public static final Integer DEFAULT_VIDEOMINBITRATE = 0;
    public static final Integer DEFAULT_HIGHESTVIDEOQUALITY = 0;

    /**
     * Tags 1 through 8, minQp through maxBitrate, are REQUIRED, so build() fails unless all eight
     * are non-null; the fields from tag 9 onward may be left null.
     */
    @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer minQp;

    @ProtoField(tag = 2, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer maxQp;

    @ProtoField(tag = 3, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer maxFrameRate;

    @ProtoField(tag = 4, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer minWidth;

    @ProtoField(tag = 5, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer minHeight;

    @ProtoField(tag = 6, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer maxWidth;

    @ProtoField(tag = 7, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer maxHeight;

    @ProtoField(tag = 8, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer maxBitrate;

    /**
     * cpuAdaption and scaler are the only bool fields; a null value here is a different message
     * from false under equals and hashes differently.
     */
    @ProtoField(tag = 9, type = Datatype.BOOL)
    public final Boolean cpuAdaption;

    @ProtoField(tag = 10, type = Datatype.BOOL)
    public final Boolean scaler;

    /**
     * Tags 11 to 17 are optional int32 values; absent ones stay null, and the message neither
     * range-checks them nor checks them against the min and max fields.
     */
    @ProtoField(tag = 11, type = Datatype.INT32)
    public final Integer startVideoQuality;

    @ProtoField(tag = 12, type = Datatype.INT32)
    public final Integer lowestVideoQuality;

    @ProtoField(tag = 13, type = Datatype.INT32)
    public final Integer lowQpThreshold;

    @ProtoField(tag = 14, type = Datatype.INT32)
    public final Integer frameDropPercentThreshold;

    @ProtoField(tag = 15, type = Datatype.INT32)
    public final Integer videoStartBitrate;

    @ProtoField(tag = 16, type = Datatype.INT32)
    public final Integer videoMinBitrate;

    @ProtoField(tag = 17, type = Datatype.INT32)
    public final Integer highestVideoQuality;

    /**
     * Takes all seventeen values in tag order and does no required-field check, unlike build(),
     * and attaches no unknown fields. Fifteen of the parameters are Integer, so two swapped
     * arguments still compile and silently store values under the wrong tags.
     */
    public VideoCallParameter(Integer minQp, Integer maxQp, Integer maxFrameRate,
            Integer minWidth, Integer minHeight, Integer maxWidth, Integer maxHeight,
            Integer maxBitrate, Boolean cpuAdaption, Boolean scaler, Integer startVideoQuality,
            Integer lowestVideoQuality, Integer lowQpThreshold, Integer frameDropPercentThreshold,
            Integer videoStartBitrate, Integer videoMinBitrate, Integer highestVideoQuality) {
        this.minQp = minQp;
        this.maxQp = maxQp;
        this.maxFrameRate = maxFrameRate;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.maxBitrate = maxBitrate;
        this.cpuAdaption = cpuAdaption;
        this.scaler = scaler;
        this.startVideoQuality = startVideoQuality;
        this.lowestVideoQuality = lowestVideoQuality;
        this.lowQpThreshold = lowQpThreshold;
        this.frameDropPercentThreshold = frameDropPercentThreshold;
        this.videoStartBitrate = videoStartBitrate;
        this.videoMinBitrate = videoMinBitrate;
        this.highestVideoQuality = highestVideoQuality;
    }

    /**
     * Passes the builder's fields in the same order as the public constructor's parameters, then
     * setBuilder carries over the builder's unknown fields. A new field must be added here, to the
     * public constructor, equals, hashCode, the Builder fields, the copy constructor and a setter,
     * keeping the same order everywhere.
     */
    private VideoCallParameter(Builder builder) {
        this(builder.minQp, builder.maxQp, builder.maxFrameRate, builder.minWidth,
                builder.minHeight, builder.maxWidth, builder.maxHeight, builder.maxBitrate,
                builder.cpuAdaption, builder.scaler, builder.startVideoQuality,
                builder.lowestVideoQuality, builder.lowQpThreshold, builder.frameDropPercentThreshold,
                builder.videoStartBitrate, builder.videoMinBitrate, builder.highestVideoQuality);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof VideoCallParameter)) return false;
        VideoCallParameter o = (VideoCallParameter) other;
        // Compares every field with the inherited null-safe equals helper and stops at the first
        // difference; two nulls count as equal, and unknown fields are not compared.
        return equals(minQp, o.minQp)
                && equals(maxQp, o.maxQp)
                && equals(maxFrameRate, o.maxFrameRate)
                && equals(minWidth, o.minWidth)
                && equals(minHeight, o.minHeight)
                && equals(maxWidth, o.maxWidth)
                && equals(maxHeight, o.maxHeight)
                && equals(maxBitrate, o.maxBitrate)
                && equals(cpuAdaption, o.cpuAdaption)
                && equals(scaler, o.scaler)
                && equals(startVideoQuality, o.startVideoQuality)
                && equals(lowestVideoQuality, o.lowestVideoQuality)
                && equals(lowQpThreshold, o.lowQpThreshold)
                && equals(frameDropPercentThreshold, o.frameDropPercentThreshold)
                && equals(videoStartBitrate, o.videoStartBitrate)
                && equals(videoMinBitrate, o.videoMinBitrate)
                && equals(highestVideoQuality, o.highestVideoQuality);
    }

    @Override
    public int hashCode() {
        // Reuses the value cached in the inherited hashCode field; 0 means not yet computed, so a
        // message whose fields all hash to 0 recomputes on every call.
        int result = hashCode;
        if (result == 0) {
            // Starts from minQp, and each later field is added as result * 37 + its hash, so field
            // order changes the result. For example, minQp 10 and maxQp 20 give 10 * 37 + 20 =
            // 390; the remaining fifteen steps each multiply by 37 again, wrapping on int
            // overflow.
            result = minQp != null ? minQp.hashCode() : 0;
            result = result * 37 + (maxQp != null ? maxQp.hashCode() : 0);
            result = result * 37 + (maxFrameRate != null ? maxFrameRate.hashCode() : 0);
            result = result * 37 + (minWidth != null ? minWidth.hashCode() : 0);
            result = result * 37 + (minHeight != null ? minHeight.hashCode() : 0);
            result = result * 37 + (maxWidth != null ? maxWidth.hashCode() : 0);
            result = result * 37 + (maxHeight != null ? maxHeight.hashCode() : 0);
            result = result * 37 + (maxBitrate != null ? maxBitrate.hashCode() : 0);
            // Boolean.hashCode gives 1231 for true and 1237 for false, so a cpuAdaption of false
            // and one of null contribute different values.
            result = result * 37 + (cpuAdaption != null ? cpuAdaption.hashCode() : 0);
            result = result * 37 + (scaler != null ? scaler.hashCode() : 0);
            result = result * 37 + (startVideoQuality != null ? startVideoQuality.hashCode() : 0);
            result = result * 37 + (lowestVideoQuality != null ? lowestVideoQuality.hashCode() : 0);
            result = result * 37 + (lowQpThreshold != null ? lowQpThreshold.hashCode() : 0);
            result = result * 37 + (frameDropPercentThreshold != null ? frameDropPercentThreshold.hashCode() : 0);
            result = result * 37 + (videoStartBitrate != null ? videoStartBitrate.hashCode() : 0);
            result = result * 37 + (videoMinBitrate != null ? videoMinBitrate.hashCode() : 0);
            result = result * 37 + (highestVideoQuality != null ? highestVideoQuality.hashCode() : 0);
            // The result is written back only after all seventeen fields are folded in, so any
            // call that follows returns the stored value without recomputing.
            hashCode = result;
        }
        return result;
    }

    /**
     * Mutable collector for the message. Its public fields can be set directly or through the
     * setters, and nothing is validated until build(). Each setter returns this so that calls can
     * be chained.
     */
    public static final class Builder extends Message.Builder<VideoCallParameter> {

        public Integer minQp;
        public Integer maxQp;
        public Integer maxFrameRate;
        public Integer minWidth;
        public Integer minHeight;
        public Integer maxWidth;
        public Integer maxHeight;
        public Integer maxBitrate;
        public Boolean cpuAdaption;
        public Boolean scaler;
        public Integer startVideoQuality;
        public Integer lowestVideoQuality;
        public Integer lowQpThreshold;
        public Integer frameDropPercentThreshold;
        public Integer videoStartBitrate;
        public Integer videoMinBitrate;
        public Integer highestVideoQuality;

        public Builder() {
        }

        /**
         * super(message) carries over the message's unknown fields; a null message yields an empty
         * builder with every field null. The copied Integer and Boolean references are immutable,
         * so the message and the builder share nothing mutable.
         */
        public Builder(VideoCallParameter message) {
            super(message);
            if (message == null) return;
            this.minQp = message.minQp;
            this.maxQp = message.maxQp;
            this.maxFrameRate = message.maxFrameRate;
            this.minWidth = message.minWidth;
            this.minHeight = message.minHeight;
            this.maxWidth = message.maxWidth;
            this.maxHeight = message.maxHeight;
            this.maxBitrate = message.maxBitrate;
            this.cpuAdaption = message.cpuAdaption;
            this.scaler = message.scaler;
            this.startVideoQuality = message.startVideoQuality;
            this.lowestVideoQuality = message.lowestVideoQuality;
            this.lowQpThreshold = message.lowQpThreshold;
            this.frameDropPercentThreshold = message.frameDropPercentThreshold;
            this.videoStartBitrate = message.videoStartBitrate;
            this.videoMinBitrate = message.videoMinBitrate;
            this.highestVideoQuality = message.highestVideoQuality;
        }

        /**
         * Each setter accepts null, which clears the field. For any of the eight required fields,
         * that makes a later build() fail.
         */
        public Builder minQp(Integer minQp) {
            this.minQp = minQp;
            return this;
        }

        public Builder maxQp(Integer maxQp) {
            this.maxQp = maxQp;
            return this;
        }

        public Builder maxFrameRate(Integer maxFrameRate) {
            this.maxFrameRate = maxFrameRate;
            return this;
        }

        public Builder minWidth(Integer minWidth) {
            this.minWidth = minWidth;
            return this;
        }

        public Builder minHeight(Integer minHeight) {
            this.minHeight = minHeight;
            return this;
        }

        public Builder maxWidth(Integer maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder maxHeight(Integer maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public Builder maxBitrate(Integer maxBitrate) {
            this.maxBitrate = maxBitrate;
            return this;
        }

        public Builder cpuAdaption(Boolean cpuAdaption) {
            this.cpuAdaption = cpuAdaption;
            return this;
        }

        public Builder scaler(Boolean scaler) {
            this.scaler = scaler;
            return this;
        }

        public Builder startVideoQuality(Integer startVideoQuality) {
            this.startVideoQuality = startVideoQuality;
            return this;
        }

        public Builder lowestVideoQuality(Integer lowestVideoQuality) {
            this.lowestVideoQuality = lowestVideoQuality;
            return this;
        }

        public Builder lowQpThreshold(Integer lowQpThreshold) {
            this.lowQpThreshold = lowQpThreshold;
            return this;
        }

        public Builder frameDropPercentThreshold(Integer frameDropPercentThreshold) {
            this.frameDropPercentThreshold = frameDropPercentThreshold;
            return this;
        }

        public Builder videoStartBitrate(Integer videoStartBitrate) {
            this.videoStartBitrate = videoStartBitrate;
            return this;
        }

        public Builder videoMinBitrate(Integer videoMinBitrate) {
            this.videoMinBitrate = videoMinBitrate;
            return this;
        }

        public Builder highestVideoQuality(Integer highestVideoQuality) {
            this.highestVideoQuality = highestVideoQuality;
            return this;
        }

        @Override
        public VideoCallParameter build() {
            // Runs the required-field check before construction, so this path never creates a
            // message with a missing value among tags 1 to 8.
            checkRequiredFields();
            return new VideoCallParameter(this);
        }
    }
}
