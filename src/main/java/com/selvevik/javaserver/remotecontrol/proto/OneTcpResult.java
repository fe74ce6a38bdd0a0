/*
 * Immutable Wire protobuf message of four fields: a required string, a required int32 and a
 * required int64 (tags 1 to 3), plus an optional string (tag 4). Builder collects the values,
 * build() checks the three required ones, and the private constructor forwards them to the public
 * one. equals and hashCode cover all four fields in tag order.
 */
package com.selvevik.javaserver.remotecontrol.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class OneTcpResult extends Message
{
    public static final String DEFAULT_IPPORT = "";
    public static final Integer DEFAULT_CONNECTRESULT = Integer.valueOf(0);
    public static final Long DEFAULT_COSTTIME = Long.valueOf(0L);
    public static final String DEFAULT_ERRORMSG = "";
    
   
    private static final long serialVersionUID = 0L;

    @ProtoField(tag = 1, type = Datatype.STRING, label = Label.REQUIRED)
    public final String ipPort;
    
    @ProtoField(tag = 2, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer connectResult;
    
    @ProtoField(tag = 3, type = Datatype.INT64, label = Label.REQUIRED)
    public final Long costTime;
    
    
    
    @ProtoField(tag = 4, type = Datatype.STRING)
    public final String errorMsg;
    

    /**
     * This constructor runs no required-field check; only Builder.build() calls
     * checkRequiredFields.
     */
    public OneTcpResult(String ipPort,  Integer connectResult,Long costTime,
    			String errorMsg)
    {
        this.ipPort = ipPort;
        this.connectResult = connectResult;
        this.costTime = costTime;
        this.errorMsg = errorMsg;
      
    }

    private OneTcpResult(Builder builder)
    {
        this(builder.ipPort,  builder.connectResult, builder.costTime, builder.errorMsg);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == this) {
            return true;
        }
        if (!(other instanceof OneTcpResult)) {
            return false;
        }
        OneTcpResult o = (OneTcpResult)other;
        return  equals(ipPort, o.ipPort) && equals(connectResult, o.connectResult)
        		&& equals(costTime, o.costTime) && equals(errorMsg, o.errorMsg) ;
    }

    @Override
    public int hashCode()
    {
        int result = hashCode;
        if (result == 0) {
            // With every field null the result stays 0, which is also the cache's not-yet-computed
            // value, so such a message is rehashed on every call. With ipPort "a" and the rest
            // null, the result is 97 * 37 * 37 * 37 = 4913341.
            result = ipPort != null ? ipPort.hashCode() : 0;
            result = result * 37 + (connectResult != null ? connectResult.hashCode() : 0);
            result = result * 37 + (costTime != null ? costTime.hashCode() : 0);
            result = result * 37 + (errorMsg != null ? errorMsg.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<OneTcpResult>
    {

        public String ipPort;
        public Integer connectResult;
        public Long costTime;
        public String errorMsg;

        public Builder()
        {
        }

        public Builder(OneTcpResult message)
        {
            super(message);
            // A null source yields an empty builder, and its build() then fails on the required
            // fields.
            if (message == null) {
                return;
            }
            this.ipPort = message.ipPort;
            this.connectResult = message.connectResult;
            this.costTime = message.costTime;
            this.errorMsg = message.errorMsg;
            
        }

        public Builder ipPort(String ipPort)
        {
            this.ipPort = ipPort;
            return this;
        }

        public Builder connectResult(Integer connectResult)
        {
            this.connectResult = connectResult;
            return this;
        }

        
        public Builder costTime(Long costTime)
        {
            this.costTime = costTime;
            return this;
        }
        
        public Builder errorMsg(String errorMsg)
        {
            this.errorMsg = errorMsg;
            return this;
        }
       
        

        @Override
        public OneTcpResult build()
        {
            // ipPort, connectResult and costTime must be set; errorMsg may be null.
            checkRequiredFields();
            return new OneTcpResult(this);
        }
    }

}
