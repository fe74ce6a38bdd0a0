package com.braranor.cocovoice.bizlogicservice.upload;

public interface UploadListener {
}
