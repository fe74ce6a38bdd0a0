package com.braranor.cocovoice.tcpupload;

import com.braranor.cocovoice.filetransfer.FileTransferSession;

/**
 * One upload over HTTP as the transfer traces report it: the server it went to and how long the
 * connection took before the first bytes went out.
 */
public class UploaderHttp {

    /** The protocol an upload used, as the traces report it: 1 TCP, 2 HTTP. */
    public static final int PROTO_TYPE_HTTP = 2;

    private final String serverUrl;
    private final long startTime;
    private long connectTime;

    public UploaderHttp(String serverUrl) {
        this.serverUrl = serverUrl;
        this.startTime = System.currentTimeMillis();
    }

    public static void setGlobalSessionValidTag(String tag) {
        FileTransferSession.setSessionTag(tag);
    }

    /**
     * Called when the first bytes have gone out; the time since the start is the connect time.
     */
    void onConnected() {
        if (connectTime == 0) {
            connectTime = System.currentTimeMillis() - startTime;
        }
    }

    public long getConnectTime() {
        return connectTime;
    }

    public int getProtoType() {
        return PROTO_TYPE_HTTP;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
