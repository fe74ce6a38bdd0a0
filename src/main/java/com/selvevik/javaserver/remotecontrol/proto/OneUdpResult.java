/*
 * Immutable Wire protobuf message of seven fields: a required string (tag 1), five required int32
 * values (tags 2 to 6) and an optional string (tag 7). Values pass from the Builder setters
 * through build(), which rejects a builder missing any of the six required fields. From there they
 * go into the private constructor and on to the public one. equals and hashCode both compare or
 * fold the seven fields in tag order.
 */
package com.selvevik.javaserver.remotecontrol.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class OneUdpResult extends Message
{
    public static final String DEFAULT_IPPORT = "";
    public static final Integer DEFAULT_UDPPACKAGECOUNT = Integer.valueOf(0);
    public static final Integer DEFAULT_UDPPACKAGELENGTH = Integer.valueOf(0);
    public static final Integer DEFAULT_SUCCESSCOUNT = Integer.valueOf(0);
    public static final Integer DEFAULT_SUCCESSCOSTTIME = Integer.valueOf(0);
    public static final Integer DEFAULT_UDPPACKAGEINTERVAL = Integer.valueOf(0);
    public static final String DEFAULT_ERRORMSG = "";
    
   
    private static final long serialVersionUID = 0L;

    @ProtoField(tag = 1, type = Datatype.STRING, label = Label.REQUIRED)
    public final String ipPort;
    
    @ProtoField(tag = 2, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer udpPackageCount;
    
    @ProtoField(tag = 3, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer udpPackageLength;
    
    @ProtoField(tag = 4, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer successCount;
    
    /**
     * Declared INT32 and held as Integer, so values are limited to the int range.
     */
    @ProtoField(tag = 5, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer successCostTime;
    
    @ProtoField(tag = 6, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer udpPackageInterval;
    
    
    @ProtoField(tag = 7, type = Datatype.STRING)
    public final String errorMsg;
    

    /**
     * Five of the seven parameters are Integers placed next to one another, so arguments must
     * follow tag order 2 to 6 exactly. This constructor itself checks nothing.
     */
    public OneUdpResult(String ipPort,  Integer udpPackageCount,Integer udpPackageLength, Integer successCount,
    		Integer successCostTime, Integer udpPackageInterval, String errorMsg)
    {
        this.ipPort = ipPort;
        this.udpPackageCount = udpPackageCount;
        this.udpPackageLength = udpPackageLength;
        this.successCount = successCount;
        this.successCostTime = successCostTime;
        this.udpPackageInterval = udpPackageInterval;
        this.errorMsg = errorMsg;
      
    }

    private OneUdpResult(Builder builder)
    {
        // Argument order mirrors the public constructor; swapping two of the Integer builder
        // fields would still compile.
        this(builder.ipPort,  builder.udpPackageCount, builder.udpPackageLength, builder.successCount,
        		builder.successCostTime, builder.udpPackageInterval, builder.errorMsg);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == this) {
            return true;
        }
        if (!(other instanceof OneUdpResult)) {
            return false;
        }
        OneUdpResult o = (OneUdpResult)other;
        // Wire's equals helper treats two nulls as equal, so messages made through the public
        // constructor with the same null fields compare equal.
        return  equals(ipPort, o.ipPort) && equals(udpPackageCount, o.udpPackageCount)
        		&& equals(udpPackageLength, o.udpPackageLength) && equals(successCount, o.successCount) 
        		&& equals(successCostTime, o.successCostTime) && equals(udpPackageInterval, o.udpPackageInterval) 
        		&& equals(errorMsg, o.errorMsg) ;
    }

    @Override
    public int hashCode()
    {
        int result = hashCode;
        if (result == 0) {
            // Same 37-multiplier fold as the other result messages. With ipPort null,
            // udpPackageCount 3 and the rest null, the result is 3 after the second step and then
            // 3 * 37^5 = 208031871 after the last.
            result = ipPort != null ? ipPort.hashCode() : 0;
            result = result * 37 + (udpPackageCount != null ? udpPackageCount.hashCode() : 0);
            result = result * 37 + (udpPackageLength != null ? udpPackageLength.hashCode() : 0);
            result = result * 37 + (successCount != null ? successCount.hashCode() : 0);
            result = result * 37 + (successCostTime != null ? successCostTime.hashCode() : 0);
            result = result * 37 + (udpPackageInterval != null ? udpPackageInterval.hashCode() : 0);
            result = result * 37 + (errorMsg != null ? errorMsg.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<OneUdpResult>
    {

        public String ipPort;
        public Integer udpPackageCount;
        public Integer udpPackageLength;
        public Integer successCount;
        public Integer successCostTime;
        public Integer udpPackageInterval;
        public String errorMsg;

        public Builder()
        {
        }

        public Builder(OneUdpResult message)
        {
            super(message);
            // A null message leaves all seven fields null.
            if (message == null) {
                return;
            }
            this.ipPort = message.ipPort;
            this.udpPackageCount = message.udpPackageCount;
            this.udpPackageLength = message.udpPackageLength;
            this.successCount = message.successCount;
            this.successCostTime = message.successCostTime;
            this.udpPackageInterval = message.udpPackageInterval;
            this.errorMsg = message.errorMsg;
            
        }

        public Builder ipPort(String ipPort)
        {
            this.ipPort = ipPort;
            return this;
        }

        public Builder udpPackageCount(Integer udpPackageCount)
        {
            this.udpPackageCount = udpPackageCount;
            return this;
        }

        
        public Builder udpPackageLength(Integer udpPackageLength)
        {
            this.udpPackageLength = udpPackageLength;
            return this;
        }
        
        public Builder successCount(Integer successCount)
        {
            this.successCount = successCount;
            return this;
        }
        
        public Builder successCostTime(Integer successCostTime)
        {
            this.successCostTime = successCostTime;
            return this;
        }
        
        public Builder udpPackageInterval(Integer udpPackageInterval)
        {
            this.udpPackageInterval = udpPackageInterval;
            return this;
        }
        
        public Builder errorMsg(String errorMsg)
        {
            this.errorMsg = errorMsg;
            return this;
        }
       
        
        @Override
        public OneUdpResult build()
        {
            // Every field except errorMsg is required, so a partly filled builder is rejected.
            checkRequiredFields();
            return new OneUdpResult(this);
        }
    }

}
