package com.braranor.cocovoice.tcpupload;

public class UploaderHttp {
}
