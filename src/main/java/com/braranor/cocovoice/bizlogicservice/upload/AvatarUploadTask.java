package com.braranor.cocovoice.bizlogicservice.upload;

public class AvatarUploadTask {
}
