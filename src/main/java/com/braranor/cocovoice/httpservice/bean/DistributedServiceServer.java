/*
 * Describes one server endpoint by host, port and optional schema. Equality and hashing are
 * defined over exactly those three fields, so instances can act as set members or map keys.
 */
package com.braranor.cocovoice.httpservice.bean;

import com.braranor.cocovoice.utils.BaseBean;

public class DistributedServiceServer extends BaseBean {
    public String host;
    public int port;
    public String schema;

    public DistributedServiceServer(){}
    /**
     * Leaves schema null, so this instance never equals one built with a schema for the same host
     * and port.
     */
    public DistributedServiceServer(String host,int port){
        this.host = host;
        this.port = port;
    }
    public DistributedServiceServer(String schema,String host,int port){
        this.schema = schema;
        this.host = host;
        this.port = port;
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Null fields hash as 0, and the same three fields drive equals. The fields are public and
        // mutable, so changing one after storing the object in a hashed collection changes its
        // hash.
        result = prime * result + ((host == null) ? 0 : host.hashCode());
        result = prime * result + port;
        result = prime * result + ((schema == null) ? 0 : schema.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DistributedServiceServer other = (DistributedServiceServer) obj;
        if (host == null) {
            if (other.host != null)
                return false;
        } else if (!host.equals(other.host))
            return false;
        if (port != other.port)
            return false;
        if (schema == null) {
            if (other.schema != null)
                return false;
        } else if (!schema.equals(other.schema))
            return false;
        return true;
    }

}
