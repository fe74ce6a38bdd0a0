package com.braranor.cocovoice.bizlogicservice.impl;

public abstract class BaseChatMessageService {
}
