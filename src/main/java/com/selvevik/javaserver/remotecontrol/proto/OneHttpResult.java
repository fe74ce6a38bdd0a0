/*
 * Immutable Wire protobuf message of ten fields across tags 1 to 10: a URL string, two int32
 * values, four int64 timings and three optional strings. Six fields are required (url, httpCode,
 * contentLength, allCostTime, tcpCostTime, httpCostTime); tlsCostTime, ip, httpHost and errorMsg
 * are optional. Values flow from the Builder setters into build(), which enforces the required
 * set. The private constructor then forwards everything to the public one. equals and hashCode
 * both walk all ten fields in tag order.
 */
package com.selvevik.javaserver.remotecontrol.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class OneHttpResult extends Message
{
    public static final String DEFAULT_URL = "";
    public static final Integer DEFAULT_HTTPCODE = Integer.valueOf(0);
    public static final Integer DEFAULT_CONTENTLENGTH = Integer.valueOf(0);
    public static final Long DEFAULT_ALLCOSTTIME = Long.valueOf(0L);
    public static final Long DEFAULT_TCPCOSTTIME = Long.valueOf(0L);
    public static final Long DEFAULT_TLSCOSTTIME = Long.valueOf(0L);
    public static final Long DEFAULT_HTTPCOSTTIME = Long.valueOf(0L);
    public static final String DEFAULT_IP = "";
    public static final String DEFAULT_HTTPHOST = "";
    public static final String DEFAULT_ERRORMSG = "";
    
    
   
    private static final long serialVersionUID = 0L;

    @ProtoField(tag = 1, type = Datatype.STRING, label = Label.REQUIRED)
    public final String url;
    
    @ProtoField(tag = 2, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer httpCode;
    
    @ProtoField(tag = 3, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer contentLength;
    
    @ProtoField(tag = 4, type = Datatype.INT64, label = Label.REQUIRED)
    public final Long allCostTime;
    
    @ProtoField(tag = 5, type = Datatype.INT64, label = Label.REQUIRED)
    public final Long tcpCostTime;
  
    /**
     * The timing fields around it are required, but tlsCostTime has no REQUIRED label, so build()
     * accepts it unset.
     */
    @ProtoField(tag = 6, type = Datatype.INT64)
    public final Long tlsCostTime;
    
    @ProtoField(tag = 7, type = Datatype.INT64, label = Label.REQUIRED)
    public final Long httpCostTime;
    
    @ProtoField(tag = 8, type = Datatype.STRING)
    public final String ip;
    
    @ProtoField(tag = 9, type = Datatype.STRING)
    public final String httpHost;
    
    @ProtoField(tag = 10, type = Datatype.STRING)
    public final String errorMsg;


    /**
     * Arguments follow tag order 1 to 10. This constructor performs no required-field check, so
     * calling it directly can produce a message whose required fields are null.
     */
    public OneHttpResult(String url, Integer httpCode, Integer contentLength,
    		Long allCostTime, Long tcpCostTime, Long tlsCostTime, 
    		Long httpCostTime, String ip, String httpHost, String errorMsg)
    {
        this.url = url;
        this.httpCode = httpCode;
        this.contentLength = contentLength;
        this.allCostTime = allCostTime;
        this.tcpCostTime = tcpCostTime;
        this.tlsCostTime = tlsCostTime;
        this.httpCostTime = httpCostTime;
        this.ip = ip;
        this.httpHost = httpHost;
        this.errorMsg = errorMsg;
    }
    
   

    private OneHttpResult(Builder builder)
    {
        // This argument order must match the public constructor's parameter order. Several
        // neighbouring parameters share a type (four Longs, three Strings), so a swap would still
        // compile.
        this( builder.url, builder.httpCode,builder.contentLength,
        		builder.allCostTime, builder.tcpCostTime, builder.tlsCostTime,
        		builder.httpCostTime, builder.ip, builder.httpHost, builder.errorMsg);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == this) {
            return true;
        }
        if (!(other instanceof OneHttpResult)) {
            return false;
        }
        OneHttpResult o = (OneHttpResult)other;
        // Each field is compared with Wire's equals helper, which treats two nulls as equal, so
        // messages with the same fields left null compare equal.
        return  equals(url, o.url)  && equals(httpCode, o.httpCode) && equals(contentLength, o.contentLength) 
        		&& equals(allCostTime, o.allCostTime) && equals(tcpCostTime, o.tcpCostTime) && equals(tlsCostTime, o.tlsCostTime) 
        		&& equals(httpCostTime, o.httpCostTime) && equals(ip, o.ip) && equals(httpHost, o.httpHost)
        		&& equals(errorMsg, o.errorMsg);
    }

    @Override
    public int hashCode()
    {
        int result = hashCode;
        if (result == 0) {
        	// Fields fold in tag order as result * 37 + fieldHash, and int overflow wraps. With
        	// url null, httpCode 200 and every other field null, the result is 200 after the
        	// second step and is then multiplied by 37 eight more times. A Long adds (int)(v ^ (v
        	// >>> 32)), so allCostTime 120 adds 120.
        	result = url != null ? url.hashCode() : 0;
        	result = result * 37 + (httpCode != null ? httpCode.hashCode() : 0);
        	result = result * 37 + (contentLength != null ? contentLength.hashCode() : 0);
        	result = result * 37 + (allCostTime != null ? allCostTime.hashCode() : 0);
        	result = result * 37 + (tcpCostTime != null ? tcpCostTime.hashCode() : 0);
        	result = result * 37 + (tlsCostTime != null ? tlsCostTime.hashCode() : 0);
        	result = result * 37 + (httpCostTime != null ? httpCostTime.hashCode() : 0);
        	result = result * 37 + (ip != null ? ip.hashCode() : 0);
        	result = result * 37 + (httpHost != null ? httpHost.hashCode() : 0);
        	result = result * 37 + (errorMsg != null ? errorMsg.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<OneHttpResult>
    {

        public String url;
        public Integer httpCode;
        public Integer contentLength;
        public Long allCostTime;
        public Long tcpCostTime;
        public Long tlsCostTime;
        public Long httpCostTime;
        public String ip;
        public String httpHost;
        public String errorMsg;
        

        public Builder()
        {
        }

        /**
         * A null message leaves every field null, so build() would then reject the builder for its
         * missing required fields.
         */
        public Builder(OneHttpResult message)
        {
            super(message);
            if (message == null) {
                return;
            }
            this.url = message.url;
            this.httpCode = message.httpCode;
            
            this.contentLength = message.contentLength;
            this.allCostTime = message.allCostTime;
            this.tcpCostTime = message.tcpCostTime;
            this.tlsCostTime = message.tlsCostTime;
            this.httpCostTime = message.httpCostTime;
            this.ip = message.ip;
            this.httpHost = message.httpHost;
            this.errorMsg = message.errorMsg;
        }

        public Builder url(String url)
        {
            this.url = url;
            return this;
        }

        public Builder httpCode(Integer httpCode)
        {
            this.httpCode = httpCode;
            return this;
        }

        
        public Builder contentLength(Integer contentLength)
        {
            this.contentLength = contentLength;
            return this;
        }

       
        public Builder allCostTime(Long allCostTime)
        {
            this.allCostTime = allCostTime;
            return this;
        }
        
        public Builder tcpCostTime(Long tcpCostTime)
        {
            this.tcpCostTime = tcpCostTime;
            return this;
        }
        
        public Builder tlsCostTime(Long tlsCostTime)
        {
            this.tlsCostTime = tlsCostTime;
            return this;
        }
        
        public Builder httpCostTime(Long httpCostTime)
        {
            this.httpCostTime = httpCostTime;
            return this;
        }
        
        public Builder ip(String ip)
        {
            this.ip = ip;
            return this;
        }
        
        public Builder httpHost(String httpHost)
        {
            this.httpHost = httpHost;
            return this;
        }
        
        public Builder errorMsg(String errorMsg)
        {
            this.errorMsg = errorMsg;
            return this;
        }
        
       

        @Override
        public OneHttpResult build()
        {
            // Fails if any of the six required fields is null; the four optional fields may stay
            // null.
            checkRequiredFields();
            return new OneHttpResult(this);
        }
    }

}
