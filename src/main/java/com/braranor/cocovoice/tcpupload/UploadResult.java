package com.braranor.cocovoice.tcpupload;

public class UploadResult {
}
