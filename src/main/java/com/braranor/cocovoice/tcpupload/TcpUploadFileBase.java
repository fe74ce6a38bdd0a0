package com.braranor.cocovoice.tcpupload;

public abstract class TcpUploadFileBase {
}
