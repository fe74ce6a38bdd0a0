package com.braranor.cocovoice.bizlogicservice.impl.socket;

public class OfficialAccountHelper {
}
