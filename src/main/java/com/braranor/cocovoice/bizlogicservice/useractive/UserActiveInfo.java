package com.braranor.cocovoice.bizlogicservice.useractive;

public class UserActiveInfo {
}
