/*
 * Immutable Wire protobuf message holding one repeated string list (tag 1, ipList). Builder stores
 * the list after screening it for null elements. build() then passes it through the private
 * constructor to the public one, which stores it via immutableCopyOf. Because there are no
 * required fields, build() performs no required-field check.
 */
package com.selvevik.javaserver.remotecontrol.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class RemoteControlAccessResult extends Message
{
    
    private static final long serialVersionUID = 0L;
    
    public static final List<String> DEFAULT_IPLIST = Collections.emptyList(); 
   
   
    @ProtoField(tag = 1, type = Datatype.STRING, label = Label.REPEATED)
    public final List<String> ipList;
    

    public RemoteControlAccessResult( List<String> ipList)
    {
        this.ipList = immutableCopyOf(ipList);
      
        
    }

    private RemoteControlAccessResult(Builder builder)
    {
        this( builder.ipList);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == this) {
            return true;
        }
        if (!(other instanceof RemoteControlAccessResult)) {
            return false;
        }
        RemoteControlAccessResult o = (RemoteControlAccessResult)other;
        return equals(ipList, o.ipList);

    }

    @Override
    public int hashCode()
    {
        int result = hashCode;
        if (result == 0) {
            // A null ipList hashes to 1, not 0, and an empty list also gives 1 under the
            // List.hashCode contract. Either way the nonzero value is cached in the inherited
            // field.
            result = ipList != null ? ipList.hashCode() : 1;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<RemoteControlAccessResult>
    {

        public  List<String> ipList;
        
        public Builder()
        {
        }

        public Builder(RemoteControlAccessResult message)
        {
            super(message);
            if (message == null) {
                return;
            }
           
            // The list goes through copyOf rather than being assigned directly from the message.
            this.ipList = copyOf(message.ipList);
           
        }
        
       

        
        public Builder ipList(List<String> ipList)
        {
            // checkForNulls rejects a list holding null elements before it is stored.
            this.ipList = checkForNulls(ipList);
            return this;
        }
        
        @Override
        public RemoteControlAccessResult build()
        {
            return new RemoteControlAccessResult(this);
        }
    }

}
