/*
 * ICE server entry: URI plus username and password credentials.
 */
package com.braranor.cocovoice.dao.model.blobs;

public class IceServerBolb extends BaseChatBlob {


    public String uri;
    public String username;
    public String password;
}
