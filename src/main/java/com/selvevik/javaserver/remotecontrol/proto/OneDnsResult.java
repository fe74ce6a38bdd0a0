/*
 * Immutable Wire protobuf message that pairs a required string (tag 1, domain) with a repeated
 * string list (tag 2, ipList). Builder gathers the values and build() checks that domain is set.
 * The private constructor then routes both values through the public one, so either path stores
 * the list via immutableCopyOf. Equality and hashing cover both fields.
 */
package com.selvevik.javaserver.remotecontrol.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class OneDnsResult extends Message
{
    public static final String DEFAULT_DOMAIN = "";
    public static final List<String> DEFAULT_IPLIST = Collections.emptyList();
    
   
    private static final long serialVersionUID = 0L;

    @ProtoField(tag = 1, type = Datatype.STRING, label = Label.REQUIRED)
    public final String domain;
    
    @ProtoField(tag = 2, type = Datatype.STRING, label = Label.REPEATED)
    public final List<String> ipList;
  

    public OneDnsResult(String domain,   List<String> ipList )
    {
        this.domain = domain;
        this.ipList = immutableCopyOf(ipList);
       
       
    }

    private OneDnsResult(Builder builder)
    {
        this(builder.domain, builder.ipList);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == this) {
            return true;
        }
        if (!(other instanceof OneDnsResult)) {
            return false;
        }
        OneDnsResult o = (OneDnsResult)other;
        return  equals(domain, o.domain) && equals(ipList, o.ipList);
    }

    @Override
    public int hashCode()
    {
        int result = hashCode;
        if (result == 0) {
            result = domain != null ? domain.hashCode() : 0;
            // A null ipList adds 1 rather than 0; domain null and ipList null give 0 * 37 + 1 = 1.
            // The result is cached in the inherited hashCode field unless it comes out as 0.
            result = result * 37 + (ipList != null ? ipList.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<OneDnsResult>
    {

        public String domain;
        public List<String> ipList;
       

        public Builder()
        {
        }

        public Builder(OneDnsResult message)
        {
            super(message);
            if (message == null) {
                return;
            }
            this.domain = message.domain;
            // Unlike domain, the list is not assigned directly but goes through copyOf.
            this.ipList = copyOf(message.ipList);
           
        }

        public Builder domain(String domain)
        {
            this.domain = domain;
            return this;
        }

        
        public Builder ipList(List<String> ipList)
        {
            // checkForNulls screens the incoming list for null elements before it is stored.
            this.ipList = checkForNulls(ipList);
            return this;
        }

       

        @Override
        public OneDnsResult build()
        {
            // Only domain is required; an unset ipList passes this check.
            checkRequiredFields();
            return new OneDnsResult(this);
        }
    }

}
