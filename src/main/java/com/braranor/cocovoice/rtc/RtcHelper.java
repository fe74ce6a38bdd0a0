package com.braranor.cocovoice.rtc;

public class RtcHelper {
}
