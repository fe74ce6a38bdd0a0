package com.braranor.cocovoice.bizlogicservice.impl.socket;

public class ServerSystemNotifyImpl extends CocoServerNotifyImplBase {
}
